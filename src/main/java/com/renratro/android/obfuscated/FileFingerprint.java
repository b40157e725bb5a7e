/*
 * Computes the SHA-256 digest of a file by streaming it through a MessageDigest in 8 KB chunks, so
 * the whole file is never held in memory.
 */
package com.renratro.android.obfuscated;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A file's fingerprint as the cloud records it: the SHA-256 of its bytes, in lower-case hex. */
public final class FileFingerprint
{
    public static String compute(File file) throws IOException
    {
        try(InputStream in = new FileInputStream(file))
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for(int n; (n = in.read(buffer)) > 0; )
            {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for(byte b : digest.digest())
            {
                // Each byte becomes two hex digits with a leading zero, for example 0x0a gives
                // "0a", so the result is 64 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new IOException(e);
        }
    }
}
