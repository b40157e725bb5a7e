/*
 * A DateHeader is an adapter row that binds a title and a check icon. Both carry an owner header
 * as their tag, so the shared click listeners know which group was hit. The owner is the header at
 * the row that the adapter resolves for the given position, which lets a floating header copy act
 * on the header inside the list. Equality and hashing follow the label only.
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.sprint.R;

/**
 * The label row over one date group of the media grid. In selection mode a tap on it selects or
 * clears the whole group; its check icon also starts selection mode.
 */
public class DateHeader extends GroupItem
{
    /**
     * The label is mutable through setTitle, and equals and hashCode read it.
     */
    private String label;
    private final View.OnClickListener itemClickListener;
    private final View.OnClickListener clickListener;

    public DateHeader(String label, View.OnClickListener itemClickListener, View.OnClickListener clickListener)
    {
        this.label = label;
        this.itemClickListener = itemClickListener;
        this.clickListener = clickListener;
    }

    public void setTitle(String title)
    {
        label = title;
    }

    @Override
    public Object getValue()
    {
        return label;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.media_date_header;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, MediaGridAdapter adapter)
    {
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, MediaGridAdapter adapter)
    {
        bind((HeaderViewHolder) holder, position, adapter);
    }

    /** position: the row of the header whose group decides the check state (the floating header passes its group's). */
    public void bind(HeaderViewHolder holder, int position, MediaGridAdapter adapter)
    {
        if(holder == null || adapter == null)
        {
            return;
        }
        // A MediaFileGridAdapter maps the position through findHeaderPosition. Other adapters use
        // the position as it is.
        int header = adapter instanceof MediaFileGridAdapter ? ((MediaFileGridAdapter) adapter).findHeaderPosition(position) : position;
        // An out-of-range result, such as -1, gives no row, and the header falls back to itself.
        AdapterItem row = header >= 0 && header < adapter.items.size() ? (AdapterItem) adapter.items.get(header) : null;
        // When the resolved row is some other kind of item, this header owns the clicks.
        AdapterItem owner = row instanceof DateHeader ? row : this;
        holder.title.setText(label);
        // Both tags get the owner, not necessarily this object, so the listeners update the group
        // that is in the list.
        holder.itemView.setTag(owner);
        holder.itemView.setOnClickListener(itemClickListener);
        holder.check.setTag(owner);
        holder.check.setOnClickListener(clickListener);
        // The check shows only when the adapter is selectable and headers are enabled.
        holder.check.setVisibility(adapter.selectable && adapter.isHeaderEnabled() ? View.VISIBLE : View.GONE);
        // contains and isSelected compare by label, so a copy with the same label reads as
        // checked. Outside selection mode the check is always cleared.
        holder.check.setSelected(adapter.isSelectionMode() && adapter.items.contains(owner) && adapter.isSelected(owner));
    }

    @Override
    public boolean equals(Object o)
    {
        // A null label never equals anything, not even the same object.
        return o instanceof DateHeader && label != null && label.equals(((DateHeader) o).label);
    }

    @Override
    public int hashCode()
    {
        return label == null ? 0 : label.hashCode();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView title;
        public final ImageView check;

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
            title = itemView.findViewById(com.renratro.android.mediabackup.vault.R.id.media_date_header_title);
            check = itemView.findViewById(com.renratro.android.mediabackup.vault.R.id.media_date_header_check);
        }
    }
}
