/*
 * Zooms by setting the view's own scaleX and scaleY, so the whole view scales about its pivot.
 * setZoom clamps every change to 1x to 4x. Each touch goes to both a pinch detector and a tap
 * detector. A pinch multiplies the current scale, a double tap toggles between 1x and 2x, and a
 * confirmed single tap goes to the listener. isZoomed reads scaleX, which always equals scaleY.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.renratro.android.obfuscated.TapListener;

/** An image that zooms with a pinch (1x to 4x) or a double tap, and reports single taps. */
public class ZoomableImageView extends AppCompatImageView
{
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private TapListener tapListener;

    public ZoomableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // Multiplies onto the current scale. At 2x, a pinch factor of 1.5 asks for 3x; at
                // 3x the same factor asks for 4.5x, which setZoom cuts to 4x.
                setZoom(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // onSingleTapConfirmed fires only once a double tap is ruled out, so a double tap
                // never also counts as a single tap. Without a listener the tap is not consumed.
                return tapListener != null && tapListener.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // From any zoom above 1x, even 4x, a double tap returns to 1x; from 1x it goes to
                // 2x.
                setZoom(isZoomed() ? 1f : 2f);
                return true;
            }
        });
    }

    public void setSingleTapListener(TapListener listener)
    {
        tapListener = listener;
    }

    public boolean isZoomed()
    {
        return getScaleX() > 1f;
    }

    public void resetZoom()
    {
        setZoom(1f);
    }

    private void setZoom(float scale)
    {
        // Clamped before both axes are set, so scaleX and scaleY stay equal and within 1..4. A
        // pinch inward past 1x stops at 1x.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(scale);
        setScaleY(scale);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming to this view. super.onTouchEvent is
        // never called, so ordinary click listeners on this view receive nothing.
        return true;
    }
}
