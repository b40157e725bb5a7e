package com.renratro.android.mediabackup.vault.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** A button in the app's font (the theme's). */
public class CustomFontButton extends AppCompatButton
{
    public CustomFontButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
