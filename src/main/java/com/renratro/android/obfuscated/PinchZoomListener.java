package com.renratro.android.obfuscated;

import android.view.ScaleGestureDetector;

/**
 * Pinch on the media grid: fingers moving together (zoom in on the timeline) give more, smaller
 * cells; fingers moving apart give fewer, larger ones. One step per gesture.
 */
public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    private final MediaFileGridAdapter adapter;
    private float scale = 1f;

    public PinchZoomListener(MediaFileGridAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        scale = 1f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        scale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        if(scale < 0.8f)
        {
            adapter.zoomIn();
        }
        else if(scale > 1.25f)
        {
            adapter.zoomOut();
        }
    }
}
