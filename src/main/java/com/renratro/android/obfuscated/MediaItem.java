/*
 * Wraps one MediaFile as a cell of MediaGridAdapter. The adapter takes the layout and holder from
 * it. bindViewHolder then sizes the cell, sets its tags, video and selection badges and listeners,
 * and hands the picture to MediaItemImageLoader along with the shared thumbnail loader.
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;

import java.util.function.IntSupplier;

/** A square grid cell showing one photo or video; equal to any other cell of the same file. */
public class MediaItem extends AdapterItem
{
    private MediaFile file;
    /**
     * Read at every bind, so a new value takes effect the next time the cell is bound.
     */
    private final IntSupplier width;
    private final MediaItemImageLoader imageLoader;
    private final MediaThumbnailLoader thumbnailLoader;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;

    public MediaItem(MediaFile file, IntSupplier width, MediaItemImageLoader imageLoader, MediaThumbnailLoader thumbnailLoader,
                     View.OnClickListener clickListener, View.OnLongClickListener longClickListener)
    {
        this.file = file;
        this.width = width;
        this.imageLoader = imageLoader;
        this.thumbnailLoader = thumbnailLoader;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * Swaps the shown file in place. equals and hashCode follow the new file, so change it only
     * while the item is not a key of a hash-based collection.
     */
    public void setFile(MediaFile file)
    {
        this.file = file;
    }

    @Override
    public Object getData()
    {
        return file;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.media_grid_item;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, MediaGridAdapter adapter)
    {
        return new MediaItemHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, MediaGridAdapter adapter)
    {
        WatermarkImageView cell = (WatermarkImageView) holder.itemView;
        ViewGroup.LayoutParams params = cell.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Width fills the column and height is the supplied value, so the cell is square only when
        // the supplier returns the column width.
        params.height = width.getAsInt();
        cell.setLayoutParams(params);
        // The cell carries the file and the watermark view carries this item, so code holding
        // either view can reach the file or the item.
        cell.setTag(file);
        cell.getWatermarkImage().setTag(this);
        // Both badges are set on every bind because a recycled cell may still show another file's
        // badges.
        cell.getWatermarkImage().setVisibility(file.isVideo() ? View.VISIBLE : View.GONE);
        // The overlay shows only while the adapter is in selection mode and this item is selected.
        cell.getOverlayWatermarkImage().setVisibility(adapter.isSelectionMode() && adapter.isSelected(this) ? View.VISIBLE : View.GONE);
        cell.setOnClickListener(clickListener);
        cell.setOnLongClickListener(longClickListener);
        // Either starts a thumbnail load, or cancels this file's pending load and shows a
        // placeholder when the file is neither on the device nor cached.
        imageLoader.load(file, cell.getContentView(), thumbnailLoader);
    }

    @Override
    public boolean equals(Object o)
    {
        // Items compare by file alone, so loaders and listeners don't matter; hashCode agrees.
        return o instanceof MediaItem && file.equals(((MediaItem) o).file);
    }

    @Override
    public int hashCode()
    {
        return file.hashCode();
    }

    public static class MediaItemHolder extends RecyclerView.ViewHolder
    {
        public MediaItemHolder(@NonNull View itemView)
        {
            super(itemView);
        }
    }
}
