/*
 * load clears the view and tags it with the file on the calling thread. It then decodes the photo
 * on a two-thread pool and posts the bitmap back to the main looper. There a tag check drops the
 * result if the cell now shows another file.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a file's thumbnail in a grid cell: a photo on the device is decoded, scaled down, off the
 * main thread; anything else shows the cell's plain placeholder.
 */
public final class ThumbnailLoader
{
    private static final int TARGET_SIZE = 256;
    /**
     * At most two decodes run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void load(MediaFile file, View container)
    {
        if (!(container instanceof ImageView))
            return;
        ImageView imageView = (ImageView) container;
        imageView.setImageDrawable(null);
        imageView.setTag(file);
        if (file == null || !file.isPhoto() || !file.isOnDevice())
            return;
        String path = file.path;
        EXECUTOR.execute(() -> {
            Bitmap bitmap = decode(path);
            MAIN.post(() -> {
                // A recycled cell gets a new tag from a later load, so a late bitmap for the old
                // file is dropped. A failed decode gives null and leaves the cell empty.
                if (bitmap != null && file.equals(imageView.getTag()))
                    imageView.setImageBitmap(bitmap);
            });
        });
    }

    private static Bitmap decode(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles while both halved sides stay at least 256. For 4000x3000 it goes
        // 1, 2, 4, 8 and stops, since 4000/16 = 250 is under 256, so the photo is decoded at about
        // 500x375.
        while (options.outWidth / (sample * 2) >= TARGET_SIZE && options.outHeight / (sample * 2) >= TARGET_SIZE)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
