package com.renratro.android.obfuscated;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of a MediaGridAdapter: a header, a date group, a media cell or a footer. The row's layout
 * id is its view type; the row makes and binds its own holder.
 */
public abstract class AdapterItem
{
    /** The payload the adapter hands out (getItems, getSelectedItems); null for headers and footers. */
    public Object getData()
    {
        return null;
    }

    /** What the row shows: the label of a header, the file of a media cell. */
    public Object getValue()
    {
        return getData();
    }

    public abstract int getLayoutId();

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position, MediaGridAdapter adapter);

    public abstract RecyclerView.ViewHolder createViewHolder(View view, MediaGridAdapter adapter);
}
