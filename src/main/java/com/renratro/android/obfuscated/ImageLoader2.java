package com.renratro.android.obfuscated;

/**
 * The app's image loader. Only the type is named by the code built so far.
 */
public class ImageLoader2 {
}
