package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

public interface BitmapTransformer {
    Bitmap transform(Bitmap source);

    /**
     * Identifies the transform, for use in cache keys.
     */
    String getKey();
}
