/*
 * Builds a date-sectioned photo and video grid: it turns a list of MediaFile into a flat list of
 * date headers, each followed by its media items, and drops files whose type is not in the allowed
 * media types. addItems groups files by date key through MediaGrouping and either starts a new
 * header block, appended or placed in sorted order, or merges the files into an existing group;
 * removeMedia deletes rows and then drops any header left with no items. On attach, the
 * RecyclerView gets a grid layout in which headers fill a whole row, touch hooks for pinch zoom
 * and drag selection, and recycle hooks that cancel image loads. The items list, spanCount and
 * itemWidth from resetItems, and the suppressNotify and insertAtSortedPosition flags set around
 * addItems are shared across these paths. Tapping a cell toggles its selection in selection mode
 * and otherwise opens a swipe viewer over all files.
 */
package com.renratro.android.obfuscated;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.mediabackup.vault.ui.adapter.SmoothScrollGridLayoutManager;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * getTitle and getSectionDate map a position in items to the header that encloses it, and
 * getItemsForGroup collects the media rows under a given header.
 */
public class MediaFileGridAdapter extends MediaGridAdapter<MediaFile, MediaItem.MediaItemHolder> implements SectionedList {
    /**
     * Built with this adapter in the constructor; the touch listener consults it on every event
     * while the grid is selectable.
     */
    public SelectionController selectionController;
    public final MediaItemImageLoader imageLoader;
    public final MediaThumbnailLoader thumbnailLoader;
    public final View.OnClickListener mediaClickListener;
    public RecyclerView recyclerView;
    /**
     * Number of columns per row, set by resetItems; a media item takes one span, and every other
     * row takes all of them.
     */
    public int spanCount;
    /**
     * While true, addItems changes items without sending per-row notifications; layoutGrid sets it
     * and then sends a single full refresh.
     */
    public boolean suppressNotify;
    /**
     * While true, addItems puts a new header before the first group that sorts after it instead of
     * appending it; only onItemsChanged sets it.
     */
    public boolean insertAtSortedPosition;
    /**
     * Cell width in pixels, recomputed by resetItems and read by each MediaItem through
     * getItemWidth.
     */
    public int itemWidth;
    /**
     * Allowed media types, used by isFiltered and passed to the media loader.
     */
    public final List<MediaType> mediaTypes;


    @SuppressLint("ClickableViewAccessibility")
    public MediaFileGridAdapter(Activity activity, RecyclerView recyclerView, List<MediaType> mediaTypes) {
        super(activity);
        // Declares that item ids stay the same across changes, so RecyclerView can match existing
        // views to rows after notifications.
        setHasStableIds(true);
        this.mediaTypes = mediaTypes;
        this.recyclerView = recyclerView;
        selectionController = new SelectionController(this);
        mediaClickListener = new ItemClickListener();
        imageLoader = new MediaItemImageLoader();
        thumbnailLoader = new MediaThumbnailLoader(activity.getApplicationContext());
        // Must run before the thumbnail size is set, because it computes spanCount and itemWidth;
        // no layout manager exists yet, so it only sets the fields.
        resetItems();
        // Thumbnails are half the cell width and square: an itemWidth of 352 gives 176 by 176.
        int thumbnailWidthHeight = (int) (itemWidth * .5);
        thumbnailLoader.setThumbnailSize(thumbnailWidthHeight, thumbnailWidthHeight);
    }

    public int getSpanCount() {
        return spanCount;
    }

    public MediaItem createItem(MediaFile item) {
        // getItemWidth is passed as a method reference, so the item reads the current width after
        // a zoom or rotation, not the width at creation time.
        return new MediaItem(item, this::getItemWidth, imageLoader, thumbnailLoader, mediaClickListener, longClickListener);
    }

    /**
     * A file is hidden only if it is a photo while photos are not allowed, or a video while videos
     * are not allowed; a file that is neither is never hidden.
     */
    public boolean isFiltered(MediaFile item) {
        if (item.isPhoto() && !mediaTypes.contains(MediaType.Photo)) {
            return true;
        }
        if (item.isVideo() && !mediaTypes.contains(MediaType.Video)) {
            return true;
        }
        return false;
    }

    public void setNegativePadding(View recyclerView) {
        // Negative left and right padding equal to gridPadding offsets the gridPadding that the
        // item decoration adds at the outer edges of the grid.
        recyclerView.setPadding(-gridPadding, 0, -gridPadding, 0);
    }


