package com.renratro.android.obfuscated;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Fades rows in and out; moves and changes are not animated, so a relaid grid does not slide. */
public class FadeItemAnimator extends DefaultItemAnimator
{
    public FadeItemAnimator()
    {
        setSupportsChangeAnimations(false);
        setMoveDuration(0);
    }
}
