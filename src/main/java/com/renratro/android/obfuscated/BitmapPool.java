package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * A pool of bitmaps for reuse. a returns a bitmap cleared to transparent; b may return one with
 * old pixels in it.
 */
public interface BitmapPool {
    void put(Bitmap bitmap);

    @NonNull
    Bitmap a(int width, int height, Bitmap.Config config);

    @NonNull
    Bitmap b(int width, int height, Bitmap.Config config);

    void clearMemory();

    void trimMemory(int level);
}
