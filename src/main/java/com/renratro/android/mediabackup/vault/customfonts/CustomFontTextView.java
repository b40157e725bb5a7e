package com.renratro.android.mediabackup.vault.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text in the app's font (the theme's). */
public class CustomFontTextView extends AppCompatTextView
{
    public CustomFontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
