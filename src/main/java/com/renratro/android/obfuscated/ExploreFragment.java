/*
 * Shows an Explore screen with a list of server tags on top and a bottom list that switches
 * between a device-folder grid and an album list by tab. Data lives in the shared
 * ExploreRepository: ExploreLoadTask loads it on the repository's executor, then a plain thread
 * refreshes ExploreCache. The repository reports changes through the Observer update and two
 * listeners, all of which redraw the views. A local broadcast resets the cache and restarts the
 * refresh. onDestroyView undoes what onCreateView registers, so the two must stay paired.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.service.AlbumSyncService;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.mediabackup.vault.ui.views.ExploreTabLayout;
import com.renratro.android.mediabackup.vault.ui.views.ExploreTabLayout.ExploreTab;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes the repository so update can redraw the lists whenever it notifies.
 */
public class ExploreFragment extends Fragment implements Observer {
    private static final String EXPLORE_CATEGORY = "exploreCategory";

    /**
     * Shown and hidden opposite to bottomRecyclerView by setLoadingVisible.
     */
    public View bottomLoadingView;

    public RecyclerView bottomRecyclerView;

    /**
     * Created anew for each view; onTabSelected reads its loading flag to decide whether the
     * folder tab still shows the spinner.
     */
    public ExploreLoadTask loadTask;

    /**
     * Survives view recreation on the same fragment, which is what sends a second onCreateView
     * into the else branch below.
     */
    public ExploreRepository exploreModel;

    public ExploreTabLayout tabLayout;

    public ExploreTagAdapter topAdapter;

    public ExploreGridAdapter bottomAdapter;

    public AlbumListAdapter albumAdapter;

    public Animation fadeInAnimation;

    /**
     * Set through setSelection before loading ends; applySelection reads it and onPostExecute
     * clears it.
     */
    public String selectedTag;

    public String selectedSubTag;

    /**
     * Latest refresh thread; interrupted on cache reset and in onDestroyView.
     */
    public Thread loadThread;

    public BroadcastReceiver cacheResetReceiver;

    /**
     * The returned logger is discarded.
     */
    public ExploreFragment() {
        LoggerFactory.getLogger(ExploreFragment.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bottomRecyclerView.getAdapter() != null) {
            ((ExploreGridAdapter)bottomRecyclerView.getAdapter()).refreshContent();
        }
    }

