package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.io.File;

/** The small preview of a cloud file kept in the app's cache, when there is one. */
public final class CacheFileResolver
{
    public static File getCacheFile(Context context, MediaFile file)
    {
        if(file.fileId == null)
        {
            return null;
        }
        return new File(new File(context.getCacheDir(), "previews"), file.fileId + ".jpg");
    }

    /** Where the file's preview is kept in the cache; callers check that it exists. */
    public static File resolve(Context context, MediaFile file)
    {
        return getCacheFile(context, file);
    }
}
