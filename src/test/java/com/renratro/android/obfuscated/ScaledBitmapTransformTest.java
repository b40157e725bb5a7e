/*
 * Checks how ScaledBitmapTransform fits a solid red source into a target box under each ScaleMode
 * by reading pixels and sizes of the result. Native graphics mode is on so that drawing produces
 * real pixel values.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaledBitmapTransformTest {

    /**
     * Every source pixel is red, so a red output pixel came from the scaled source and a
     * transparent one is padding.
     */
    private static Bitmap red(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void centerInsideNeverScalesUp() {
        // A 40x20 source in a 100x100 box stays at 40x20, centred at x 30..69 and y 40..59.
        // (50,50) falls inside it and (20,50) falls to its left.
        Bitmap out = new ScaledBitmapTransform(100, 100, ScaleMode.CenterInside).transform(red(40, 20));
        assertEquals(Color.RED, out.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, out.getPixel(20, 50));
    }

    @Test
    public void centerInsideActsAsFitCenterWhenTheTargetIsSmaller() {
        // 40x20 into 30x100 scales by 0.75 to 30x15, centred vertically.
        Bitmap out = new ScaledBitmapTransform(30, 100, ScaleMode.CenterInside).transform(red(40, 20));
        // (100 - 15) / 2 puts the 15 red rows at about y 42..57, so y 50 is red and y 40 is
        // padding.
        assertEquals(Color.RED, out.getPixel(0, 50));
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 40));
    }

    @Test
    public void centerCropFillsTheTarget() {
        // Covering a 100x100 box with a 2:1 source scales it by 0.5 to 200x100 and crops the
        // width. No corner is left empty.
        Bitmap out = new ScaledBitmapTransform(100, 100, ScaleMode.CenterCrop).transform(red(400, 200));
        assertEquals(Color.RED, out.getPixel(0, 0));
    }

    @Test
    public void missingSideFollowsAspectRatioAndSameSizeReturnsSource() {
        Bitmap source = red(400, 200);
        // A width of 0 is taken from the aspect ratio: 100 * 400 / 200 = 200. A null mode still
        // yields a 200x100 result.
        Bitmap out = new ScaledBitmapTransform(0, 100, null).transform(source);
        assertEquals(200, out.getWidth());
        assertEquals(100, out.getHeight());
        // A height of 0 with width 400 works out to 400x200, the source's own size, so the same
        // Bitmap object comes back.
        assertSame(source, new ScaledBitmapTransform(400, 0, ScaleMode.FitCenter).transform(source));
    }
}
