package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

public class FontUtils
{
    /**
     * The default font in a style: 0..3 are the Typeface styles (NORMAL, BOLD, ITALIC, BOLD_ITALIC);
     * a larger value is a weight (e.g. 500, medium), drawn as bold where weights are not available.
     */
    public static Typeface getTypeface(Context context, int style)
    {
        if(style <= Typeface.BOLD_ITALIC)
        {
            return Typeface.defaultFromStyle(style);
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Typeface.create(Typeface.DEFAULT, style, false) : Typeface.DEFAULT_BOLD;
    }
}
