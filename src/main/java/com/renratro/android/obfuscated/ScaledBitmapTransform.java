/*
 * Redraws a bitmap into a target size under a ScaleMode for the Ion image library, deriving a
 * missing dimension from the source's aspect ratio. It returns the source itself when drawing
 * would not change it.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.koushikdutta.ion.bitmap.Transform;

public class ScaledBitmapTransform implements Transform {
    /**
     * Shared by all instances; bitmap filtering smooths the result when drawing scales the source.
     */
    public static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final ScaleMode scaleMode;
    public final int width;
    public final int height;

    public ScaledBitmapTransform(int width, int height, ScaleMode scaleMode) {
        this.width = width;
        this.height = height;
        // A null mode falls back to stretching to the full target.
        if (scaleMode == null) {
            this.scaleMode = ScaleMode.FitXY;
        } else {
            this.scaleMode = scaleMode;
        }
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap.Config sourceConfig = source.getConfig();
        if (sourceConfig == null) {
            sourceConfig = Bitmap.Config.ARGB_8888;
        }

        int newWidth = this.width;
        int newHeight = this.height;

        // A non-positive dimension is derived from the other: source 400x300 with width 200 and
        // height 0 gives height 150.
        if (newWidth <= 0)
            newWidth = (int) ((float) source.getWidth() / source.getHeight() * newHeight);
        else if (newHeight <= 0)
            newHeight = (int) ((float) source.getHeight() / source.getWidth() * newWidth);

        RectF destRect = new RectF(0, 0, newWidth, newHeight);

        ScaleMode mode = this.scaleMode;
        // CenterInside only applies when the target is larger than the source in both dimensions;
        // otherwise it behaves as FitCenter.
        if (mode == ScaleMode.CenterInside && (newWidth <= source.getWidth() || newHeight <= source.getHeight()))
            mode = ScaleMode.FitCenter;

        if (mode == ScaleMode.CenterInside) {
            float left = (newWidth - source.getWidth()) / 2f;
            float top = (newHeight - source.getHeight()) / 2f;
            destRect.set(left, top, left + source.getWidth(), top + source.getHeight());
        } else if (mode != ScaleMode.FitXY) {
            float sx = newWidth / (float) source.getWidth();
            float sy = newHeight / (float) source.getHeight();
            float factor;
            // Target 100x100, source 200x100: CenterCrop takes factor 1 and draws into
            // (-50,0,150,100), cropping the sides; FitCenter takes 0.5 and draws into
            // (0,25,100,75).
            if (mode == ScaleMode.CenterCrop) {
                factor = Math.max(sx, sy);
            } else {
                factor = Math.min(sx, sy);
            }

            // A zero factor comes from a zero target dimension, so the source is returned instead
            // of drawing.
            if (factor == 0)
                return source;

            float scaledWidth = source.getWidth() * factor;
            float scaledHeight = source.getHeight() * factor;
            float left = (newWidth - scaledWidth) / 2;
            float top = (newHeight - scaledHeight) / 2;
            destRect.set(left, top, newWidth - left, newHeight - top);
        }

        // No copy is made when the destination covers exactly the source at the origin.
        if (destRect.width() == source.getWidth()
                && destRect.height() == source.getHeight()
                && destRect.top == 0
                && destRect.left == 0
        )
            return source;

        Bitmap output = Bitmap.createBitmap(newWidth, newHeight, sourceConfig);

        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(source, null, destRect, paint);

        return output;
    }

    @Override
    public String key() {
        // Built from the configured sizes, not the derived ones, so FitXY with 200x0 gives
        // FitXY200x0.
        return scaleMode.name() + width + "x" + height;
    }
}
