/*
 * Collects pairs of a text and a span through addLink and setLinkColor. build places each span
 * over the first occurrence of its text in the message and sets the view's movement method, so
 * clickable spans respond to taps. apply puts the result into the TextView.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a text with clickable, coloured parts for a TextView. A link text that the message does
 * not contain is appended to it.
 */
public class LinkSpanBuilder
{
    private final Context context;
    private final TextView textView;
    private String message;
    /**
     * Each entry is {text, span}; a text may appear in several entries, so a link and a colour can
     * cover the same words.
     */
    private final List<Object[]> spans = new ArrayList<>();

    public LinkSpanBuilder(Context context, TextView textView)
    {
        this(context, textView, textView.getText().toString());
    }

    public LinkSpanBuilder(Context context, TextView textView, String message)
    {
        this.context = context;
        this.textView = textView;
        this.message = message;
    }

    public void addLink(String text, Runnable onClick)
    {
        spans.add(new Object[] {text, new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint paint)
            {
                paint.setUnderlineText(true);
            }
        }});
    }

    public void setLinkColor(String text, int colorRes)
    {
        spans.add(new Object[] {text, new ForegroundColorSpan(ContextCompat.getColor(context, colorRes))});
    }

    public Spannable build()
    {
        // Texts are appended before any span is placed, so each indexOf below finds a match; for
        // example, the message "Read more" with the link "Terms" becomes "Read more Terms".
        for(Object[] span : spans)
        {
            if(!message.contains((String) span[0]))
            {
                message = message + " " + span[0];
            }
        }
        SpannableString spannable = new SpannableString(message);
        for(Object[] span : spans)
        {
            // Only the first occurrence is marked: in "Help and Help" only the first "Help" gets
            // the span.
            int start = message.indexOf((String) span[0]);
            spannable.setSpan(span[1], start, start + ((String) span[0]).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return spannable;
    }

    public void apply()
    {
        textView.setText(build());
    }
}
