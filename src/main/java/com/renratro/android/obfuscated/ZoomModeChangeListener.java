package com.renratro.android.obfuscated;

/** Told when a media grid's zoom level (0..3) changes; the media grid knows it as ZoomListener. */
public interface ZoomModeChangeListener
{
    default void onZoomChanged(int zoomIndex)
    {
    }
}