    public Map<String, List<MediaFile>> groupByDate(List<MediaFile> items) {
        // The iteration order of the returned map is the order in which addItems appends new
        // groups.
        return MediaGrouping.MediaGroupingFactory.groupByKey(
                MediaGrouping.MediaGroupingFactory.create(activity, columnCount), items);
    }

    @Override
    public void layoutGrid(int columns) {
        // The current files are captured first, because the rows are cleared on the next line and
        // rebuilt from this list.
        List<MediaFile> itemsToRestore = getItems();
        removeNonHeaders(false);
        // Per-row notifications are muted during the rebuild, so RecyclerView gets one
        // notifyDataSetChanged instead of many inserts.
        suppressNotify = true;
        addItems(itemsToRestore);
        suppressNotify = false;
        // Layout the items to do a batch update;
        notifyDataSetChanged();
    }

    /**
     * A footer searches forward for the next header, a header returns itself, and a media item
     * searches backward; with [H, M, M, H, M], position 2 gives 0 and position 4 gives 3. An
     * out-of-range position, any other row type, or no header found gives -1.
     */
    public int findHeaderPosition(int position) {
        if (position >= 0 && position < items.size()) {
            AdapterItem item = items.get(position);
            if (item instanceof FooterItem) {
                int start = position + 1;
                if (start < items.size()) {
                    for (int i = start; i < items.size(); i++) {
                        if (items.get(i) instanceof DateHeader) {
                            return i;
                        }
                    }
                }
            } else if (item instanceof DateHeader) {
                return position;
            } else if (item instanceof MediaItem) {
                for (int i = position; i >= 0; i--) {
                    if (items.get(i) instanceof DateHeader) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void cancelLoad() {
        // Pending thumbnail work is cancelled before the base class cancels its own load.
        thumbnailLoader.cancelAll();
        super.cancelLoad();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // With no view cache, off-screen cells go straight to the recycled pool, so the recycler
        // listener below runs and cancels their image loads promptly.
        this.recyclerView.setItemViewCacheSize(0);
        setNegativePadding(this.recyclerView);
        this.recyclerView.setItemAnimator(new FadeItemAnimator());
        // Built with the current spanCount; after this point, resetItems updates this manager's
        // span count directly.
        GridLayoutManager gridLayoutManager = new SmoothScrollGridLayoutManager(activity, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers and any other non-media rows span the full width, so each date group
                // starts on a new row.
                return items.get(position) instanceof MediaItem ? 1 : spanCount;
            }
        });
        this.recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Only grid cells carry a selection overlay; every other child view is ignored.
                if (!(view instanceof WatermarkImageView)) {
                    return;
                }
                WatermarkImageView itemView = (WatermarkImageView) view;
                // The row is kept as the tag of the watermark image, and the cell's own tag holds
                // the MediaFile. The overlay is reset on every attach, so a recycled view never
                // shows the selection state of a previous row.
                AdapterItem row = (AdapterItem) itemView.getWatermarkImage().getTag();
                itemView.getOverlayWatermarkImage().setVisibility(isSelectionMode() && isSelected(row) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // When a cell is recycled, its pending image request is cleared and the thumbnail load for
        // the file in its tag is cancelled.
        this.recyclerView.setRecyclerListener((holder) -> {
            if (holder instanceof MediaItem.MediaItemHolder) {
                MediaItem.MediaItemHolder mediaItemHolder = (MediaItem.MediaItemHolder) holder;
                WatermarkImageView cell = (WatermarkImageView) mediaItemHolder.itemView;
                ImageRequestManager.get(activity.getApplicationContext()).clear(cell.getContentView());
                thumbnailLoader.cancel((MediaFile) cell.getTag());
            }
        });

        // Created once per attach and shared by every touch event the listener below receives.
        ScaleGestureDetector detector = new ScaleGestureDetector(activity, new PinchZoomListener(this));
        // Events go to the pinch detector only while the feature flag is on. An event is consumed
        // only when the grid is selectable and the selection controller handles it; otherwise the
        // RecyclerView scrolls normally.
        this.recyclerView.setOnTouchListener((view, event) -> {
            if (FeatureFlags.isEnabled(activity, R.bool.feature_pinch_zooming)) {
                detector.onTouchEvent(event);
            }
            return selectable && selectionController.onTouch(view, event);
        });
        this.recyclerView.setOnFocusChangeListener((view, hasFocus) -> {
            // Stops any fling in progress when the grid loses focus.
            if (!hasFocus) {
                this.recyclerView.stopScroll();
            }
        });
        // Without clipping, cells can draw into the negative padding area set above.
        this.recyclerView.setClipToPadding(false);
        this.recyclerView.setClipChildren(false);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each cell gets gridPadding on all four sides, so neighbouring cells sit 2 ×
                // gridPadding apart, which matches the subtraction in resetItems.
                outRect.set(gridPadding, gridPadding, gridPadding, gridPadding);
            }
        });
    }

