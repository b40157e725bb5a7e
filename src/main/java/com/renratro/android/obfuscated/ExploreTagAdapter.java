/*
 * Shows ExploreItem tags as tiles in a horizontal RecyclerView. The constructor attaches the
 * adapter to the view with a horizontal layout. setItems replaces the adapter's own list and
 * redraws. Each bound tile gets its name, a cover thumbnail and a delayed click that opens the
 * item.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;

import java.util.ArrayList;
import java.util.List;

/** The Explore tab's top row: one tile per server tag; a tap opens the tag. */
public class ExploreTagAdapter extends RecyclerView.Adapter<ExploreTagAdapter.TagHolder>
{
    private final Context context;
    private final List<ExploreItem> items = new ArrayList<>();

    public ExploreTagAdapter(Context context, RecyclerView recyclerView)
    {
        this.context = context;
        // The passed RecyclerView is configured here, so creating the adapter is enough to show
        // it; another adapter set on the same view replaces this one.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
    }

    public void setItems(List<ExploreItem> tags)
    {
        // Clearing first means setItems(null) empties the row instead of keeping the old tiles.
        items.clear();
        if (tags != null)
            items.addAll(tags);
        notifyDataSetChanged();
    }

    /**
     * Drops the held items; unlike setItems it sends no change notice to the view.
     */
    public void release()
    {
        items.clear();
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position)
    {
        // The lambda below captures this item, so a tap opens the item bound at that moment, not
        // one read later by position.
        ExploreItem item = items.get(position);
        holder.title.setText(item.displayName);
        ThumbnailLoader.load(item.getCover(), holder.image);
        ExploreItem.setDelayedOnclickListener(holder.itemView, () -> AppHelper.openExploreItem(context, item));
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder
    {
        final ImageView image;
        final TextView title;

        TagHolder(View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.explore_tag_item_image);
            title = itemView.findViewById(R.id.explore_tag_item_title);
        }
    }
}
