/*
 * Reuses the group grid as a single-column list. With a span of 1, refresh gives each row the full
 * screen width minus margins. The tile layout is swapped for a row layout, and covers take a fixed
 * dimension instead of the tile width.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;

/** The list of one Explore category's groups: a row each, with a small cover. */
public class ExploreListAdapter extends ExploreGroupGridAdapter
{
    public ExploreListAdapter(Activity activity, RecyclerView recyclerView, ExploreItem item)
    {
        super(activity, recyclerView, item);
    }

    @Override
    public int getSpanCount()
    {
        return 1;
    }

    @Override
    public int getItemLayoutId()
    {
        return R.layout.explore_list_item;
    }

    @Override
    public int getThumbnailSize()
    {
        return activity.getResources().getDimensionPixelSize(R.dimen.explore_list_thumbnail_size);
    }
}
