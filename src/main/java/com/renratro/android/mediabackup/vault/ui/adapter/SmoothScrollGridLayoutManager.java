/*
 * Makes a grid whose smoothScrollToPosition ends with the target item's row aligned to the top of
 * the list. The stock scroller only scrolls far enough to bring the item into view.
 */
package com.renratro.android.mediabackup.vault.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/** A grid whose smoothScrollToPosition brings the row to the top of the list. */
public class SmoothScrollGridLayoutManager extends GridLayoutManager
{
    public SmoothScrollGridLayoutManager(Context context, int spanCount)
    {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        // A new scroller is built for each call. SNAP_TO_START lines the target's top up with the
        // list's top, even when the target is already partly visible.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext())
        {
            @Override
            protected int getVerticalSnapPreference()
            {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
