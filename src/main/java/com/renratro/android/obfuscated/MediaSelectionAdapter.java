/*
 * Shows the given files in a grid, where each cell has a thumbnail and a check mark, and tracks
 * which files are selected. A long press enters select mode and toggles the pressed file, while a
 * plain tap toggles only in select mode. Each toggle reports the selected count to the
 * DataChangeListener. exitSelectMode clears the selection and rebinds every cell.
 */
package com.renratro.android.obfuscated;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;

import java.util.ArrayList;
import java.util.List;

/** The file grid of MediaSelectionFragment. A long press, or enterSelectMode, starts selecting. */
public class MediaSelectionAdapter extends RecyclerView.Adapter<MediaSelectionAdapter.Holder> implements SelectableMediaAdapter
{
    /**
     * Held as given, so positions index straight into the caller's list.
     */
    private final List<MediaFile> files;
    /**
     * Kept by file and matched with equals, so a selection follows the file rather than its
     * position.
     */
    private final List<MediaFile> selected = new ArrayList<>();
    private boolean selectMode;
    private DataChangeListener listener;

    public MediaSelectionAdapter(List<MediaFile> files)
    {
        this.files = files;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_tracker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position)
    {
        MediaFile file = files.get(position);
        ThumbnailLoader.load(file, holder.image);
        holder.check.setVisibility(selected.contains(file) ? View.VISIBLE : View.GONE);
        // The listeners read the holder's position at click time, because a recycled holder may
        // have moved since this bind.
        holder.itemView.setOnClickListener(v -> {
            if (selectMode)
                toggle(holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (!selectMode)
                enterSelectMode();
            toggle(holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount()
    {
        return files.size();
    }

    private void toggle(int position)
    {
        // getAdapterPosition gives -1 while the holder has no position, and such clicks do
        // nothing.
        if (position < 0 || position >= files.size())
            return;
        MediaFile file = files.get(position);
        // remove returns false when the file was not selected, so this one step either deselects
        // or selects.
        if (!selected.remove(file))
            selected.add(file);
        notifyItemChanged(position);
        // The listener gets the new selected count, and the first argument is always 0 here.
        if (listener != null)
            listener.refreshMultiSelectView(0, selected.size());
    }

    @Override
    public boolean isSelectionAvailable()
    {
        return !files.isEmpty();
    }

    @Override
    public boolean isSelectMode()
    {
        return selectMode;
    }

    @Override
    public void enterSelectMode()
    {
        selectMode = true;
        if (listener != null)
            listener.onSelectModeToggled(true);
    }

    @Override
    public void exitSelectMode()
    {
        selectMode = false;
        selected.clear();
        // Every cell is rebound because any of them may still show a check mark.
        notifyDataSetChanged();
        if (listener != null)
            listener.onSelectionCleared();
    }

    @Override
    public void setDataChangeListener(DataChangeListener listener)
    {
        this.listener = listener;
        // Setting the listener reports the total file count to it at once.
        listener.updateSelectionCount(files.size());
    }

    @Override
    public List<MediaFile> getSelectedItems()
    {
        // A copy, so the caller's list doesn't change with later toggles.
        return new ArrayList<>(selected);
    }

    static class Holder extends RecyclerView.ViewHolder
    {
        final ImageView image;
        final View check;

        Holder(View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.selection_tracker_item_image);
            check = itemView.findViewById(R.id.selection_tracker_item_check);
        }
    }
}
