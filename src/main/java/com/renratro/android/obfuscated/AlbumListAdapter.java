/*
 * Shows albums in a two-column grid. Position 0 is an add-album tile or header, and each later
 * position p shows the album at index p - 1 of a static, name-sorted list that every adapter
 * instance shares. loadAlbums runs a DataLoadTask on a one-thread executor. The task publishes
 * each album once its files are loaded, and each one is merged through onOperationCompleted, the
 * same listener method that handles album edits. The first merge registers a local SyncReceiver,
 * which patches album file lists when sync broadcasts report scanned, updated or deleted items.
 * Tapping an album either opens it or adds the pending media files to it.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AlbumSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.AlbumViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumListAdapter extends ExploreGridAdapter implements AlbumEditor.LifecycleListener {
    public final Logger logger = LoggerFactory.getLogger(AlbumListAdapter.class);

    /**
     * Shared by every adapter instance; notifyOperationCompleted sends each album change to every
     * registered listener. Because it is a HashSet, adding the same listener twice keeps a single
     * entry.
     */
    public static final Set<AlbumEditor.LifecycleListener> listeners = new HashSet();
    /**
     * Static and kept sorted case-insensitively by name, so all instances see the same albums;
     * adapter position p shows albums.get(p - 1) because position 0 is taken by the add tile or
     * header.
     */
    public static List<Album> albums = new ArrayList<>();
    /**
     * Static, so a load started by one adapter stops any adapter from starting another until this
     * task reaches FINISHED.
     */
    public static DataLoadTask dataTask = null;
    public final boolean allowCreate;
    public SyncReceiver syncReceiver;
    public final UIEventScreen screen;
    /**
     * A single thread, so load tasks run one at a time; onDetach shuts it down, and after that
     * loadAlbums no longer starts a task on this adapter.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * True from onPreExecute until the first album is published or the task ends.
     */
    public boolean loading;
    /**
     * Files waiting to be filed into an album; when null or empty, tapping an album opens it
     * instead of adding files.
     */
    public List<MediaFile> mediaFiles;

    public AlbumListAdapter(@NonNull Activity activity, UIEventScreen screen, @NonNull RecyclerView recyclerView, boolean allowCreate, @Nullable List<MediaFile> mediaFiles) {
        super(activity, recyclerView);
        this.allowCreate = allowCreate;
        this.mediaFiles = mediaFiles;
        this.screen = screen;
    }

    public static void addListener(AlbumEditor.LifecycleListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(AlbumEditor.LifecycleListener listener) {
        listeners.remove(listener);
    }

    public static void notifyOperationCompleted(Album.Operation operation, Album album) {
        for (AlbumEditor.LifecycleListener listener : listeners) {
            listener.onOperationCompleted(operation, album);
        }
    }

    /**
     * mediaFiles picks the mode. With nothing to add, it tracks the AlbumInfo view, stores the
     * album statically in AlbumViewActivity and opens it. Otherwise it tracks AddToAlbum, tells an
     * AlbumSelectionActivity host which album was chosen and adds all mediaFiles to the album
     * under the AlbumFilesAdded action.
     */
    public final void onAlbumClicked(Album album) {
        if (mediaFiles == null || mediaFiles.isEmpty()) {
            Analytics.trackView(activity, UIView.AlbumInfo.toString(), screen, new HashMap<String, String>(), false);
            AlbumViewActivity.setAlbum(album);
            activity.startActivity(new Intent(activity, AlbumViewActivity.class));
        } else {
            Analytics.trackView(activity, UIView.AddToAlbum.toString(), screen, new HashMap<String, String>(), false);
            if (activity instanceof AlbumSelectionActivity) {
                ((AlbumSelectionActivity) activity).onAlbumSelected(album);
            }
            new AlbumEditor(activity, screen).addMediaFiles(album, mediaFiles, UIEventAction.AlbumFilesAdded);
        }
    }

    @Override
    public boolean isEmptyStateShown() {
        // Only screens that allow creating albums show the empty state, and only while the shared
        // list holds no albums.
        return allowCreate && albums.isEmpty();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The receiver is created only by the first add or update, so it can still be null here.
        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(syncReceiver);
        }
        // A task already running still finishes, but loadAlbums starts no new one on this adapter
        // after this.
        executor.shutdown();
    }

    @Override
    public int getItemCount() {
        // One extra slot for position 0 ahead of the albums; with three albums this returns 4.
        return albums.size() + 1;
    }

    /**
     * Hook a subclass can override to supply its own task; loadAlbums calls it for each new load.
     */
    public DataLoadTask createDataTask() {
        return new DataLoadTask();
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAlbums() {
        // A new load starts only when no task exists or the last one finished; a pending or
        // running task turns this call into a logged no-op.
        if (dataTask == null || dataTask.getStatus() == AsyncTask.Status.FINISHED) {
            dataTask = createDataTask();
            if (!executor.isTerminated() && !executor.isShutdown()) {
                dataTask.executeOnExecutor(executor);
            }
        } else {
            logger.debug("Can't call sGetDataAsyncTask. It's still hasn't finished or FirstAlbumSyncDone is not done");
        }
    }

    public final void openCreateAlbum() {
        Analytics.trackView(activity, UIView.CreateNewAlbum.toString(), screen,
            new HashMap<String, String>(), false);
        new CreateAlbumDialog(activity, UIView.CreateNewAlbum, screen, mediaFiles, null).show();
    }

    /**
     * Listens on the local broadcast bus for newly scanned, updated and deleted sync items so the
     * albums' file lists follow sync changes; onDetach unregisters it.
     */
    public final void registerSyncReceiver() {
        syncReceiver = new SyncReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.NewItemScanned");
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
        LocalBroadcastManager.getInstance(activity).registerReceiver(syncReceiver, intentFilter);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The base class binds a header holder; this adds the handler so its empty-layout button
        // opens the create dialog.
        if (holder instanceof HeaderViewHolder) {
            super.onBindViewHolder(holder, position);
            holder.itemView.findViewById(R.id.album_empty_layout_button).setOnClickListener(v -> openCreateAlbum());
            return;
        }

        AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
        // Every album cell gets the grid item width, side and bottom margins and a square
        // thumbnail area; an album with loaded files later switches the thumbnail area to wrap
        // content.
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = itemWidth;
        lp.setMargins(itemMargin, 0, itemMargin, itemMargin);
        albumViewHolder.itemView.setLayoutParams(lp);
        albumViewHolder.thumbnailContainer.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth));

        // Position 0, when it is not a header, is the add-album tile: no count, an add icon, a
        // gray square, and a tap opens the create dialog.
        if (position == 0) {
            albumViewHolder.countView.setVisibility(View.GONE);
            albumViewHolder.addIcon.setVisibility(View.VISIBLE);
            albumViewHolder.addIcon.setImageResource(com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_album_add);
            albumViewHolder.title.setText(R.string.albums_add_title);
            ExploreItem.setDelayedOnclickListener(albumViewHolder.itemView, this::openCreateAlbum);
            albumViewHolder.thumbnailContainer.setBackgroundColor(activity.getColor(com.renratro.android.mediabackup.vault.sprint.R.color.light_gray_background_color));
            return;
        }

        int albumPosition = position - 1;

        // Leaves the cell as it is when the position lies past the end of the shared list.
        if (albumPosition >= albums.size()) {
            return;
        }

        final Album album = albums.get(albumPosition);
        List<MediaFile> files = album.getMediaFiles();
        int numItems = files.size();

        albumViewHolder.addIcon.setVisibility(View.GONE);
        albumViewHolder.countView.setVisibility(View.VISIBLE);
        // The plural string is used only above one, so 0 and 1 both take the singular; when no
        // files are loaded, this text is replaced below.
        albumViewHolder.countView.setText(activity.getString(numItems > 1 ? R.string.number_items : R.string.number_item, numItems));
        albumViewHolder.title.setText(album.name);

        // With no loaded files, the count falls back to the number of file ids, so an album with 5
        // ids reads 5 items. Such an album is tappable only as an add target, never to open it.
        if (files.isEmpty()) {
            numItems = album.fileIds.size();
            if (mediaFiles == null || mediaFiles.isEmpty()) {
                albumViewHolder.itemView.setOnClickListener(null);
            } else {
                ExploreItem.setDelayedOnclickListener(albumViewHolder.itemView, () -> onAlbumClicked(album));
            }
            albumViewHolder.countView.setText(activity.getString(numItems > 1 ? R.string.number_items : R.string.number_item, numItems));
        } else {
            // With files, the thumbnail area wraps content and the album is tappable in either
            // mode. The cover is the first file after MediaFileUtils.sort, and it is also stored
            // as the cell's tag.
            albumViewHolder.thumbnailContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ExploreItem.setDelayedOnclickListener(albumViewHolder.itemView, () -> onAlbumClicked(album));
            MediaFileUtils.sort(files);
            MediaFile cover = files.get(0);
            ThumbnailLoader.load(cover, albumViewHolder.thumbnailContainer);
            albumViewHolder.itemView.setTag(cover);
        }
        ItemPresenter.bind(albumViewHolder.itemView, albumViewHolder.getAdapterPosition());
    }

    @Override
    @LayoutRes
    public int getEmptyLayoutId() {
        return com.renratro.android.mediabackup.vault.sprint.R.layout.album_empty_layout;
    }

    @Override
    public void onOperationCompleted(Album.Operation operation, Album album) {
        logger.debug("onOperationCompleted: " + operation + " album: " + album);
        switch (operation) {
            case Delete:
                // Matches by id and removes only the first match, saves the new count and reports
                // removal at i + 1; an album not in the list changes nothing.
                for (int i = 0, count = albums.size(); i < count; i++) {
                    if (albums.get(i).id == album.id) {
                        albums.remove(i);
                        UISetting.AlbumCount.setValue(activity, albums.size());
                        notifyItemRemoved(i + 1);
                        break;
                    }
                }
                break;
            default: //add or update
                boolean isEditing = false;
                // An id already in the list means an update: the new object replaces the old one
                // at the same index before any re-sort.
                for (int i = 0, count = albums.size(); i < count; i++) {
                    final Album existing = albums.get(i);
                    if (album.id == existing.id) {
                        isEditing = true;
                        albums.set(i, album);
                        // If the name is unchanged, the sort order cannot change, so a redraw in
                        // place is enough. For example, with [a, b, c], renaming a to d gives [b,
                        // c, d], so the item moves from position 1 to 3 and is redrawn there.
                        if (album.name.equals(existing.name)) {
                            notifyItemChanged(i + 1);
                        } else {
                            // After re-sorting, finds the album's new index j and reports a move
                            // from i + 1 to j + 1, then a change at j + 1, so the moved cell is
                            // also rebound with the new name.
                            Collections.sort(albums, (lhs, rhs) -> lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase()));
                            for (int j = 0, countj = albums.size(); j < countj; j++) {
                                if (album.id == albums.get(j).id) {
                                    notifyItemMoved(i + 1, j + 1);
                                    notifyItemChanged(j + 1);
                                }
                            }
                        }
                        break;
                    }
                }
                // A new id is appended, the count saved and the list re-sorted, and the insert is
                // reported at the album's sorted index plus one; adding b to [a, c] reports an
                // insert at position 2.
                if (!isEditing) {
                    albums.add(album);
                    UISetting.AlbumCount.setValue(activity, albums.size());
                    Collections.sort(albums, (lhs, rhs) -> lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase()));
                    for (int i = 0, count = albums.size(); i < count; i++) {
                        if (album.id == albums.get(i).id) {
                            notifyItemInserted(i + 1);
                            break;
                        }
                    }
                }
                // The first add or update on an adapter registers the sync receiver and calls
                // refresh; later ones skip this because the field is then set.
                if (syncReceiver == null) {
                    registerSyncReceiver();
                    refresh();
                }
                break;
        }
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    public class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A boolean list flag chooses between a parcelable list and a single parcelable. A
            // ClassCastException leaves mediaFiles null or empty, and the broadcast is then
            // ignored.
            List<MediaFile> mediaFiles = null;
            try {
                if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
                    mediaFiles = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                } else {
                    mediaFiles = new ArrayList<>(1);
                    mediaFiles.add((MediaFile) intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem"));
                }
            } catch (ClassCastException e) {
            }
            if (mediaFiles != null && !mediaFiles.isEmpty()) {
                AlbumEditor albumEditor = new AlbumEditor(context, null, false);
                // For each album whose fileIds holds a file's server id, the file is swapped in
                // (removed by local id, then added) and a cache resolve starts for files not on
                // the device. Only a newly recorded local id marks the album dirty, which saves it
                // on a new thread and rebinds its cell.
                if ("com.renratro.android.home.intent.sync.action.NewItemScanned".equals(intent.getAction())) {
                    for (int i = 0; i < albums.size(); i++) {
                        boolean dirty = false;
                        final Album album = albums.get(i);
                        for (final MediaFile mediaFile : mediaFiles) {
                            if (mediaFile.fileId != null && album.fileIds.contains(mediaFile.fileId)) {
                                if (!mediaFile.isOnDevice()) {
                                    new Thread(() -> CacheFileResolver.resolve(context, mediaFile)).start();
                                }
                                album.removeMediaFile(mediaFile.id);
                                album.addMediaFile(mediaFile);
                                if (!album.fileLocalIds.contains(mediaFile.id)) {
                                    album.fileLocalIds.add(mediaFile.id);
                                    dirty = true;
                                }
                            }
                        }
                        if (dirty) {
                            new Thread(() -> AlbumRepository.getInstance().saveAlbum(album)).start();
                            notifyItemChanged(i + 1);
                        }
                    }
                } else if ("com.renratro.android.home.intent.sync.action.SyncItemDeleted".equals(intent.getAction())) {
                    for (int i = 0; i < albums.size(); i++) {
                        final Album album = albums.get(i);
                        final List<MediaFile> toRemove = new ArrayList<>(mediaFiles.size());
                        for (final MediaFile mediaFile : mediaFiles) {
                            if (album.fileLocalIds.contains(mediaFile.id)) {
                                logger.debug("media file [" + mediaFile.id + "/" + mediaFile.fileId + "] is trashed. Removing from album");
                                toRemove.add(mediaFile);
                            }
                        }
                        if (!toRemove.isEmpty()) {
                            albumEditor.removeMediaFiles(album, toRemove, null);
                        }
                    }
                } else if ("com.renratro.android.home.intent.sync.action.SyncItemUpdated".equals(intent.getAction())) {
                    for (int i = 0; i < albums.size(); i++) {
                        boolean dirty = false;
                        final Album album = albums.get(i);
                        final List<MediaFile> toUpdate = new ArrayList<>(mediaFiles.size());
                        for (final MediaFile mediaFile : mediaFiles) {
                            if (album.fileLocalIds.contains(mediaFile.id)) {
                                album.removeMediaFile(mediaFile.id);
                                album.addMediaFile(mediaFile);
                                if (mediaFile.fileId != null && !album.fileIds.contains(mediaFile.fileId) && album.fileAddLocalIds.contains(mediaFile.id)) {
                                    logger.debug("Updated media file now has fileId [" + mediaFile.fileId + "] and can now be added so server album");
                                    toUpdate.add(mediaFile);
                                }
                                dirty = true;
                            }
                        }
                        if (dirty) {
                            if (!toUpdate.isEmpty()) {
                                albumEditor.addMediaFiles(album, toUpdate, null);
                            } else {
                                notifyItemChanged(i + 1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads albums off the main thread and publishes them one at a time, so each album appears as
     * soon as its files are loaded; the result is always null.
     */
    @SuppressLint("StaticFieldLeak")
    public class DataLoadTask extends AsyncTask<Void, Album, List<Album>> {

        @Override
        public List<Album> doInBackground(Void... voids) {
            // Until the first album sync is done, the task returns at once and publishes nothing.
            if (!(boolean) UISetting.FirstAlbumSyncDone.getValue(activity)) {
                logger.debug("Can't load displayble albums yet: FirstAlbumSyncDone = false");
                return null;
            }
            final List<Album> dataAlbums = AlbumRepository.getInstance().getAlbums();
            Collections.sort(dataAlbums, (lhs, rhs) -> lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase()));
            // Calls refresh from the worker thread, only on screens that cannot create albums,
            // only when there are albums, and while itemWidth is still 0.
            if (!dataAlbums.isEmpty() && !allowCreate && itemWidth == 0) {
                refresh();
            }
            // Each album's files are loaded before it is published, so onProgressUpdate merges a
            // complete album as an Update, which inserts it or replaces it by id.
            for (final Album album : dataAlbums) {
                AlbumRepository.getInstance().loadMediaFiles(album);
                publishProgress(album);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            loading = true;
        }

        @Override
        public void onProgressUpdate(Album... values) {
            super.onProgressUpdate(values);
            // The first published album clears loading, so isLoading turns false before the whole
            // load finishes.
            if (values != null && values.length != 0) {
                loading = false;
                onOperationCompleted(Album.Operation.Update, values[0]);
            }
        }

        @Override
        @CallSuper
        public void onPostExecute(List<Album> dataAlbums) {
            // Also reached when nothing was published, for example before the first album sync, so
            // loading does not stay true.
            loading = false;
        }
    }
}
