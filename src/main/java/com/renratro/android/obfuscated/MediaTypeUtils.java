/*
 * Packs the photo and video choices as bits of one int, the mediaFlags that MediaSyncTask reads.
 */
package com.renratro.android.obfuscated;

/** Media kinds as sync flags: photos are bit 1, videos bit 2. */
public final class MediaTypeUtils
{
    public static final int PHOTOS = 1;
    public static final int VIDEOS = 2;

    public static int toMediaFlags(boolean photos, boolean videos)
    {
        // Both true gives 3; neither gives 0.
        return (photos ? PHOTOS : 0) | (videos ? VIDEOS : 0);
    }

    public static boolean hasPhotos(int flags)
    {
        return (flags & PHOTOS) != 0;
    }

    public static boolean hasVideos(int flags)
    {
        return (flags & VIDEOS) != 0;
    }
}
