/*
 * setRootItem stores the root and redraws. getItemCount and getItemViewType both follow
 * isEmptyStateShown, so an empty state produces exactly one header position, which applyLayout's
 * span lookup stretches across every column. refresh derives the tile width from the screen width
 * and the column count, then redraws on the main thread. onBindViewHolder reads that width through
 * getThumbnailSize, so refresh must run before tiles are sized correctly. Subclasses change the
 * grid by overriding the hooks for span count, layouts, thumbnail size and empty state.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;

import java.util.Collections;
import java.util.List;

/**
 * A grid of tiles, one per group of the root item (the device folders on the Explore tab). With
 * nothing to show, a single full-width header shows getEmptyLayoutId(). Subclasses (the album
 * list) supply their own items through getItemCount and onBindViewHolder.
 */
public class ExploreGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public final Activity activity;
    public final RecyclerView recyclerView;
    /**
     * Stays 0 until refresh runs, and tiles bound before then get zero-sized thumbnail containers.
     */
    public int itemWidth;
    /**
     * A pixel size from resources, subtracted twice from each tile's width in refresh.
     */
    public int itemMargin;
    public ExploreItem rootItem;
    /**
     * Bound to the main looper so refresh can be called from any thread while the redraw still
     * happens on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ExploreGridAdapter(Activity activity, RecyclerView recyclerView)
    {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.itemMargin = activity.getResources().getDimensionPixelSize(R.dimen.explore_grid_item_margin);
        setHasStableIds(false);
    }

    public void setRootItem(ExploreItem rootItem)
    {
        this.rootItem = rootItem;
        notifyDataSetChanged();
    }

    public List<ExploreItem> getGroups()
    {
        // A missing root or a root with null groups both count as no groups.
        return rootItem == null || rootItem.groups == null ? Collections.emptyList() : rootItem.groups;
    }

    public boolean isEmptyStateShown()
    {
        return getGroups().isEmpty();
    }

    public int getSpanCount()
    {
        return activity.getResources().getInteger(R.integer.explore_grid_columns);
    }

    @LayoutRes
    public int getEmptyLayoutId()
    {
        return R.layout.explore_empty_layout;
    }

    @LayoutRes
    public int getItemLayoutId()
    {
        return R.layout.explore_grid_item;
    }

    /** The side of a tile's square thumbnail. */
    public int getThumbnailSize()
    {
        return itemWidth;
    }

    @Override
    public int getItemCount()
    {
        return isEmptyStateShown() ? 1 : getGroups().size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return isEmptyStateShown() && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER)
            return new HeaderViewHolder(inflater.inflate(getEmptyLayoutId(), parent, false));
        return new AlbumViewHolder(inflater.inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Header holders, and any positions a subclass counts beyond the groups, are left unbound.
        if (!(holder instanceof AlbumViewHolder) || position >= getGroups().size())
            return;
        AlbumViewHolder tile = (AlbumViewHolder) holder;
        ExploreItem group = getGroups().get(position);
        int size = getThumbnailSize();
        // The container is made square from getThumbnailSize; the list subclass uses a fixed
        // dimension here instead of the tile width.
        tile.thumbnailContainer.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        tile.addIcon.setVisibility(View.GONE);
        tile.title.setText(group.displayName);
        int count = group.getFileCount();
        tile.countView.setVisibility(View.VISIBLE);
        // Only counts above 1 take number_items, so 0 and 1 both use number_item.
        tile.countView.setText(activity.getString(count > 1 ? R.string.number_items : R.string.number_item, count));
        ThumbnailLoader.load(group.getCover(), tile.thumbnailContainer);
        ExploreItem.setDelayedOnclickListener(tile.itemView, () -> AppHelper.openExploreItem(activity, group));
    }

    /** Re-measures the tiles and redraws; may be called from any thread. */
    public void refresh()
    {
        int span = Math.max(1, getSpanCount());
        // For example, a 1080 px screen with 3 columns and an 8 px margin gives 1080 / 3 - 16 =
        // 344 px; Math.max keeps a zero or negative column setting from dividing by zero.
        itemWidth = activity.getResources().getDisplayMetrics().widthPixels / span - 2 * itemMargin;
        // Posting makes the redraw run on the main thread, while itemWidth is written on the
        // calling thread.
        mainHandler.post(this::notifyDataSetChanged);
    }

    /** Puts this adapter's grid back on the shared RecyclerView, then refreshes. */
    public void refreshContent()
    {
        applyLayout();
        refresh();
    }

    public void applyLayout()
    {
        int span = Math.max(1, getSpanCount());
        // A new layout manager replaces whatever the shared RecyclerView had, so each adapter's
        // column count takes effect.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, span);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // The header position spans the full row; every tile takes one column.
                return getItemViewType(position) == TYPE_HEADER ? span : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    public void release()
    {
        // release only forwards to onDetach, which does nothing here and is left for subclasses.
        onDetach();
    }

    public void onDetach()
    {
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder
    {
        public final View thumbnailContainer;
        public final TextView countView;
        public final ImageView addIcon;
        public final TextView title;

        public AlbumViewHolder(View itemView)
        {
            super(itemView);
            thumbnailContainer = itemView.findViewById(R.id.explore_grid_item_thumbnail);
            countView = itemView.findViewById(R.id.explore_grid_item_count);
            addIcon = itemView.findViewById(R.id.explore_grid_item_add_icon);
            title = itemView.findViewById(R.id.explore_grid_item_title);
        }
    }
}
