/*
 * Callback for a single tap, given the touch event that made it.
 */
package com.renratro.android.obfuscated;

import android.view.MotionEvent;

public interface TapListener
{
    boolean onSingleTap(MotionEvent event);
}
