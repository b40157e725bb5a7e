package com.renratro.android.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Stream helpers that older Android versions lack (InputStream.transferTo came with API 33). */
public final class StreamUtils
{
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        for(int n; (n = in.read(buffer)) > 0; )
        {
            out.write(buffer, 0, n);
        }
    }

    /** Everything the stream holds, as UTF-8 text; the stream is closed. */
    public static String readText(InputStream in) throws IOException
    {
        try(InputStream input = in)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
