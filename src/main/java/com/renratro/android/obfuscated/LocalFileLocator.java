/*
 * Maps a cloud MediaFile to a file in the cache's downloads folder and fetches it there when it is
 * missing. The overload that takes only the mkdirs flag computes the path. The overload with a
 * callback downloads into a .part file and renames it on success. deleteCachedFile removes the
 * cached copy.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;

import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Where the app keeps full copies of cloud files, and the download that fills it. */
public final class LocalFileLocator
{
    public static final class MediaDownloader
    {
        /** What a download asks its owner: may it stop, and is the screen gone. */
        public interface MediaPathCallback
        {
            boolean isCancellable();

            boolean isActivityDestroyed();
        }

        /** The download's place in the cache (it may not exist yet). mkdirs: create the folder. */
        public static File getDownloadedFile(Context context, MediaFile file, boolean mkdirs)
        {
            // Only a cloud file has an id, and the path is built from it, so without one there is
            // no path to give.
            if(file.fileId == null)
            {
                throw new IllegalArgumentException("Not a cloud file: " + file.fileName);
            }
            File dir = new File(context.getCacheDir(), "downloads");
            if(mkdirs)
            {
                dir.mkdirs();
            }
            // Characters other than letters, digits, dot, underscore and hyphen become
            // underscores: "my photo.jpg" gives "<id>_my_photo.jpg", and a missing name leaves the
            // id and an underscore.
            String name = file.fileName == null ? "" : file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            return new File(dir, file.fileId + "_" + name);
        }

        /** Downloads the file from the cloud unless it is cached; null when it could not be had. */
        public static File getDownloadedFile(Context context, MediaFile file, MediaPathCallback callback, boolean mkdirs)
        {
            File dest = getDownloadedFile(context, file, mkdirs);
            // An empty file counts as absent and is downloaded again.
            if(dest.exists() && dest.length() > 0)
            {
                return dest;
            }
            // Writing to a .part file keeps an unfinished download from passing the existence
            // check above.
            File part = new File(dest.getPath() + ".part");
            try
            {
                URL url = new URL(context.getString(R.string.files_download_url, file.fileId));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try(InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part))
                {
                    byte[] buffer = new byte[16 * 1024];
                    for(int n; (n = in.read(buffer)) > 0; )
                    {
                        // The download stops only when the owner allows cancelling and its screen
                        // is gone; the thrown IOException takes the failure path below.
                        if(callback != null && callback.isCancellable() && callback.isActivityDestroyed())
                        {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, n);
                    }
                }
                finally
                {
                    connection.disconnect();
                }
                // If the rename fails, the result is null.
                return part.renameTo(dest) ? dest : null;
            }
            catch(IOException e)
            {
                LoggerFactory.getLogger(LocalFileLocator.class).warn("Download of %s failed: %s", file.fileId, e);
                // Any I/O failure, cancelling included, is logged, the partial file is deleted and
                // null is returned.
                part.delete();
                return null;
            }
        }

        public static void deleteCachedFile(Context context, MediaFile file)
        {
            if(file.fileId != null)
            {
                getDownloadedFile(context, file, false).delete();
            }
        }
    }
}
