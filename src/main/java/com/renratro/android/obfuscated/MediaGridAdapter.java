/*
 * Abstract RecyclerView adapter for a zoomable media grid. It keeps one flat list of adapter
 * items, with any header items at the front, and a set of selected items. Loading runs through a
 * LoadTask on a one-thread executor: loadData or reload starts the task, the subclass's loadItems
 * runs off the main thread, and onDataLoaded replaces everything after the headers before handing
 * the new data to addItems. Zoom changes move zoomIndex through the static tables, let the
 * subclass reset its items, and update the column count, which either lays out the grid again or
 * starts a load when the list is empty. DataChangeListeners hear about selection mode, selection
 * changes and finished loads, and ZoomModeChangeListeners hear about zoom changes.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.receiver.AdapterBroadcastReceiver;
import com.renratro.android.mediabackup.vault.sprint.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MediaGridAdapter<T extends Parcelable, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    // Column count for each zoom level; indexed by zoomIndex
    public static final int[] zoomLevels = new int[]{1, 1, 2, 3};
    /**
     * Runs parallel to zoomLevels, so one zoomIndex picks both the column count and the analytics
     * view; indexes 0 and 1 both map to Day.
     */
    public static final UIView[] viewModes = new UIView[]{UIView.Day, UIView.Day, UIView.Month, UIView.Year};
    public static final int[] portraitColumns;
    public static final int[] landscapeColumns;
    public static final int gridPadding;

    static {
        // Runs once, when the class is first loaded; the "AppContext" entry must already yield a
        // Context at that point, because it is cast and dereferenced right away.
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        portraitColumns = context.getResources().getIntArray(R.array.number_of_columns_port);
        landscapeColumns = context.getResources().getIntArray(R.array.number_of_columns_land);
        gridPadding = context.getResources().getDimensionPixelOffset(R.dimen.media_fragment_grid_padding);
    }

    public final Activity activity;
    /**
     * Holds leaf items and group members as setItemSelected and setGroupSelected add them; its
     * size is the count passed to onSelectionChanged. Duplicates are decided by AdapterItem
     * equality.
     */
    public final Set<AdapterItem> selectedItems;
    public final List<DataChangeListener> listeners;
    public final Logger logger = LoggerFactory.getLogger(getClass());
    public final LayoutInflater inflater;
    /**
     * A single thread, so load tasks started with executeOnExecutor run one after another and
     * never in parallel.
     */
    public final ExecutorService executor;
    public final View.OnClickListener itemClickListener;
    public boolean selectable;
    public boolean headerEnabled;
    /**
     * Header items sit at the front; getHeaderCount, getHeaders and removeNonHeaders only look at
     * that leading run.
     */
    public LinkedList<AdapterItem> items;
    public int columnCount;
    /**
     * Set true in LoadTask.onPreExecute and false by onDataLoaded or onLoadComplete; while it is
     * true, updateColumns does not start another load.
     */
    public boolean loading;
    public boolean selectionMode;
    /**
     * Starts at 1, so the first columnCount is zoomLevels[1] = 1 with view mode Day; zoomIn and
     * zoomOut keep it within 0..3.
     */
    public int zoomIndex = 1;
    public AsyncTask<Void, Object, List<T>> loadTask;
    public AdapterBroadcastReceiver<T> broadcastReceiver;
    public List<ZoomModeChangeListener> zoomListeners;
    /**
     * Set by a long press and cleared by every item click, so it is only true until that click
     * runs; enterSelectionMode passes it on to onSelectionModeStarted.
     */
    public boolean longPressed;
    public View.OnClickListener clickListener;
    public final View.OnLongClickListener longClickListener;

    public MediaGridAdapter(final Activity activity) {
        super();
        this.selectedItems = new HashSet<AdapterItem>(0);
        this.executor = Executors.newFixedThreadPool(1);
        this.activity = activity;
        this.items = new LinkedList<AdapterItem>();
        this.columnCount = zoomLevels[zoomIndex];
        this.listeners = new ArrayList<DataChangeListener>(1);
        this.zoomListeners = new ArrayList<ZoomModeChangeListener>();
        this.inflater = LayoutInflater.from(activity);
        // When selectable, a long press enters selection mode and then performClick fires the
        // view's click listener, so the pressed item is toggled in the same gesture; returning
        // false leaves the long press unhandled.
        this.longClickListener = view -> {
            longPressed = true;
            if (!selectable) {
                return false;
            }
            enterSelectionMode();
            view.performClick();
            return true;
        };
        this.itemClickListener = this::onItemClick;
        // Enters selection mode first, then toggles the item, so one tap both starts selection and
        // selects the tapped item.
        this.clickListener = view -> {
            if (!isSelectionMode())
                enterSelectionMode();
            itemClickListener.onClick(view);
        };
    }

    /**
     * Reads the AdapterItem from the view's tag and toggles it through setGroupSelected at its
     * list index. A tapped group with 2 of its 3 items selected reports not selected, so all 3
     * become selected.
     */
    public final void onItemClick(final View view) {
        longPressed = false;
        if (selectable && isSelectionMode() && view.getTag() instanceof AdapterItem) {
            final AdapterItem tag = (AdapterItem) view.getTag();
            setGroupSelected(items.indexOf(tag), !isSelected(tag));
        }
    }

    /**
     * Collects the non-null data of each item in list order, so items without data, such as
     * headers, are left out.
     */
    public List<T> getItems() {
        final List dest = new ArrayList(items.size());
        for (AdapterItem item : items) {
            if (item.getData() == null) {
                continue;
            }
            try {
                dest.add((T) item.getData());
            } catch (ClassCastException ignored) {
            }
        }
        return dest;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Works like getItems but over the selection set, so the result does not follow list order.
     */
    public List<T> getSelectedItems() {
        final List dest = new ArrayList(this.selectedItems.size());
        for (final AdapterItem item : this.selectedItems) {
            if (item.getData() == null) {
                continue;
            }
            try {
                dest.add((T) item.getData());
            } catch (ClassCastException ignored) {
            }
        }
        return dest;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from the item's hashCode, so they are only as stable as AdapterItem's hashCode.
        return this.items.get(position).hashCode();
    }

    @Override
    public final int getItemViewType(int position) {
        // The layout resource id doubles as the view type, and onCreateViewHolder matches it back
        // to an item.
        return this.items.get(position).getLayoutId();
    }

    /**
     * Counts only the leading run of headers; for [Header, Header, Media, Header] it returns 2.
     */
    public int getHeaderCount() {
        int count;
        for (count = 0; count < this.items.size() && this.items.get(count) instanceof HeaderItem; ++count) {
        }
        return count;
    }

    public List<HeaderItem> getHeaders() {
        final List<HeaderItem> list = new ArrayList<HeaderItem>();
        for (int i = 0; i < this.items.size(); ++i) {
            final AdapterItem item = this.items.get(i);
            if (!(item instanceof HeaderItem)) {
                break;
            }
            list.add((HeaderItem) item);
        }
        return list;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    /**
     * True for indexes 0 to 2, that is for every zoom level except the last one, which maps to
     * Year.
     */
    public boolean isCloseZoom() {
        return zoomIndex <= 2;
    }

    /**
     * Returns early while an earlier task is unfinished, so repeated calls do not queue duplicate
     * loads; reload cancels the old task instead.
     */
    public void loadData() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        loadTask = createLoadTask(isLoadingMore());
        loadTask.executeOnExecutor(executor, new Void[0]);
    }

    public boolean isLoadingMore() {
        return false;
    }

    /**
     * Subclasses can override this to supply another task; loadData passes isLoadingMore(), and
     * reload passes false.
     */
    public AsyncTask<Void, Object, List<T>> createLoadTask(boolean reload) {
        return new LoadTask(reload);
    }

    public void cancelLoad() {
        TaskUtils.cancel(loadTask);
    }

    /**
     * Lets the subclass reset its items, then re-applies the current column count, which lays out
     * the grid if items remain or starts a load if the list is empty and nothing is loading.
     */
    @CallSuper
    public void refresh() {
        resetItems();
        updateColumns(columnCount);
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        // Binding is delegated to the item at that position, which receives the adapter as well.
        items.get(position).bindViewHolder(holder, position, this);
    }

    @NonNull
    @Override
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (AdapterItem item : items) {
            if (item.getLayoutId() != viewType) {
                continue;
            }
            return (VH) item.createViewHolder(inflater.inflate(item.getLayoutId(), parent, false), this);
        }
        return (VH) new RecyclerView.ViewHolder(new View(activity.getApplicationContext())) {
        };
    }

    /**
     * Registers only once; later calls do nothing until unregisterBroadcastReceiver clears the
     * field. With the default flags, new-item scans are included and scan-done is not.
     */
    public void registerBroadcastReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new AdapterBroadcastReceiver<>(this);
            final IntentFilter intentFilter = new IntentFilter("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
            if (isNewItemScanEnabled()) {
                intentFilter.addAction("com.renratro.android.home.intent.sync.action.NewItemScanned");
            }
            intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
            if (isScanDoneEnabled()) {
                intentFilter.addAction("com.renratro.android.home.intent.sync.action.ScanDone");
            }
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    public boolean isNewItemScanEnabled() {
        return true;
    }

    public boolean isScanDoneEnabled() {
        return false;
    }

    /**
     * Unlike loadData, this interrupts any unfinished task and always starts a new one; on the
     * one-thread executor the new task waits until the old one returns.
     */
    public void reload() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = createLoadTask(false);
        loadTask.executeOnExecutor(executor, new Void[0]);
    }

    @CallSuper
    public void unregisterBroadcastReceiver() {
        // The field is released, unregistered and set to null so that registerBroadcastReceiver
        // can register again later.
        if (broadcastReceiver != null) {
            broadcastReceiver.release();
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * At the last index the increment is clamped back and nothing changes: 3 becomes 4, clamps to
     * 3, and no event is sent. From 2 it moves to 3, with Year and 3 columns.
     */
    public void zoomIn() {
        zoomIndex++;
        if (zoomIndex > zoomLevels.length - 1) {
            zoomIndex = zoomLevels.length - 1;
        } else {
            changeZoom(UIEventAction.PinchToZoomIn);
        }
    }

    /**
     * At index 0 the decrement clamps back with no event; going from 1 to 0 still fires
     * changeZoom, even though both levels use 1 column and Day.
     */
    public void zoomOut() {
        zoomIndex--;
        if (zoomIndex < 0) {
            zoomIndex = 0;
        } else {
            changeZoom(UIEventAction.PinchToZoomOut);
        }
    }

    /**
     * Tracks the new view mode, lets the subclass reset its items for the new level, applies the
     * column count, and only then tells zoom listeners the new index.
     */
    public final void changeZoom(UIEventAction action) {
        AnalyticsTracker.trackEvent(activity, action, viewModes[zoomIndex], UIEventScreen.Gallery);
        resetItems();
        updateColumns(zoomLevels[zoomIndex]);
        for (ZoomModeChangeListener zoomListener : zoomListeners)
            zoomListener.onZoomChanged(zoomIndex);
    }

    public abstract void resetItems();

    /**
     * With items present the subclass lays out the grid; if the list is empty and nothing is
     * loading, a load starts; if it is empty while loading, only the count is stored.
     */
    public void updateColumns(int columns) {
        columnCount = columns;
        if (getItemCount() > 0) {
            layoutGrid(columnCount);
        } else if (!loading) {
            loadData();
        }
    }

    public abstract void layoutGrid(int columns);

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public abstract String getTitle(int position);

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    /**
     * Leaves selectedItems as they are, since enterSelectionMode clears them on the next entry; it
     * then rebinds all rows.
     */
    public void exitSelectionMode() {
        if (!selectionMode) {
            return;
        }
        selectionMode = false;
        for (DataChangeListener listener : listeners)
            listener.onSelectionModeEnded();
        notifyDataSetChanged();
    }

    /**
     * Inserts at position 0, so the most recently added header comes first; a header that is
     * already present by equals is ignored.
     */
    public void addHeader(HeaderItem headerItem) {
        if (!items.contains(headerItem)) {
            items.add(0, headerItem);
            notifyItemInserted(0);
        }
    }

    public void removeHeader(HeaderItem header) {
        final int position = items.indexOf(header);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addListener(DataChangeListener adapterListener) {
        listeners.add(adapterListener);
    }

    public void addZoomListener(ZoomModeChangeListener listener) {
        this.zoomListeners.add(listener);
    }

    /**
     * Does nothing if the adapter is not selectable or is already in selection mode; clearing on
     * entry drops the selection left from an earlier session.
     */
    public void enterSelectionMode() {
        if (!selectable) {
            return;
        }
        if (!selectionMode) {
            selectedItems.clear();
            selectionMode = true;
            for (DataChangeListener listener : listeners)
                listener.onSelectionModeStarted(longPressed);
            notifyDataSetChanged();
        }
    }

    public void setItemSelected(boolean selected, int position) {
        // Position -1, which indexOf returns for an item not in the list, is ignored; listeners
        // receive the new total selection size and the position.
        if (position == -1) {
            return;
        }
        AdapterItem item = items.get(position);
        if (selected) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
        for (DataChangeListener listener : listeners)
            listener.onSelectionChanged(selectedItems.size(), position);
        notifyItemChanged(position);
    }

    /**
     * The subclass supplies the group's items, which are added or removed in bulk; the reported
     * count is the size of the whole selection set.
     */
    public void setGroupSelected(int groupPosition, boolean select) {
        List<AdapterItem> groupItems = getItemsForGroup(groupPosition);
        if (select) {
            selectedItems.addAll(groupItems);
        } else {
            selectedItems.removeAll(groupItems);
        }
        for (DataChangeListener listener : listeners)
            listener.onSelectionChanged(selectedItems.size(), groupPosition);
        // Assumes the group's items follow its row contiguously; a group at 4 with 3 items rebinds
        // rows 4 to 7, the group row included.
        notifyItemRangeChanged(groupPosition, groupItems.size() + 1);
    }

    public abstract List<AdapterItem> getItemsForGroup(int groupPosition);

    /**
     * A group counts as selected only when every one of its items is selected, so a group with no
     * items reports selected.
     */
    public boolean isSelected(AdapterItem item) {
        if (item instanceof GroupItem) {
            return selectedItems.containsAll(getItemsForGroup(items.indexOf(item)));
        } else {
            return selectedItems.contains(item);
        }
    }

    public void onBeforeLoad() {
    }

    /**
     * Clears the loading flag and reports the given count to the receiver and listeners without
     * touching items.
     */
    public void onLoadComplete(int count) {
        loading = false;
        if (broadcastReceiver != null) {
            broadcastReceiver.onAdapterLoaded();
        }
        for (DataChangeListener adapterListener : listeners)
            adapterListener.onLoadFinished(count);
    }

    /**
     * Runs on the main thread from onPostExecute; headers stay, the removal of the other rows is
     * notified, and the subclass adds the new data. The receiver is told only when data arrived.
     */
    public void onDataLoaded(List<T> itemList) {
        loading = false;
        // An empty result leaves only the headers, and listeners get a count of 0.
        removeNonHeaders(true);
        if (itemList.size() > 0) {
            addItems(itemList);
            if (broadcastReceiver != null) {
                broadcastReceiver.onAdapterLoaded();
            }
        }
        for (DataChangeListener adapterListener : listeners)
            adapterListener.onLoadFinished(itemList.size());
    }

    /**
     * Keeps only the leading headers and drops everything after them, including later headers.
     * With 2 headers in 12 items, size is 10 and rows 2 to 11 are reported removed.
     */
    public void removeNonHeaders(boolean shouldNotify) {
        List<HeaderItem> headers = new ArrayList<HeaderItem>();
        for (int i = 0; i < items.size(); i++) {
            final AdapterItem item = items.get(i);
            if (!(item instanceof HeaderItem)) {
                break;
            }
            headers.add((HeaderItem) item);
        }
        final int size = items.size() - headers.size();
        items.clear();
        items.addAll(headers);
        if (shouldNotify)
            notifyItemRangeRemoved(this.items.size(), size);
    }

    public abstract void addItems(@NonNull List<T> items);

    public abstract void onItemsChanged(List<T> changedItems);

    public abstract void onItemsRemoved(List<T> removedItems);

    public void onRangeDeselected(List<T> rangeItems, long startPosition, UIEventAction eventAction) {
    }

    public void onRangeSelected(List<T> rangeItems, long startPosition, UIEventAction eventAction) {
    }

    @NonNull
    @WorkerThread
    public abstract List<T> loadItems(@NonNull Context context);

    /**
     * doInBackground runs on the executor thread, while onPreExecute and onPostExecute run on the
     * main thread, so the loading flag and items change only there; the application context is
     * held weakly.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class LoadTask extends AsyncTask<Void, Object, List<T>> {
        public final WeakReference<Context> contextRef;
        public final boolean reload;

        public LoadTask(boolean reload) {
            this.contextRef = new WeakReference<>(activity.getApplicationContext());
            this.reload = reload;
        }

        @Override
        public List<T> doInBackground(Void... nothing) {
            return loadItems(contextRef.get());
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        @Override
        public void onPostExecute(@NonNull List<T> itemList) {
            super.onPostExecute(itemList);
            onDataLoaded(itemList);
        }
    }
}