    @Override
    public void resetItems() {
        // zoomIndex selects the column count from the landscape or portrait array, depending on
        // the current orientation.
        spanCount = DeviceUtils.isLandscape(activity) ? landscapeColumns[zoomIndex] : portraitColumns[zoomIndex];
        // Integer division, then the padding on both sides is taken off: a width of 1080 with 3
        // columns and gridPadding 4 gives 360 - 8 = 352.
        itemWidth = activity.getResources().getDisplayMetrics().widthPixels / spanCount - gridPadding * 2;
        // The layout manager exists only after onAttachedToRecyclerView, so before that only the
        // fields change.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        }
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    public void onRangeDeselected(List<MediaFile> files, long folderId, UIEventAction action) {
        // Deselected files are redrawn in their existing rows; nothing is removed.
        onItemsRemoved(files);
    }

    @Override
    public void onItemsRemoved(List<MediaFile> mediaFiles) {
        for (MediaFile file : mediaFiles) {
            // updateItem only refreshes rows that are already present, so files not in the grid
            // are ignored here.
            if (file != null && !isFiltered(file) && !file.isDuplicate() && !file.isRestricted()) {
                updateItem(file);
            }
        }
    }

    @Override
    public String getTitle(int index) {
        // The header's value is cast to String, its label; null comes back when no header is
        // found.
        int headerPosition = findHeaderPosition(index);
        if (headerPosition != -1) {
            AdapterItem headerItem = items.get(headerPosition);
            return (String) headerItem.getValue();
        }
        return null;
    }

    @Override
    public void onItemsChanged(List<MediaFile> mediaFiles) {
        Iterator<MediaFile> iterator = mediaFiles.iterator();
        while (iterator.hasNext()) {
            MediaFile file = iterator.next();
            if (!isFiltered(file) && !file.isDuplicate() && !file.isRestricted()) {
                int index = updateItem(file);
                if (index >= 0) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }

        if (mediaFiles.size() > 0) {
            // Captured before the insert, so listeners hear the new count only when the grid goes
            // from empty to having content.
            boolean wasEmpty = items.isEmpty();
            insertAtSortedPosition = true;
            addItems(mediaFiles);
            insertAtSortedPosition = false;
            if (wasEmpty) {
                for (DataChangeListener listener : listeners) {
                    listener.onItemCountChanged(items.size());
                }
            }

        }
    }

    /**
     * If a drag selection is active and the row is already selected, a drag starts from this index
     * and the selection is not toggled. Otherwise, during a drag, the cell's screen position is
     * passed to the controller before the selection state flips.
     */
    public void toggleSelection(WatermarkImageView view, AdapterItem rowItem, MediaFile mediaFile) {
        int index = items.indexOf(rowItem);
        if (selectionController.isDragSelecting() && isSelected(rowItem)) {
            selectionController.startDragSelection(index);
        } else {
            if (selectionController.isDragSelecting()) {
                int[] screenLocation = new int[2];
                view.getLocationOnScreen(screenLocation);
                selectionController.setTouchPosition(screenLocation[0], screenLocation[1]);
            }
            boolean select = !isSelected(rowItem);
            setItemSelected(select, index);
        }
    }

    /**
     * Finds the row equal to a new MediaItem for the file, swaps the fresh file into it and
     * redraws that position. Returns its index, or -1 when the file is not in the grid, which
     * callers read as "not shown".
     */
    public final int updateItem(MediaFile file) {
        MediaItem itemToUpdate = createItem(file);
        int index = items.indexOf(itemToUpdate);
        if (index >= 0) {
            MediaItem currentItem = (MediaItem) items.get(index);
            currentItem.setFile(file);
            notifyItemChanged(index);
        }
        return index;
    }


    /**
     * Like onItemsChanged, this removes hidden files from the caller's list in place, so the list
     * must be mutable.
     */
    public void removeMedia(List<MediaFile> files) {
        for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
            MediaFile file = (MediaFile) iterator.next();
            if (!isFiltered(file) && !file.isDuplicate() && !file.isRestricted()) {
                MediaItem item = createItem(file);
                int index = this.items.indexOf(item);
                if (index >= 0) {
                    this.items.remove(index);
                    notifyItemRemoved(index);
                    // Get the items before and after the MediaItem. If they are date headers remove one of them
                    AdapterItem before = null;
                    AdapterItem after = null;
                    // After the removal, index points at the row that followed the removed one.
                    // When the removed row was last, before stays null, and the trailing header is
                    // handled after the loop.
                    if (index - 1 >= 0 && index < this.items.size()) {
                        before = this.items.get(index - 1);
                    }

                    if (index < this.items.size()) {
                        after = this.items.get(index);
                    }

                    // Two adjacent headers mean the earlier group is now empty: [H1, M, H2, M2]
                    // minus M leaves [H1, H2, M2], so H1 at index 0 is removed.
                    if (before instanceof DateHeader && after instanceof DateHeader) {
                        this.items.remove(index - 1);
                        notifyItemRemoved(index - 1);
                    }
                }
            } else {
                iterator.remove();
            }
        }
        // Remove the last item (footer) if it is a DateHeader
        int lastIndex = this.items.size() - 1;
        // A header left at the very end of the list has no items under it.
        if (this.items.size() > 0 && this.items.get(lastIndex) instanceof DateHeader) {
            this.items.remove(lastIndex);
            notifyItemRemoved(lastIndex);
        }
        // Listeners are told the count only when the grid becomes empty.
        if (this.items.isEmpty()) {
            for (DataChangeListener listener : listeners) {
                listener.onItemCountChanged(0);
            }
        }
    }

    @Override
    @NonNull
    public List<MediaFile> loadItems(@NonNull Context context) {
        List<MediaFile> result = new MediaFileLoader(context).loadMedia(mediaTypes);
        // Blocks the calling thread and retries every 2 seconds for as long as the result is empty
        // and a media load is still pending, so it must not run on the main thread.
        while (result.size() == 0 && SyncStatusHelper.isMediaLoadPending(context)) {
            SystemClock.sleep(2000);
            result = new MediaFileLoader(context).loadMedia(mediaTypes);
        }

        return result;
    }

    @Override
    public String getSectionDate(int position) {
        AdapterItem rowItem = items.get(position);
        MediaFile file;
        if (rowItem instanceof DateHeader) {
            // For a header, the date comes from the row right after it, which is cast to
            // MediaFile.
            file = (MediaFile) items.get(position + 1).getValue();
        } else if (rowItem instanceof MediaItem) {
            file = (MediaFile) rowItem.getValue();
        } else {
            return null;
        }
        // The file's creation date is formatted for the activity and upper-cased; footers and
        // other rows return null.
        return new DateFormatter(activity).format(file.fileCreationDate).toUpperCase();
    }

    @Override
    public List<AdapterItem> getItemsForGroup(int groupHeaderItemPosition) {
        List<AdapterItem> groupItems = new ArrayList<>();
        int index = groupHeaderItemPosition + 1;
        if (index >= this.items.size()) {
            return groupItems;
        } else {
            for (int i = index; i < this.items.size(); i++) {
                AdapterItem rowItem = this.items.get(i);
                if (rowItem instanceof DateHeader) {
                    break;
                } else if (rowItem instanceof MediaItem) {
                    groupItems.add(rowItem);
                }
            }
            return groupItems;
        }
    }

    @Override
    public void addItems(@NonNull List<MediaFile> files) {
        MediaGrouping grouping = MediaGrouping.MediaGroupingFactory.create(activity, columnCount);
        for (Map.Entry<String, List<MediaFile>> entry : groupByDate(files).entrySet()) {
            DateHeader newHeaderItem = createHeader(entry.getKey());
            // A new DateHeader with the same label is used to look up an existing header with that
            // label.
            int headerPosition = items.indexOf(newHeaderItem);
            boolean headerExists = headerPosition >= 0;
            if (!headerExists) {
                int putHeaderAt = items.size();
                if (insertAtSortedPosition) {
                    // i visits each header, and j = i + 1 is the row after it. The first file of
                    // that group and the first file of the new group are sorted as a pair, and the
                    // new header goes in front of the first existing group whose file sorts
                    // second; if there is none, it is appended at the end.
                    for (int i = 0, j = 1; i < items.size(); i++, j++) {
                        AdapterItem rowItem = items.get(i);
                        if (rowItem instanceof DateHeader) {
                            if (j < items.size()) {
                                AdapterItem firstRow = items.get(j);
                                if (firstRow instanceof MediaItem) {
                                    MediaFile file = (MediaFile) firstRow.getValue();
                                    ArrayList<MediaFile> pair = new ArrayList<>(2);
                                    pair.add(file);
                                    pair.add(entry.getValue().get(0));
                                    grouping.sort(pair);
                                    if (pair.get(1).equals(file)) {
                                        putHeaderAt = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The header and its files go in as one block, in the order groupByDate returned.
                items.add(putHeaderAt, newHeaderItem);
                int i = putHeaderAt + 1;
                for (MediaFile file : entry.getValue()) {
                    MediaItem mediaItem = createItem(file);
                    items.add(i++, mediaItem);
                }
                if (!suppressNotify) {
                    // One range notification covers the header plus all of its files.
                    notifyItemRangeInserted(putHeaderAt, entry.getValue().size() + 1);
                }
            } else {
                // Merge the new items with the ones already in the group.
                List<MediaFile> newItems = new ArrayList<>(entry.getValue());
                // The group's existing files are added after the new ones, skipping any already
                // listed, and the scan stops at the next header.
                int i = headerPosition + 1;
                while (i < items.size()) {
                    AdapterItem rowItem = items.get(i);
                    if (rowItem instanceof DateHeader) {
                        break;
                    } else if (rowItem instanceof MediaItem) {
                        MediaFile file = (MediaFile) rowItem.getValue();
                        if (!newItems.contains(file)) {
                            newItems.add(file);
                        }
                    }
                    i++;
                }

                //Sort the values.
                grouping.sort(newItems);
                for (MediaFile file : newItems) {
                    MediaItem newItem = createItem(file);
                    // The position moves forward one slot for every file in sorted order,
                    // including files already present. With [H, b] and the new file a, the sorted
                    // list [a, b] puts a at index 1, and b is found already present at index 2.
                    int index = ++headerPosition;
                    if (!items.contains(newItem)) {
                        //Insert the new item
                        items.add(index, newItem);
                        if (!suppressNotify) {
                            notifyItemInserted(index);
                        }
                    }
                }
            }
        }
    }

    public DateHeader createHeader(final String label) {
        // itemClickListener and clickListener come from the base adapter.
        return new DateHeader(label, itemClickListener, clickListener);
    }

    @Override
    public void onRangeSelected(@NonNull List<MediaFile> files, long parentGroupId, UIEventAction action) {
        // Selected files are taken out of the grid.
        removeMedia(files);
    }

    public void openSwipeViewer(List<MediaFile> mediaFiles, int currentPos) {
        Intent intent = new Intent(activity, SyncItemSwipeViewerActivity.class);
        // The file list goes to the viewer through a static field, not the Intent; only the start
        // position and display flags are sent as extras.
        SyncItemSwipeViewerActivity.pendingMediaFiles = mediaFiles;
        intent.putExtra(SyncItemSwipeViewerActivity.EXTRA_CURRENT_ITEM, currentPos);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false);

        activity.startActivity(intent);
    }

    public void openViewer(WatermarkImageView view, AdapterItem rowItem, MediaFile mediaFile) {
        // Returns without doing anything when write-storage permission has not been granted.
        if (!PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        int selectedIndex = 0;
        List<MediaFile> mediaFiles = getItems();
        List<MediaFile> copyMediaFiles = new ArrayList<>(mediaFiles.size());
        for (MediaFile item : mediaFiles) {
            // The start index is the position of the tapped file in the copy; it stays 0 if there
            // is no match, and the last match wins if several files are equal.
            if (mediaFile.equals(item)) {
                selectedIndex = copyMediaFiles.size();
            }
            copyMediaFiles.add(item);
        }

        openSwipeViewer(copyMediaFiles, selectedIndex);
    }

    /**
     * Cells share one instance. The cell's tag gives the file and its watermark image's tag gives
     * the row, and the click either toggles selection or opens the viewer, depending on selection
     * mode.
     */
    public class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            WatermarkImageView itemView = (WatermarkImageView) view;
            AdapterItem row = (AdapterItem) itemView.getWatermarkImage().getTag();
            MediaFile mediaFile = (MediaFile) itemView.getTag();
            if (isSelectionMode()) {
                toggleSelection(itemView, row, mediaFile);
            } else {
                openViewer(itemView, row, mediaFile);
            }
        }
    }
}
