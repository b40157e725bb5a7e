package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

/**
 * The app's image loader: {@code ImageLoader2.with(imageView).cache(false).error(res).load(path)}.
 * Decoding, sizing to the view and the error image are Ion's work; this only builds the request.
 */
public class ImageLoader2 {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ImageView imageView;
    private boolean cache = true;
    private int errorRes;

    private ImageLoader2(ImageView imageView) {
        this.imageView = imageView;
    }

    public static ImageLoader2 with(ImageView imageView) {
        return new ImageLoader2(imageView);
    }

    /** false: the image is read from its file each time and kept in no cache. */
    public ImageLoader2 cache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public ImageLoader2 error(@DrawableRes int errorRes) {
        this.errorRes = errorRes;
        return this;
    }

    /** path: a local file path or a URL. */
    public void load(String path) {
        Builders.Any.B request = Ion.with(imageView.getContext()).load(path.startsWith("/") ? "file://" + path : path);
        if (!cache) {
            request.noCache();
        }
        Builders.Any.BF<?> bitmap = request.withBitmap();
        if (errorRes != 0) {
            bitmap.error(errorRes);
        }
        bitmap.intoImageView(imageView);
    }
}
