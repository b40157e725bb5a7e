package com.renratro.android.obfuscated;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag selection on the media grid: after a selection starts from a row, moving the finger over
 * further rows selects each one it passes; lifting the finger ends the drag.
 */
public class SelectionController
{
    private final MediaFileGridAdapter adapter;
    private int startIndex = -1;
    private int lastIndex = -1;

    public SelectionController(MediaFileGridAdapter adapter)
    {
        this.adapter = adapter;
    }

    public boolean isDragSelecting()
    {
        return startIndex >= 0;
    }

    public void startDragSelection(int index)
    {
        startIndex = index;
        lastIndex = index;
    }

    /** Where the finger is (screen coordinates) when a drag continues from a row. */
    public void setTouchPosition(int x, int y)
    {
    }

    public boolean onTouch(View view, MotionEvent event)
    {
        if(!isDragSelecting())
        {
            return false;
        }
        if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
        {
            startIndex = -1;
            return false;
        }
        if(event.getActionMasked() == MotionEvent.ACTION_MOVE && view instanceof RecyclerView)
        {
            View child = ((RecyclerView) view).findChildViewUnder(event.getX(), event.getY());
            int index = child == null ? RecyclerView.NO_POSITION : ((RecyclerView) view).getChildAdapterPosition(child);
            if(index != RecyclerView.NO_POSITION && index != lastIndex && adapter.items.get(index) instanceof MediaItem)
            {
                lastIndex = index;
                adapter.setItemSelected(true, index);
            }
            return true;
        }
        return false;
    }
}
