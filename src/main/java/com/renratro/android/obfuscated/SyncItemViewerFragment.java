/*
 * Shows one media file as a page of a swipe viewer: a background LoadMediaTask finds a local,
 * cached or downloaded copy, and onPostExecute draws it in a ZoomableImageView, arms the play
 * watermark for videos and live photos, or prepares a motion photo's embedded clip on a
 * SurfaceView. onCreateView starts a preview task after the first layout pass; onPageSelected and
 * play taps go through loadMedia, which starts a playing task only while loadStarted is false.
 * Fragment and task share the destroyed, pageSelected, playPending and loadStarted flags.
 * updateRecentIds keeps recently viewed ids in UISetting and deletes cached files that fall off
 * the list.
 */
package com.renratro.android.obfuscated;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.koushikdutta.ion.Ion;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.ZoomableImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncItemViewerFragment extends Fragment implements TapListener {

    /**
     * One pool of three threads is shared by every fragment instance, so at most three load tasks
     * run at once across all pages.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(3);
    public final Logger logger = LoggerFactory.getLogger(SyncItemViewerFragment.class);
    public View decorView;
    public MediaFile mediaFile;
    public ZoomableImageView imageView;
    public AsyncTask loadTask;
    public View loadingView;
    /**
     * Set in onDestroyView; the task reports it through isActivityDestroyed.
     */
    public boolean destroyed;
    /**
     * Set by the host through setPosition and compared with the activity's current position in
     * onPostExecute, so only the shown page reports back or plays.
     */
    public int position;
    public boolean visible;
    /**
     * Stored by onPageSelected and handed back to the activity's onPageLoaded.
     */
    public int pageIndex;
    public boolean pageSelected;
    /**
     * Set by playExternal when the file still has to be fetched; onPostExecute clears it and plays
     * once a playing task finishes on the shown page.
     */
    public boolean playPending;
    /**
     * Gate for loadMedia: while it is true, page selection and play requests start no new playing
     * task.
     */
    public boolean loadStarted;
    /**
     * Created only for motion photos, in initMotionPlayer.
     */
    public MediaPlayer motionPlayer;
    public SurfaceView surfaceView;
    public Button playMotionButton;
    public boolean motionPhotoEnabled;
    /**
     * Read once per fresh creation; the first prepared clip clears it, so only that clip plays by
     * itself.
     */
    public boolean autoPlayMotion;

    /**
     * The static accessors let the inner task and the anonymous listeners reach fields and
     * methods; the setters return the value they store.
     */
    public static AsyncTask setLoadTask(SyncItemViewerFragment fragment, AsyncTask task) {
        return fragment.loadTask = task;
    }

    public static boolean isVisible(SyncItemViewerFragment fragment) {
        return fragment.visible;
    }

    public static int getPosition(SyncItemViewerFragment fragment) {
        return fragment.position;
    }

    public static int getPageIndex(SyncItemViewerFragment fragment) {
        return fragment.pageIndex;
    }

    public static boolean setLoadStarted(SyncItemViewerFragment fragment, boolean loadStarted) {
        return fragment.loadStarted = loadStarted;
    }

    public static void hideSystemUi(SyncItemViewerFragment fragment) {
        fragment.hideSystemUi();
    }

    public static void showSystemUi(SyncItemViewerFragment fragment) {
        fragment.showSystemUi();
    }

    public static SurfaceView getSurfaceView(SyncItemViewerFragment fragment) {
        return fragment.surfaceView;
    }

    public static boolean setPlayPending(SyncItemViewerFragment fragment, boolean playPending) {
        return fragment.playPending = playPending;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static boolean isDestroyed(SyncItemViewerFragment fragment) {
        return fragment.destroyed;
    }

    public static boolean isPageSelected(SyncItemViewerFragment fragment) {
        return fragment.pageSelected;
    }

    public static boolean isPlayPending(SyncItemViewerFragment fragment) {
        return fragment.playPending;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Cached here for showSystemUi, hideSystemUi and onSingleTap; requireNonNull throws if the
        // fragment has no activity.
        decorView = Objects.requireNonNull(getActivity()).getWindow().getDecorView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation needs both recomputed, because the play button's bottom margin and the
        // surface's height both depend on orientation.
        updatePlayButtonMargin(newConfig);
        updateMotionLayout(newConfig);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The key matches the one newInstance writes; a fragment created without those arguments
        // throws here.
        mediaFile = Objects.requireNonNull(getArguments())
                .getParcelable("com.renratro.android.mediabackup.vault.fragment.extra.MediaFile");
        motionPhotoEnabled = FeatureFlags.isEnabled(Objects.requireNonNull(getContext()), R.bool.feature_motion_photo);
        // Only a fresh creation reads the auto-play flag. A fragment restored from a saved bundle
        // keeps autoPlayMotion false, so a recreated page does not start the clip again by itself.
        if (motionPhotoEnabled && bundle == null) {
            autoPlayMotion = FeatureFlags.isEnabled(Objects.requireNonNull(getContext()), R.bool.feature_motion_photo_auto_play);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewerView = inflater.inflate(R.layout.fragment_sync_item_viewer, container, false);
        playMotionButton = viewerView.findViewById(com.renratro.android.mediabackup.vault.R.id.playMotionPhotoBtn);
        // Stays hidden until the motion player has prepared its clip without auto-play.
        playMotionButton.setVisibility(View.GONE);
        // Must follow the lookup of playMotionButton, whose layout params initMotionPlayer
        // changes; it does nothing for files not yet marked as motion photos.
        initMotionPlayer(viewerView);
        this.imageView = viewerView.findViewById(com.renratro.android.mediabackup.vault.R.id.sync_item_viewer_full_view);
        this.imageView.setSingleTapListener(this);
        loadingView = viewerView.findViewById(com.renratro.android.mediabackup.vault.R.id.sync_item_viewer_loading);
        View viewer = viewerView.findViewById(com.renratro.android.mediabackup.vault.R.id.sync_item_viewer);
        // The first load waits for the viewer's first global layout and removes the listener so it
        // runs once. It then starts a preview task (playOnLoad false) unless the fragment has lost
        // its context.
        viewer.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                viewer
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                if (SyncItemViewerFragment.this.getContext() != null) {
                                    setLoadTask(SyncItemViewerFragment.this,
                                            (new LoadMediaTask(false, getContext())).executeOnExecutor(getExecutor()));
                                }
                            }
                        }
                );
        return viewerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is set before the task is cancelled, so the task's isActivityDestroyed already
        // sees it.
        destroyed = true;
        TaskUtils.cancel(loadTask);
        releaseMotionPlayer();
    }

    public static Logger getLogger(SyncItemViewerFragment fragment) {
        return fragment.logger;
    }

    public static void loadMotionFile(SyncItemViewerFragment fragment, String filePath) {
        fragment.loadMotionFile(filePath);
    }

    public static void setWatermarkVisible(SyncItemViewerFragment fragment, boolean visible) {
        fragment.setWatermarkVisible(visible);
    }

    public static void setPlayButtonVisible(SyncItemViewerFragment fragment, boolean visible) {
        fragment.setPlayButtonVisible(visible);
    }

    public static void setLoadingVisible(SyncItemViewerFragment fragment, boolean visible) {
        fragment.setLoadingVisible(visible);
    }

    public static MediaPlayer getMotionPlayer(SyncItemViewerFragment fragment) {
        return fragment.motionPlayer;
    }

    public void loadMedia() {
        // loadStarted allows one full load per fragment, and one more per play tap. The task also
        // sets it when it starts a download.
        if (!this.loadStarted && getContext() != null) {
            this.loadStarted = true;
            loadTask = (new LoadMediaTask(true, getContext())).executeOnExecutor(executor);
        }

    }

    public static boolean setLoadStartedFlag(SyncItemViewerFragment fragment, boolean loadStarted) {
        return fragment.loadStarted = loadStarted;
    }

    /**
     * Called on single taps and after motion playback ends.
     */
    public final void showSystemUi() {
        decorView.setSystemUiVisibility(3840);
    }

    public final void releaseMotionPlayer() {
        // Only motion photos own a player. Errors from stop or release are logged rather than
        // thrown, so onDestroyView still completes.
        if (!mediaFile.isMotionPhoto) {
            return;
        }

        try {
            motionPlayer.stop();
            motionPlayer.release();
        } catch (Exception e) {
            logger.error("Exception in closing motion player.");
        }

    }

    public final void hideSystemUi() {
        decorView.setSystemUiVisibility(3846);
    }

    /**
     * Returns true when it used the back press to reset a zoomed image, and false to let the
     * caller handle it.
     */
    public boolean handleBackPress() {
        if (this.imageView == null || !this.imageView.isZoomed()) {
            return false;
        }
        this.imageView.resetZoom();
        return true;
    }

    public static void applyMotionOffset(SyncItemViewerFragment fragment, String filePath) {
        fragment.applyMotionOffset(filePath);
    }

    /**
     * Needs the fragment's view; requireNonNull throws when it is gone.
     */
    public final void setWatermarkVisible(boolean visible) {
        Objects.requireNonNull(getView())
                .findViewById(com.renratro.android.mediabackup.vault.R.id.sync_item_viewer_play_video_water_mark)
                .setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setPlayButtonVisible(boolean visible) {
        playMotionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Skips files not marked as motion photos. The button click logs an analytics event and starts
     * playback. The player gets the surface as its display when the surface is created and drops
     * it when it is destroyed, ignoring an IllegalStateException from a player that no longer
     * accepts the call.
     */
    public final void initMotionPlayer(@NonNull View view) {
        if (!mediaFile.isMotionPhoto) {
            return;
        }
        updatePlayButtonMargin(getResources().getConfiguration());
        playMotionButton.setOnClickListener(
                clickedView -> {
                    Analytics.trackEvent(Objects.requireNonNull(getContext()), UIEventAction.ActionPlayPhoto, UIEventScreen.FullView, null);
                    setMotionPlaying(true);
                }
        );
        motionPlayer = new MediaPlayer();
        surfaceView = view.findViewById(com.renratro.android.mediabackup.vault.R.id.surface_holder);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                getMotionPlayer(SyncItemViewerFragment.this).setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                try {
                    getMotionPlayer(SyncItemViewerFragment.this).setDisplay(null);
                } catch (IllegalStateException ignored) {
                }
            }
        });
    }

    /**
     * Crossfades between the still image and the clip over 200 ms. Playing rewinds to the start
     * and shows the surface, hides the button and system UI as the fade begins, and starts the
     * player only once the image is gone. Stopping fades the image back, then restores the button
     * and system UI and hides the surface. The completion listener calls this with false when the
     * clip ends.
     */
    public final void setMotionPlaying(boolean playing) {
        if (playing) {
            try {
                motionPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                logger.error("Exception in Motion Photo Player.");
            }
            surfaceView.setVisibility(View.VISIBLE);
            imageView
                    .animate()
                    .alpha(0.0F)
                    .setDuration(200L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            setPlayButtonVisible(SyncItemViewerFragment.this, false);
                            hideSystemUi(SyncItemViewerFragment.this);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageView.setVisibility(View.GONE);
                            try {
                                getMotionPlayer(SyncItemViewerFragment.this).start();
                            } catch (IllegalStateException e) {
                                getLogger(SyncItemViewerFragment.this).error("Exception in Motion Photo Player.");
                            }
                        }
                    });
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView
                    .animate()
                    .alpha(1.0F)
                    .setDuration(200L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setPlayButtonVisible(SyncItemViewerFragment.this, true);
                            showSystemUi(SyncItemViewerFragment.this);
                            getSurfaceView(SyncItemViewerFragment.this).setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        // Treats the system UI as shown while the hide-navigation bit is clear, toggles it, and
        // always consumes the tap.
        boolean visible = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        if (visible) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
        return true;
    }

    public void onPageSelected(int pageIndex) {
        // Stores the index for onPageLoaded, marks the page selected so the task may fetch the
        // file, and asks loadMedia for a playing task.
        this.pageIndex = pageIndex;
        this.pageSelected = true;
        loadMedia();
        // The spinner shows only while a load is running; a finished one would never hide it.
        setLoadingVisible(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED);
    }

    public final void updatePlayButtonMargin(@NonNull Configuration config) {
        // The margin is a base value from resources, plus the navigation bar height in portrait. A
        // 48 px base with a 126 px bar gives 174 px in portrait and 48 px in landscape.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playMotionButton.getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.play_motion_button_margin_bottom);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.bottomMargin += AppHelper.getNavigationBarHeight(Objects.requireNonNull(getActivity()));
        }
        playMotionButton.setLayoutParams(params);
    }

    public final void updateMotionLayout(Configuration config) {
        // surfaceView stays null unless initMotionPlayer ran. Width is a fixed dimension; height
        // is a dimension in portrait and fills the parent in landscape.
        if (surfaceView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(R.dimen.motion_player_view_width);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = getResources().getDimensionPixelSize(R.dimen.motion_player_view_height);
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        surfaceView.setLayoutParams(params);
    }

    public final void loadMotionFile(String filePath) {
        if (!mediaFile.isMotionPhoto) {
            return;
        }

        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            // applyMotionOffset can mark the file as a motion photo during the background load,
            // after onCreateView has already skipped initMotionPlayer; the player is then created
            // here.
            if (motionPlayer == null) {
                initMotionPlayer(Objects.requireNonNull(getView()));
            }
            // A visible surface means the clip is playing; the player is left alone and only the
            // button is hidden.
            if (surfaceView.getVisibility() == View.VISIBLE) {
                setPlayButtonVisible(false);
                return;
            }
            // The embedded video sits at the end of the photo file
            motionPlayer.reset();
            // Offset and length select the trailing bytes: with fileSize 5,000,000 and
            // microVideoOffset 1,200,000, playback reads 1,200,000 bytes from offset 3,800,000.
            // MediaPlayer allows the descriptor to be closed once setDataSource returns, which the
            // try-with-resources does.
            motionPlayer.setDataSource(inputStream.getFD(), mediaFile.fileSize - mediaFile.microVideoOffset, mediaFile.microVideoOffset);
            motionPlayer.setLooping(false);
            motionPlayer.setOnPreparedListener(
                    mediaPlayer -> {
                        // The first prepared clip after a fresh creation plays at once if
                        // auto-play was enabled; later clips only show the button.
                        if (autoPlayMotion) {
                            autoPlayMotion = false;
                            setMotionPlaying(true);
                        } else {
                            setPlayButtonVisible(true);
                        }
                    }
            );
            motionPlayer.setOnCompletionListener(mediaPlayer -> SyncItemViewerFragment.this.setMotionPlaying(false));
            // Preparation runs asynchronously; the listeners set above run once it finishes.
            motionPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            logger.error("Exception in Motion Photo Player.");
        }

    }

    /**
     * Called from the background task with the path the image will be read from. It does nothing
     * when the motion photo feature is off, or for live photos, non-photos or a null path.
     * Otherwise a non-null offset from MotionPhotoChecker is parsed as a long and marks mediaFile
     * as a motion photo. Any exception, including a bad number, is only logged as a warning.
     */
    public final void applyMotionOffset(@NonNull String filePath) {
        if (!motionPhotoEnabled) {
            return;
        }
        if (mediaFile.isLivePhoto() || !mediaFile.isPhoto() || filePath == null) {
            return;
        }
        try {
            String offset = MotionPhotoChecker.getMotionOffset(filePath);
            if (offset != null) {
                mediaFile.setAsMotionPhoto(Long.parseLong(offset));
            }
        } catch (Exception e) {
            logger.warn("File does not exist.");
        }
    }

    /**
     * Stores the file under the argument key that onCreate reads back.
     */
    public static SyncItemViewerFragment newInstance(MediaFile mediaFile) {
        SyncItemViewerFragment fragment = new SyncItemViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.renratro.android.mediabackup.vault.fragment.extra.MediaFile", mediaFile);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Moves the id to the front of the recent list and drops the cached files of entries beyond ten
    public static synchronized void updateRecentIds(Context context, String recentId) {
        // Being synchronized on the class keeps concurrent tasks from interleaving this
        // read-modify-write of the stored list.
        String recentsCsv = (String) UISetting.FullScreenCachedIdsCsv.getValue(context);
        List recents;
        if (recentsCsv == null) {
            recents = new ArrayList(1);
        } else {
            recents = new ArrayList(Arrays.asList(recentsCsv.split(",")));
        }

        boolean found;
        // A known id moves to the front, while a new id is added only after trimming. With ten
        // stored ids and a new one, eleven are saved, and the next new id cuts the list back to
        // ten before adding.
        if (recents.remove(recentId)) {
            found = true;
            recents.add(0, recentId);
        } else {
            found = false;
        }

        // Each id removed past the tenth has its cached file deleted when its media file is still
        // found.
        while (recents.size() > 10) {
            String id = (String) recents.remove(10);
            MediaFile mediaFile = MediaFileQuery.getInstance(context).findById(id);
            if (mediaFile != null) {
                LocalFileLocator.MediaDownloader.deleteCachedFile(context, mediaFile);
            }
        }

        if (!found) {
            recents.add(0, recentId);
        }

        // recentId is always in the list, so the joined text ends in at least one comma, which the
        // substring drops.
        StringBuilder sb = new StringBuilder();
        Iterator iterator = recents.iterator();

        while (iterator.hasNext()) {
            String recent = (String) iterator.next();
            sb.append(recent);
            sb.append(',');
        }

        UISetting.FullScreenCachedIdsCsv.setValue(context, sb.substring(0, sb.length() - 1));
    }

    /**
     * Called when a cached copy's fingerprint matches, so that copy counts as recently viewed.
     */
    public static void recordViewed(Context context, String mediaFileId) {
        updateRecentIds(context, mediaFileId);
    }

    /**
     * A task with playOnLoad false only shows what is already on the device or in the cache. A
     * task with playOnLoad true may also fetch the file over Wi-Fi, and it reports back to the
     * activity or starts pending playback. The context is held weakly as the application context,
     * and the task calls back into the enclosing fragment.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class LoadMediaTask extends AsyncTask<Object, Void, String> implements LocalFileLocator.MediaDownloader.MediaPathCallback {

        public final WeakReference<Context> contextRef;
        public File cachedFile;
        public boolean playOnLoad;

        @Override
        public boolean isCancellable() {
            return true;
        }

        @Override
        public void onPreExecute() {
            // A playing task for a page that is neither selected nor waiting to play leaves the UI
            // untouched; returning here does not stop doInBackground. Otherwise the watermark or
            // motion button is hidden while loading and the spinner is shown.
            if (playOnLoad && !isPageSelected(SyncItemViewerFragment.this) && !isPlayPending(SyncItemViewerFragment.this)) {
                return;
            }
            if (mediaFile.isVideo() || mediaFile.isLivePhoto()) {
                setWatermarkVisible(SyncItemViewerFragment.this, false);
            }
            if (mediaFile.isMotionPhoto) {
                setPlayButtonVisible(SyncItemViewerFragment.this, false);
            }
            setLoadingVisible(SyncItemViewerFragment.this, true);
        }

        @Override
        public String doInBackground(Object... params) {
            Context context = contextRef.get();
            // A collected context ends the load with a null path.
            if (context == null) {
                return null;
            }
            boolean containsLocalPath = false;
            // Files on the device, except live photos, are read in place and only checked for a
            // motion offset; everything else goes through the download cache.
            if (mediaFile.isOnDevice() && !MotionPhotoChecker.isLivePhoto(context, mediaFile)) {
                applyMotionOffset(SyncItemViewerFragment.this, mediaFile.path);
            } else {
                try {
                    // The lookup without a callback gives the cached file. If it throws, the load
                    // continues only when the file has a name.
                    cachedFile = LocalFileLocator.MediaDownloader.getDownloadedFile(context, mediaFile, true);
                } catch (Exception e) {
                    getLogger(SyncItemViewerFragment.this).warn("Error getting file path ");
                    if (mediaFile.fileName == null) {
                        return null;
                    }
                }
                // A fetch starts only for a playing task on Wi-Fi, and then only for a plain
                // photo, a selected page or a pending play. loadStarted is set first so that
                // loadMedia starts no second playing task meanwhile, and this task is passed as
                // the callback.
                if (playOnLoad && ((mediaFile.isPhoto() && !mediaFile.isLivePhoto()) || isPageSelected(SyncItemViewerFragment.this) || isPlayPending(SyncItemViewerFragment.this))
                        && NetworkUtils.isWifiConnected(context)) {
                    setLoadStarted(SyncItemViewerFragment.this, true);
                    cachedFile = LocalFileLocator.MediaDownloader.getDownloadedFile(context, mediaFile, this, true);
                }
                // A cached copy is checked by fingerprint before use; its path is then searched
                // for a motion offset and counted as local.
                if (cachedFile != null && cachedFile.exists()) {
                    String fingerPrint = null;
                    try {
                        fingerPrint = FileFingerprint.compute(cachedFile);
                    } catch (IOException e) {
                        logger.exception("IOException while generating FileFingerPrint", e);
                    } finally {
                        // A cached copy whose fingerprint does not match is dropped
                        if (MotionPhotoChecker.isLivePhoto(context, mediaFile)) {
                            cachedFile = CacheFileResolver.resolve(context, mediaFile);
                        } else if (fingerPrint != null && fingerPrint.equals(mediaFile.fileFingerPrint)) {
                            recordViewed(context, mediaFile.fileId);
                        } else {
                            LocalFileLocator.MediaDownloader.deleteCachedFile(context, mediaFile);
                            cachedFile = CacheFileResolver.resolve(context, mediaFile);
                        }
                    }
                    // cachedFile here may be the path that CacheFileResolver returned after the
                    // check.
                    applyMotionOffset(SyncItemViewerFragment.this, cachedFile.getAbsolutePath());
                    containsLocalPath = true;
                } else {
                    cachedFile = CacheFileResolver.resolve(context, mediaFile);
                }
            }
            // Read again because the fetch may have taken long enough for the context to go.
            context = contextRef.get();
            if (context == null) {
                return null;
            }
            // The condition reduces to on-device or found in cache; either way a QuickTime video
            // is read from the path that CacheFileResolver gives.
            if (mediaFile.isQuicktimeVideo() && (mediaFile.isOnDevice() || !mediaFile.isOnDevice() && containsLocalPath)) {
                cachedFile = CacheFileResolver.resolve(context, mediaFile);
            }
            // Falls back to the media file's own path when no cached copy exists.
            // inJustDecodeBounds makes the decode read only the image header and allocate no
            // bitmap.
            String fileLocalPath = cachedFile != null && cachedFile.exists() ? cachedFile.getAbsolutePath() : mediaFile.path;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileLocalPath, options);
            return fileLocalPath;
        }

        @Override
        public void onPostExecute(String path) {
            Context context = contextRef.get();
            if (context != null) {
                // The view may be gone by the time the task finishes; nothing is drawn then.
                if (getView() == null) {
                    return;
                }
                // A preview task on Wi-Fi, for a visible page whose file differs from the
                // downloader's path, starts a playing task; this path does not go through
                // loadStarted.
                if (!playOnLoad && NetworkUtils.isWifiConnected(context) && cachedFile != null
                        && isVisible(SyncItemViewerFragment.this) && !cachedFile.getAbsolutePath()
                        .equals(LocalFileLocator.MediaDownloader.getDownloadedFile(context, mediaFile, true).getAbsolutePath())) {
                    setLoadTask(SyncItemViewerFragment.this, (new LoadMediaTask(true, context)).executeOnExecutor(getExecutor()));
                }
                // The spinner hides and the image shows whether or not a path was found.
                setLoadingVisible(SyncItemViewerFragment.this, false);
                imageView.setVisibility(View.VISIBLE);
                if (path != null) {
                    // HEIC is decoded through AppHelper with rotation. Other formats go to
                    // Ion with caching off and a broken-image fallback.
                    if (path.toLowerCase().endsWith(".heic")) {
                        imageView.setImageBitmap(AppHelper.loadRotatedBitmap(path));
                    } else {
                        Ion.with(imageView.getContext()).load("file://" + path).noCache().withBitmap().error(R.drawable.ic_broken_image).intoImageView(imageView);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_broken_image);
                }
                // Videos and live photos get a tappable watermark that plays them externally;
                // motion photos instead get their embedded clip prepared from the same path.
                if (mediaFile.isVideo() || MotionPhotoChecker.isLivePhoto(context, mediaFile)) {
                    View watermarkView = getView().findViewById(com.renratro.android.mediabackup.vault.R.id.sync_item_viewer_play_video_water_mark);
                    watermarkView.setVisibility(View.VISIBLE);
                    // A tap may start a new load, even after the page's full load already ran.
                    watermarkView.setOnClickListener(view -> {
                        loadStarted = false;
                        playExternal();
                    });
                } else if (mediaFile.isMotionPhoto) {
                    loadMotionFile(SyncItemViewerFragment.this, path);
                }
                SyncItemSwipeViewerActivity activity = (SyncItemSwipeViewerActivity) getActivity();
                // Only the page the activity currently shows reports back. A selected page signals
                // it loaded; a page waiting to play then clears the flag and plays.
                if (playOnLoad && activity != null && activity.getCurrentPosition() == getPosition(SyncItemViewerFragment.this)) {
                    if (isPageSelected(SyncItemViewerFragment.this)) {
                        activity.onPageLoaded(getPageIndex(SyncItemViewerFragment.this));
                    }
                    if (isPlayPending(SyncItemViewerFragment.this)) {
                        setPlayPending(SyncItemViewerFragment.this, false);
                        playExternal();
                        setWatermarkVisible(SyncItemViewerFragment.this, true);
                    }
                }
            }
        }

        @Override
        public boolean isActivityDestroyed() {
            return isDestroyed(SyncItemViewerFragment.this);
        }

        public LoadMediaTask(boolean playOnLoad, Context context) {
            // Only the application context is kept, and weakly, so the task holds no activity
            // context.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            this.playOnLoad = playOnLoad;
        }

        // Opens the video in another app through a FileProvider content URI with read permission.
        // On-device files other than live photos use their own path; others need a non-empty
        // downloaded copy. Without one, it shows a no-network popup when there is no Wi-Fi, marks
        // play as pending and asks loadMedia for a playing task, whose onPostExecute calls this
        // again. Any exception, such as no app for the intent, is only logged.
        public final void playExternal() {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            if (getView() == null) {
                return;
            }

            try {
                Analytics.trackEvent(context,
                                     MotionPhotoChecker.isLivePhoto(context, mediaFile) ? UIEventAction.ActionPlayLivePhoto : UIEventAction.ActionPlayVideo,
                                     null, null);
                File videoFile;
                if (mediaFile.isOnDevice() && !MotionPhotoChecker.isLivePhoto(context, mediaFile)) {
                    videoFile = new File(mediaFile.path);
                } else {
                    videoFile = cachedFile = LocalFileLocator.MediaDownloader.getDownloadedFile(context, mediaFile, true);
                    if (!cachedFile.exists() || cachedFile.length() == 0L) {
                        if (!NetworkUtils.isWifiConnected(getActivity())) {
                            AppHelper.showNoNetworkPopupOnce(context);
                        }

                        // loadMedia starts a task only if loadStarted is false; the watermark
                        // click clears it before calling here.
                        playPending = true;
                        loadMedia();
                        return;
                    }
                }

                // The authority is the package name plus .fileprovider, which must match the
                // provider declared for the app.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", videoFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            } catch (Exception e) {
                getLogger(SyncItemViewerFragment.this).warn("Error playing video file " + e.getMessage());
            }
        }
    }
}
