package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view that, when square mode is on, is as tall as it is wide. */
public class SquareImageVIew extends AppCompatImageView
{
    private boolean squareEnabled;

    public SquareImageVIew(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setSquareEnabled(boolean squareEnabled)
    {
        this.squareEnabled = squareEnabled;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(squareEnabled)
        {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }
}
