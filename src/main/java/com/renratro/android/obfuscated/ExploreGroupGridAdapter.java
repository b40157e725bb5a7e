package com.renratro.android.obfuscated;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.model.ExploreItem;

/** The grid of one Explore category's groups (ExploreGroupActivity's default view). */
public class ExploreGroupGridAdapter extends ExploreGridAdapter
{
    public ExploreGroupGridAdapter(Activity activity, RecyclerView recyclerView, ExploreItem item)
    {
        super(activity, recyclerView);
        setRootItem(item);
    }

    /** The screen shows its own empty state, so every position is a group. */
    @Override
    public boolean isEmptyStateShown()
    {
        return false;
    }

    /** Called as the adapter goes onto the shared RecyclerView, so its layout goes on too. */
    @Override
    public void refresh()
    {
        applyLayout();
        super.refresh();
    }
}
