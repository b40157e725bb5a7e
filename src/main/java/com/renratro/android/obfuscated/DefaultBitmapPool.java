package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Keeps no bitmaps. Both getters always allocate a new bitmap, and put recycles at once, so a
 * bitmap must not be used after it is put.
 */
public class DefaultBitmapPool implements BitmapPool {

    @Override
    public void put(Bitmap bitmap) {
        bitmap.recycle();
    }

    @NonNull
    @Override
    public Bitmap b(int width, int height, Bitmap.Config config) {
        return a(width, height, config);
    }

    @NonNull
    @Override
    public Bitmap a(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void clearMemory() {
    }

    @Override
    public void trimMemory(int level) {
    }
}
