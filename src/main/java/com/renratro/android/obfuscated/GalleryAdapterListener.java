package com.renratro.android.obfuscated;

/** What a GalleryAdapter tells the screen that shows it. */
public interface GalleryAdapterListener
{
    /** The floating date header may show another section's state. */
    void onHeaderRefresh();

    void onDataLoaded(int count);

    void onSelectionChanged(boolean selectionMode);

    /** A row changed (selected or cleared); fromPosition is where the change started. */
    void onItemChanged(int fromPosition, int position);
}
