package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tells live photos and motion photos (a JPEG with a clip at its end, named in its XMP) apart. */
public final class MotionPhotoChecker
{
    private static final Pattern OFFSET = Pattern.compile("MicroVideoOffset(?:=\"|>)(\\d+)");

    public static boolean isLivePhoto(Context context, MediaFile file)
    {
        return file.isLivePhoto();
    }

    /** The clip length the photo's XMP gives (counted back from the end of the file), or null. */
    public static String getMotionOffset(String path) throws IOException
    {
        byte[] head = new byte[64 * 1024];
        int length = 0;
        try(InputStream in = new FileInputStream(path))
        {
            for(int n; length < head.length && (n = in.read(head, length, head.length - length)) > 0; )
            {
                length += n;
            }
        }
        Matcher matcher = OFFSET.matcher(new String(head, 0, length, StandardCharsets.ISO_8859_1));
        return matcher.find() ? matcher.group(1) : null;
    }
}