    /**
     * Order matters: the views must be found before the adapters are built, and exploreModel must
     * be set before the listeners are attached.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        bottomLoadingView = rootView.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_bottom_loading);
        bottomRecyclerView = rootView.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_bottom_recycler_view);
        tabLayout = rootView.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_tab_layout);

        topAdapter = new ExploreTagAdapter(rootView.getContext(), rootView.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_top_recycler_view));

        bottomAdapter = new ExploreGridAdapter(Objects.requireNonNull(getActivity()), bottomRecyclerView);
        // Overrides the album load task so album progress and completion also drive this
        // fragment's spinner and tab state.
        albumAdapter = new AlbumListAdapter(Objects.requireNonNull(getActivity()), UIEventScreen.ExploreCategory, bottomRecyclerView, true, null) {
            @SuppressLint("StaticFieldLeak")
            @Override
            public DataLoadTask createDataTask() {
                return new DataLoadTask() {
                    @Override
                    public void onProgressUpdate(Album... values) {
                        super.onProgressUpdate(values);
                        // Hides the spinner as soon as the first non-empty batch of albums
                        // arrives while Albums is showing, without waiting for the whole load.
                        if (values != null && values.length != 0 && tabLayout.getCurrentExploreTab() == ExploreTab.Albums) {
                            setLoadingVisible(false);
                        }
                    }

                    @Override
                    public void onPostExecute(List<Album> albumList) {
                        // Once the fragment's view is gone the finished list is dropped, so
                        // nothing is touched after onDestroyView.
                        if (ExploreFragment.this.getView() == null) {
                            return;
                        }

                        super.onPostExecute(albumList);

                        // Re-running the tab selection recomputes loading and empty state now that
                        // the album load has ended.
                        if (tabLayout.getCurrentExploreTab() == ExploreTab.Albums) {
                            onTabSelected(ExploreTab.Albums);
                        }
                    }
                };
            }
        };

        fadeInAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.tab_fragment_fade_in);
        // Nested scrolling is turned off for the bottom list.
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(bottomRecyclerView, false);

        // The spinner starts visible and stays so until a load path or tab selection hides it.
        setLoadingVisible(true);

        loadTask = new ExploreLoadTask(getActivity());

        // load data
        if (exploreModel == null) {
            // First view of this fragment: if the data is already loaded it is shown at once and
            // no task runs, so loadTask.loading stays false. If another fetch is running, nothing
            // starts and the observer or listeners deliver the result. Otherwise the task runs.
            exploreModel = ExploreRepository.getInstance();
            exploreModel.init(Objects.requireNonNull(getActivity()));
            if (exploreModel.isLoaded()) {
                refreshData();
            } else if (!exploreModel.isFetching()) {
                loadTask.executeOnExecutor(exploreModel.getExecutor());
            }
        } else {
            // A recreated view skips loading and reruns the post-load steps directly on the main
            // thread: analytics, refresh, a new cache thread and any pending selection.
            loadTask.onPostExecute(null);
        }

        // observe data updates; onDestroyView clears these for every view
        exploreModel.setSnapshotListener((reportEmpty) -> showEmptyState(reportEmpty));
        exploreModel.setLoadListener((reportEmpty) -> showEmptyState(reportEmpty));
        exploreModel.addObserver(this);

        tabLayout.setExploreTabClickListener((tab) -> onTabSelected(tab));

        // A cache reset clears the repository, stops the previous refresh thread and starts a new
        // one. showEmptyState(true) then reports what is empty and redraws.
        cacheResetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!"com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset".equals(intent.getAction())) {
                    return;
                }

                exploreModel.reset();
                if (loadThread != null) {
                    loadThread.interrupt();
                }
                startLoadThread();
                showEmptyState(true);
            }
        };

        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()))
                .registerReceiver(cacheResetReceiver, new IntentFilter("com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset"));

        // Album sync and album loading only start with the album feature on, though onDestroyView
        // releases and unregisters the album adapter either way.
        if (FeatureFlags.isEnabled(Objects.requireNonNull(getActivity()), R.bool.feature_album)) {
            AlbumSyncService.start(Objects.requireNonNull(getActivity()));
            AlbumListAdapter.addListener(albumAdapter);
            albumAdapter.loadAlbums();
        }

        return rootView;
    }

    /**
     * Clears the listeners and observer set in onCreateView so the shared repository no longer
     * calls into this destroyed view. The activity must still be present to unregister the
     * receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        exploreModel.setSnapshotListener(null);
        exploreModel.setLoadListener(null);
        exploreModel.deleteObserver(this);

        topAdapter.release();
        bottomAdapter.release();

        albumAdapter.release();
        AlbumListAdapter.removeListener(albumAdapter);

        if (loadThread != null) {
            loadThread.interrupt();
        }

        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(cacheResetReceiver);
    }

    public void setSelection(String tag, String subTag) {
        selectedTag = tag;
        selectedSubTag = subTag;
    }

    /**
     * Repository notifications that arrive after the view is destroyed are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getView() == null) {
            return;
        }

        refreshData();
    }

    /**
     * Exactly one of the spinner and the list is visible at a time.
     */
    public final void setLoadingVisible(boolean visible) {
        bottomLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomRecyclerView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Tags are always updated, but the bottom list is only replaced while the device-folder tab is
     * active, so an album list on screen is left alone.
     */
    public final void refreshData() {
        ExploreRepository.ExploreSnapshot snapshot = exploreModel.getSnapshot();

        topAdapter.setItems(snapshot.serverTags);

        if (tabLayout.getCurrentExploreTab() == ExploreTab.DeviceFolders) {
            setLoadingVisible(false);
            updateBottomAdapter();
        }
    }

    /**
     * Sets the new root on every call, but swaps the adapter, and refreshes it, only when a
     * different adapter is attached.
     */
    public final void updateBottomAdapter() {
        bottomAdapter.setRootItem(exploreModel.getSnapshot().deviceRoot);

        RecyclerView.Adapter adapter = bottomRecyclerView.getAdapter();
        if (adapter != bottomAdapter) {
            bottomRecyclerView.setAdapter(bottomAdapter);
            bottomAdapter.refreshContent();
        }
    }

    /**
     * An adapter is refreshed only while it shows its empty state. MainActivity is told content is
     * shown exactly when the active adapter is not empty.
     */
    public final void updateActiveAdapter() {
        if (tabLayout.getCurrentExploreTab() == ExploreTab.Albums) {
            if (albumAdapter.isEmptyStateShown()) {
                albumAdapter.refreshContent();
            }

            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setContentShown(!albumAdapter.isEmptyStateShown());
            }
        } else {
            if (bottomAdapter.isEmptyStateShown()) {
                bottomAdapter.refreshContent();
            }
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setContentShown(!bottomAdapter.isEmptyStateShown());
            }
        }
    }

    /**
     * Attaches the adapter for the tab, updates the empty state and spinner, and fades the list in
     * only when nothing is still loading.
     */
    public final void onTabSelected(ExploreTab tab) {
        boolean loading = false;
        if (tab == ExploreTab.DeviceFolders) {
            // If the data is not loaded and the task is still running, show the loading icon
            loading = !exploreModel.isLoaded() && loadTask.loading;
            updateBottomAdapter();
        } else {
            // For albums the spinner follows the album adapter's own loading state.
            loading = albumAdapter.isLoading();
            RecyclerView.Adapter adapter = bottomRecyclerView.getAdapter();
            if (adapter != albumAdapter) {
                bottomRecyclerView.setAdapter(albumAdapter);
                albumAdapter.refreshContent();
            }
        }

        updateActiveAdapter();
        setLoadingVisible(loading);

        if (!loading) {
            bottomRecyclerView.startAnimation(fadeInAnimation);
        }
    }

    /**
     * The activity is looked up when the thread runs, not when it is created; if the fragment has
     * been detached by then, the thread does nothing.
     */
    public final Thread newCacheThread() {
        return new Thread(() -> {
            Context context = getActivity();
            if (context != null)
                ExploreCache.refresh(context);
        });
    }

    public final void startLoadThread() {
        loadThread = newCacheThread();
        loadThread.start();
    }

    /**
     * Does nothing without an activity. With reportEmpty false it only updates the active adapter.
     * With true it reports which side is empty and redraws. For example, device folders present
     * and no server tags report ExploreNoServerTagsAvailable.
     */
    public final void showEmptyState(boolean reportEmpty) {
        if (getActivity() == null) {
            return;
        }

        updateActiveAdapter();

        if (!reportEmpty) {
            return;
        }

        if (!exploreModel.getSnapshot().deviceRoot.hasSubItems() && exploreModel.getSnapshot().serverTags.isEmpty()) {
            Analytics.trackScreen(Objects.requireNonNull(getActivity()), UIEventScreen.ExploreNoCategoriesAvailable);
        } else if (!exploreModel.getSnapshot().deviceRoot.hasSubItems()) {
            Analytics.trackScreen(Objects.requireNonNull(getActivity()), UIEventScreen.ExploreNoDeviceTagsAvailable);
        } else if (exploreModel.getSnapshot().serverTags.isEmpty()) {
            Analytics.trackScreen(Objects.requireNonNull(getActivity()), UIEventScreen.ExploreNoServerTagsAvailable);
        }

        refreshData();
    }

    /**
     * Inner class reading exploreModel and the selection fields of this fragment; the context is
     * held weakly so the task does not keep it alive.
     */
    @SuppressLint("StaticFieldLeak")
    public class ExploreLoadTask extends AsyncTask<Void, Void, Void> {
        public final WeakReference<Context> contextRef;

        /**
         * True only between onPreExecute and onPostExecute; also false when onPostExecute is
         * called directly without running the task.
         */
        public boolean loading;

        public ExploreLoadTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            loading = true;
        }

        /**
         * Runs on the repository's executor; a collected context skips the load.
         */
        @Override
        public Void doInBackground(Void... voids) {
            Context context = contextRef.get();

            if (context != null)
                ExploreCache.load(context);

            return null;
        }

        /**
         * Also called directly from onCreateView with null. An empty-state event is sent first,
         * and when any data exists a category event follows. Then the views are redrawn, the cache
         * refresh thread starts and the pending selection is applied.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            loading = false;

            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            ExploreRepository.ExploreSnapshot snapshot = exploreModel.getSnapshot();

            if (!snapshot.deviceRoot.hasSubItems() && snapshot.serverTags.isEmpty()) {
                Analytics.trackScreen(context, UIEventScreen.ExploreNoCategoriesAvailable);
            } else if (!snapshot.deviceRoot.hasSubItems()) {
                Analytics.trackScreen(context, UIEventScreen.ExploreNoDeviceTagsAvailable);
            } else if (snapshot.serverTags.isEmpty()) {
                Analytics.trackScreen(context, UIEventScreen.ExploreNoServerTagsAvailable);
            }

            // The event carries one JSON value, {"exploreCategory": [...]}, listing server tag
            // names first and then device group names.
            if (snapshot.deviceRoot.hasSubItems() || !snapshot.serverTags.isEmpty()) {
                Map<String, String> data = new HashMap<>(1);
                JsonArray tagArray = new JsonArray();
                for (ExploreItem exploreItem : snapshot.serverTags) {
                    tagArray.add(exploreItem.tagName);
                }

                for (ExploreItem exploreItem : snapshot.deviceRoot.groups) {
                    tagArray.add(exploreItem.tagName);
                }

                JsonObject jsonObject = new JsonObject();
                jsonObject.add(EXPLORE_CATEGORY, tagArray);

                data.put("advancedProperties", jsonObject.toString());
                data.put("source", "Explore");

                Analytics.trackScreenWithProperties(context, UIEventScreen.ExploreCategory, data);
            }

            refreshData();

            startLoadThread();

            applySelection(context);
            // A selection is opened once, not again when the view is recreated.
            setSelection(null, null);
        }

        /**
         * When the tag is the repository's root tag and a sub-tag is given, only device groups are
         * searched, and nothing opens if none matches. Otherwise, including the root tag without a
         * sub-tag, server tags are searched by name. With a sub-tag and sub-items, the matching
         * group opens, or the tag itself if no group matches. Without them, the tag opens.
         */
        public final void applySelection(Context context) {
            if (selectedTag != null && !selectedTag.isEmpty()) {
                if (selectedTag.equals(exploreModel.getRootTag()) && selectedSubTag != null) {
                    for (ExploreItem exploreItem : exploreModel.getSnapshot().deviceRoot.groups) {
                        if (exploreItem.tagName.equals(selectedSubTag)) {
                            AppHelper.openExploreItem(context, exploreItem);
                            return;
                        }
                    }
                } else {
                    for (ExploreItem exploreItem : exploreModel.getSnapshot().serverTags) {
                        if (exploreItem.tagName.equals(selectedTag)) {
                            if (selectedSubTag != null && exploreItem.hasSubItems()) {
                                boolean wasOpened = false;
                                for (ExploreItem groupItem : exploreItem.groups) {
                                    if (groupItem.tagName.equals(selectedSubTag)) {
                                        AppHelper.openExploreItem(context, groupItem);
                                        wasOpened = true;
                                        break;
                                    }
                                }
                                if (!wasOpened) {
                                    AppHelper.openExploreItem(context, exploreItem);
                                    return;
                                }
                            } else {
                                AppHelper.openExploreItem(context, exploreItem);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches to the albums tab only when one was requested and it is not already showing, and
     * clears the request in every case. It then restarts album sync and a cache refresh thread.
     * Passing false updates the active adapter without analytics or a redraw.
     */
    public void onSyncFinished() {
        if (tabLayout != null
                && (tabLayout.getCurrentExploreTab() != ExploreTab.Albums)
                && NetworkStatusNotifier.getInstance().isAlbumsTabRequested()) {
            tabLayout.selectTab(ExploreTab.Albums);
        }
        NetworkStatusNotifier.getInstance().setAlbumsTabRequested(false);

        if (getActivity() != null) {
            AlbumSyncService.start(getActivity());
        }

        startLoadThread();

        showEmptyState(false);
    }
}
