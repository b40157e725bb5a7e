package com.renratro.android.obfuscated;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

/** Turns a part of a TextView's text into a coloured, clickable link. */
public final class LinkSpanHelper
{
    /** Colours linkText where it occurs in the view's current text; a tap on it runs onClick. */
    public static void applyLink(TextView textView, String linkText, @ColorInt int color, Runnable onClick)
    {
        CharSequence text = textView.getText();
        int start = text.toString().indexOf(linkText);
        if(start < 0)
        {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint paint)
            {
                paint.setColor(color);
                paint.setUnderlineText(true);
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
