/*
 * Drives the toolbar backup indicator and its tooltip dialog from sync state. attach must run
 * first: it finds the views, builds the shared main-looper handler, observes the
 * SyncProgressObservable and registers a local receiver for sync actions, and release undoes
 * these. Broadcasts, observer updates and a delayed PendingSyncChecker pick an integer state
 * through checkBackupStatus, handleConnectionState, handleLastSyncResult or update; setState
 * persists it, launchDialog opens, refreshes or dismisses the dialog, and updateIndicatorIcon
 * redraws the button. Pending counts are computed on one background executor, kept in static
 * volatile fields and signalled back with a PENDING_COUNT message.
 */
package com.renratro.android.mediabackup.vault.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.dialog.BackupProgressDialog;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.Analytics;
import com.renratro.android.obfuscated.SyncStatusHelper;
import com.renratro.android.obfuscated.CellularBackupHelper;
import com.renratro.android.obfuscated.MediaFileQuery;
import com.renratro.android.obfuscated.NetworkUtils;
import com.renratro.android.obfuscated.ProgressUiLock;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.SyncProgressObservable;
import com.renratro.android.obfuscated.SyncProgressState;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupProgressUiManager implements Observer, BackupProgressDialog.DismissListener {

    /**
     * States 1 to 7 form one contiguous range that isUnknownState checks; a persisted -1 means no
     * state and makes restoreState hide the indicator.
     */
    private static final int STATE_SCANNING = 1;
    private static final int STATE_BACKING_UP = 2;
    private static final int STATE_BACKUP_COMPLETE = 3;
    private static final int STATE_WAITING_NETWORK = 4;
    private static final int STATE_QUOTA_EXCEEDED = 5;
    private static final int STATE_LOW_BATTERY = 6;
    private static final int STATE_WAITING_WIFI = 7;

    public final Logger logger = LoggerFactory.getLogger(BackupProgressUiManager.class);

    public enum DialogLaunchMethod {
        AUTO,
        AUTO_LAUNCH,
        CLICK
    }

    public MainActivity mainActivity;

    public BackupProgressDialog progressDialog;

    // Last state the indicator was showing
    public int state = STATE_SCANNING;

    // last state dialog was showing
    public int lastState = -1;

    public BroadcastReceiver syncReceiver;

    public Runnable refreshRunnable;

    public SyncProgressObservable syncProgressObservable;

    /**
     * Set by updateIndicatorIcon to true only for the scanning and backing-up states;
     * showCompleteIfReady then launches the complete dialog as AUTO_LAUNCH, which can open a
     * closed dialog, rather than AUTO, which cannot.
     */
    public boolean autoLaunch = false;

    /**
     * Persisted by markScanningShown and restored in attach, so a re-created activity does not
     * auto-open the scanning dialog again.
     */
    public boolean scanningDialogShown = false;

    public ExecutorService executor;

    /**
     * Static, so it is shared by all instances and replaced by each attach; getHandler returns
     * null before the first attach.
     */
    public static Handler handler;

    public RelativeLayout iconLayout;

    public ImageButton progressButton;

    public ProgressBar spinner;

    public int normalColor;

    public int errorColor;

    /**
     * Written on the executor thread and read on the main thread; volatile makes each write
     * visible, though the two counts are not updated together.
     */
    public static volatile long pendingCount;

    public static volatile long lastFileCount = 0;

    /**
     * Returns a fresh array of lastFileCount then pendingCount, read one after the other rather
     * than as one snapshot.
     */
    public static long[] getCounts() {
        return new long[]{lastFileCount, pendingCount};
    }

    /**
     * Posted as refreshRunnable one second after scheduleRefresh; it rechecks whether sync is
     * running and takes the matching state path.
     */
    public class PendingSyncChecker implements Runnable {

        @Override
        public void run() {
            // While sync is running the state comes from the sync progress observable
            if (SyncStatusHelper.isSyncRunning(mainActivity)) {
                SyncProgressState pendingSyncState = syncProgressObservable.getPendingState();

                if (pendingSyncState != null) {
                    // Feeds the observable's pending state through update as if it had just been
                    // notified.
                    update(null, pendingSyncState);

                } else {
                    int result = (int) SyncSetting.LatestSyncStartRequestResult.getValue(mainActivity);

                    // With no pending state, the scanning dialog is shown early only when the
                    // latest start-request result matches one of these two codes and it has not
                    // been shown yet.
                    if ((140 == result
                            || 130 == result)
                            && !scanningDialogShown) {

                        //Let's show the dialog immediately to indicate sync is progressing.
                        setState(STATE_SCANNING);
                        updateIndicatorIcon();

                        // Posted through the static handler after 500 ms; launchDialog still
                        // returns early if the activity has left the foreground by then.
                        getHandler().postDelayed(() -> launchDialog(DialogLaunchMethod.AUTO_LAUNCH), 500);
                    }
                }
            } else {
                // Without a running sync, the state comes from stored settings through
                // checkBackupStatus.
                checkBackupStatus();
            }
        }
    }

    /**
     * Returns true only when it has chosen a waiting state and scheduled an AUTO_LAUNCH dialog one
     * second later. Example: connection type Wifi with no Wi-Fi but another network gives
     * STATE_WAITING_WIFI, and no network at all gives STATE_WAITING_NETWORK. Any other type, or a
     * matching connection, changes nothing and returns false.
     */
    public final boolean handleConnectionState() {
        SyncConnectionType connectionType = (SyncConnectionType)
                SyncDeviceSetting.BackupConnectionType.getValue(mainActivity);

        if (connectionType == SyncConnectionType.Any
                && !NetworkUtils.isConnected(mainActivity)) {
            showDelayedAutoLaunch();
            return true;

        } else if (connectionType == SyncConnectionType.Wifi
                && !NetworkUtils.isWifiConnected(mainActivity)) {
            if (NetworkUtils.isNetworkUnavailable(mainActivity)) {
                showDelayedAutoLaunch();
                return true;
            } else {
                setState(STATE_WAITING_WIFI);
                handler.postDelayed(() -> launchDialog(DialogLaunchMethod.AUTO_LAUNCH), 1000);
                return true;
            }
        }

        return false;
    }

    /**
     * Moves to the complete state only when account file records are fetched, the first scan is
     * done and no overlay is shown; otherwise it does nothing.
     */
    public final void showCompleteIfReady() {
        if ((boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(mainActivity)
                && (boolean) FileSyncSetting.FirstScanDone.getValue(mainActivity)
                && !mainActivity.isShowingOverlay()) {
            logger.debug("[BPV] Backup progress complete dialog ");

            // Posted so the state change and the UI work run on the main thread, whichever thread
            // calls this.
            handler.post(() -> {
                setState(STATE_BACKUP_COMPLETE);
                launchDialog(autoLaunch ? DialogLaunchMethod.AUTO_LAUNCH : DialogLaunchMethod.AUTO);
                // launchDialog returns early when nothing is pending, so the icon and an open
                // tooltip are brought to the complete state here.
                updateIndicatorIcon();
                if (isDialogShowing()) {
                    progressDialog.refreshContent();
                }
                // Marks scanning as shown so a later successful update does not reopen the
                // scanning dialog.
                markScanningShown();
            });
        }
    }

    /**
     * Pending backups go through connection checks first and fall back to the last sync result
     * only when no waiting dialog was scheduled.
     */
    public final void checkBackupStatus() {
        if (hasPendingBackup()) {
            boolean dialogShown = handleConnectionState();

            if (!dialogShown) {
                handleLastSyncResult();
            }
        } else {
            // No pending backup, we either finished backup or scan the device...
            showCompleteIfReady();
        }
    }

    /**
     * Clean up and unregister receivers.
     */
    public void release() {
        syncProgressObservable.deleteObserver(this);
        // Passing null removes every queued callback and message on the shared handler, including
        // delayed launches and refreshRunnable.
        handler.removeCallbacksAndMessages(null);
        if (executor != null) {
            // shutdown lets an already queued count task finish but accepts no new tasks.
            executor.shutdown();
        }
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(syncReceiver);
    }

    /**
     * Switch to the waiting for network state and show the auto launched dialog after 1s.
     */
    public final void showDelayedAutoLaunch() {
        setState(STATE_WAITING_NETWORK);
        UISetting.LastBackupProgressState.setValue(mainActivity, state);
        handler.postDelayed(() -> launchDialog(DialogLaunchMethod.AUTO_LAUNCH), 1000);
    }

    // return true if dialog is already showing or has been created
    public final boolean openDialog() {
        if (!isDialogShowing()) {
            if (progressButton != null && iconLayout.getVisibility() == View.VISIBLE) {
                // Each call builds a new dialog with the current state, replacing any earlier,
                // closed instance.
                progressDialog = new BackupProgressDialog(mainActivity, R.style.BackupProgressDialogTheme, state);
                progressDialog.setAnchorView(progressButton);
                progressDialog.setListener(this);

                int[] loc = new int[2];
                progressButton.getLocationOnScreen(loc);
                if (loc[0] > 0 && loc[1] > 0) {
                    progressDialog.show();
                }

                Analytics.trackBackupProgressDialog(mainActivity, state);

                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Removing the callback before reposting collapses bursts of calls into one check one second
     * after the last.
     */
    public void scheduleRefresh() {
        // Running on different thread placed in a queue
        refreshPendingCount();

        // Recheck the pending sync after a second
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000);
    }

    /**
     * Also called directly by PendingSyncChecker with a null Observable. The argument is cast to
     * SyncProgressState, so null counts as failure and any other type throws ClassCastException.
     * Nothing happens while the activity is in the background, when the result code is not 0, or
     * while ProgressUiLock is locked.
     */
    @Override
    public void update(Observable o, Object arg) {
        SyncProgressState pendingSyncState = (SyncProgressState) arg;

        if (mainActivity.isInForeground()) {
            boolean success = pendingSyncState != null && pendingSyncState.resultCode == 0;

            if (success && !ProgressUiLock.getInstance().isLocked()) {
                if (!scanningDialogShown) {
                    // Show the scanning dialog to indicate scanning in progress
                    setState(STATE_SCANNING);
                    // Handler order matters: this scanning launch runs first, while the state is
                    // still scanning, and the post below then switches to backing up, where
                    // launchDialog(AUTO) refreshes an open dialog because state differs from
                    // lastState, unless pendingCount equals lastFileCount.
                    handler.post(() -> launchDialog(DialogLaunchMethod.AUTO_LAUNCH));
                }

                // Update pending count here separately in case dialog is already showing.
                refreshPendingCount();

                // Switch to the backing up state
                handler.post(() -> {
                    setState(STATE_BACKING_UP);
                    launchDialog(DialogLaunchMethod.AUTO);
                    markScanningShown();
                });
            }
        }
    }

    public static void logCount(long count) {
    }

    /**
     * The executor is created lazily under the instance lock so concurrent callers share one
     * thread, and count tasks run one after another off the main thread.
     */
    public final void refreshPendingCount() {
        synchronized (this) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(() -> {
                try {
                    long totalCount;
                    // The total comes from MediaFileQuery once the first scan is done, and from
                    // the count stored after scanning before that.
                    if ((boolean) FileSyncSetting.FirstScanDone.getValue(mainActivity)) {
                        totalCount = MediaFileQuery.getInstance(mainActivity).getTotalCount();
                    } else {
                        totalCount = (int) FileSyncSetting.FileCountAfterScan.getValue(mainActivity);
                    }

                    // A file count equal to the last recorded one skips the whole recompute, so
                    // pendingCount keeps its earlier value.
                    if (BackupProgressUiManager.lastFileCount == MediaFileQuery.getInstance(mainActivity).getFileCount()) {
                        return;
                    }
                    long uploadedCount = MediaFileQuery.getInstance(mainActivity).getUploadedCount();
                    BackupProgressUiManager.lastFileCount = MediaFileQuery.getInstance(mainActivity).getFileCount();
                    pendingCount = totalCount - uploadedCount;
                    // Example: total 120 and uploaded 100 give pendingCount 20; with a file count
                    // of 15 the message is sent, with 30 it is not, and a pending count of 0 or
                    // less never sends one.
                    if (pendingCount > 0 && pendingCount >= BackupProgressUiManager.lastFileCount) {
                        Message fileCountMessage = new Message();
                        // The task ordinal travels in arg1 and is mapped back through
                        // BackupProgressDialog.tasks in handleMessage.
                        fileCountMessage.arg1 = BackupProgressDialog.BackupProgressTask.PENDING_COUNT.ordinal();
                        handler.sendMessage(fileCountMessage);
                    }
                } catch (Exception e) {
                    logger.error("Failed to get Updated File Count ", e);
                }
            });

        }
    }

    /**
     * Order matters: the handler is built before handleConnectionState and scheduleRefresh post to
     * it, and the receiver is registered last, once refreshRunnable and the observer exist.
     */
    public void attach(MainActivity activity) {
        mainActivity = activity;
        iconLayout = mainActivity.findViewById(R.id.upload_progress_icon);
        progressButton = mainActivity.findViewById(
                com.renratro.android.mediabackup.vault.R.id.activity_main_toolbar_progress_button);
        spinner = mainActivity.findViewById(com.renratro.android.mediabackup.vault.R.id.progressbar_tooltip_spinner);
        normalColor = ContextCompat.getColor(mainActivity, R.color.main_header_color);
        errorColor = ContextCompat.getColor(mainActivity, R.color.error_text_color);
        RotateDrawable drawable = ((RotateDrawable) spinner.getIndeterminateDrawable());
        drawable.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(normalColor,
                        BlendModeCompat.SRC_ATOP));
        drawable.setToDegrees(360.0f);

        // Every click goes through launchDialog with CLICK, which opens a closed dialog or
        // dismisses an open one.
        progressButton.setOnClickListener(v -> {

            if (progressDialog == null || progressDialog.isShowing()) {
                Analytics.trackClick(mainActivity, UIView.BackupProgressIndicatorButton, UIEventScreen.Gallery);
            }

            launchDialog(DialogLaunchMethod.CLICK);
        });

        IntentFilter syncIntentFilter = new IntentFilter();
        syncIntentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncStartRequested");
        syncIntentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncServiceCompleted");
        syncIntentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncServiceCancelled");
        syncIntentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncServiceStarted");

        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Backup check - Running on the handler here to allow the value to get updated
                if ("com.renratro.android.home.intent.sync.action.SyncServiceCompleted".equals(action)) {
                    getHandler().post(BackupProgressUiManager.this::checkBackupStatus);
                    mainActivity.onSyncFinished();
                    return;
                }

                // Promote sync service to the foreground
                if (SyncStatusHelper.getSyncServiceStatus(context) == -1) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("com.renratro.android.home.intent.sync.action.PromoteServiceForeground"));
                }

                // Start-requested, started and cancelled actions all end here, so the state is
                // rechecked one second after the last of them.
                scheduleRefresh();
            }
        };

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // An arg1 outside the task range throws here and is only logged at debug
                    // level; tasks other than PENDING_COUNT are ignored.
                    BackupProgressDialog.BackupProgressTask task = BackupProgressDialog.tasks[msg.arg1];
                    switch (task) {
                        case PENDING_COUNT:
                            if (progressDialog != null) {
                                progressDialog.refreshContent();
                            }
                            break;
                    }
                } catch (Exception e) {
                    logger.debug("handleMessage: Exception is " + e);
                }
            }
        };

        // Restore state in case of Activity destroyed.
        scanningDialogShown = (boolean) UISetting.ScanningDialogShown.getValue(mainActivity);

        // Update the upload pending count in background
        refreshPendingCount();

        //checks if network conditions prevent the backup
        handleConnectionState();

        //Runnable to recheck pending sync after delay
        refreshRunnable = new PendingSyncChecker();

        // Looked up by resource id; observing it makes update receive progress changes until
        // release removes this observer.
        syncProgressObservable = (SyncProgressObservable) ServiceLocator.getInstance()
                .getService(com.renratro.android.mediabackup.vault.R.id.sync_progress_observable);
        syncProgressObservable.addObserver(this);

        scheduleRefresh();

        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(syncReceiver, syncIntentFilter);
    }

    /**
     * Called by the dialog for back presses and outside touches; updating the icon after the
     * dismiss swaps the open-dialog icon for the closed one.
     */
    @Override
    public void onDismissRequested() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (state == STATE_SCANNING) {
            // Set flag to true so that the Scanning dialog does not auto launch on return with connected and pending
            //backup conditions fullfilled
            markScanningShown();
        }

        updateIndicatorIcon();
    }

    /**
     * Each change is persisted so restoreState can read it back when the activity returns.
     */
    public final void setState(int updatedState) {
        state = updatedState;
        UISetting.LastBackupProgressState.setValue(mainActivity, updatedState);
    }

    /**
     * Example: with the dialog open, AUTO or AUTO_LAUNCH with a new state refreshes its content
     * and CLICK dismisses it; with it closed, AUTO_LAUNCH or CLICK opens it while AUTO only
     * redraws the icon. At most one branch applies, and lastState is updated on every call that
     * passes the early returns.
     */
    public final void launchDialog(DialogLaunchMethod method) {
        if (!mainActivity.isInForeground()) {
            return;
        }


        // Skip when backing up without a change in the counts, when the state is unknown,
        // or when the backup is complete and nothing is pending.
        if (state == STATE_BACKING_UP && pendingCount == lastFileCount
                || isUnknownState(state)
                || (state == STATE_BACKUP_COMPLETE && pendingCount == 0)) {
            return;
        }

        // Only refresh the pending count when not in the backing up state
        if (state != STATE_BACKING_UP) {
            refreshPendingCount();
        }

        // Dialog not showing but still a dialog should be opened?
        // This is use case when we start with no dialog showing and user
        // just clicked on the icon.
        boolean openDialog =
                !isDialogShowing()
                        && method != DialogLaunchMethod.AUTO;

        // Is the dialog currently showing the wrong type
        boolean dialogTypeChanged =
                isDialogShowing()
                        && method != DialogLaunchMethod.CLICK
                        && state != lastState;

        // Should close the dialog?
        // Only valid use case right now is when user clicks the dialog
        boolean dismissDialog = isDialogShowing()
                && method == DialogLaunchMethod.CLICK;

        if (dialogTypeChanged) {
            logger.debug("[BPV] Dialog type changed to state: " + state);
            Analytics.trackBackupProgressDialog(mainActivity, state);
            progressDialog.refreshContent();

        } else if (openDialog) {
            logger.debug("[BPV] Dialog to be opened with state: " + state);
            openDialog();

            // In case Ui is not updated yet let's try again
            if (!isDialogShowing()) {
                logger.debug("[BPV] Dialog not opened, will try again in 500 ms.");
                // The retry calls openDialog directly, so it is tried once more after 500 ms
                // without rechecking the state or redrawing the icon.
                handler.postDelayed(BackupProgressUiManager.this::openDialog, 500);
            }

        } else if (dismissDialog) {
            progressDialog.dismiss();
        }

        updateIndicatorIcon();
        lastState = state;
    }

    /**
     * A media type counts only if its backup is enabled. Example: photos disabled with 5 pending
     * and videos enabled with 0 pending gives false.
     */
    public final boolean hasPendingBackup() {
        boolean pendingPhotoBackup = (boolean) SyncDeviceSetting.BackupPhotosEnabled.getValue(mainActivity) &&
                (int) SyncSetting.NumberPendingPhotos.getValue(mainActivity) != 0;
        boolean pendingVideoBackup = (boolean) SyncDeviceSetting.BackupVideosEnabled.getValue(mainActivity) &&
                (int) SyncSetting.NumberPendingVideos.getValue(mainActivity) != 0;
       
        return pendingPhotoBackup || pendingVideoBackup;
    }

    public final void markScanningShown() {
        scanningDialogShown = true;
        UISetting.ScanningDialogShown.setValue(mainActivity, true);
    }

    /**
     * Results not listed leave the state as it is; Success defers to showCompleteIfReady, and both
     * network results rerun handleConnectionState, which may also change nothing.
     */
    public final void handleLastSyncResult() {
        SyncResult latestResult = (SyncResult)
                SyncSetting.LastSyncResult.getValue(mainActivity);

        switch (latestResult) {
            case Success:
                // Result success most likely indicate that the backup is complete
                showCompleteIfReady();
                break;
            case NetworkError:
            case NetworkSettingsConflict:
                handleConnectionState();
                break;
            case SyncException:
                CellularBackupHelper.handleSyncException(mainActivity);
                mainActivity.getErrorHandler().showSyncError();
                break;
            case CloudStorageExceeded:
                setState(STATE_QUOTA_EXCEEDED);
                handler.post(() -> launchDialog(DialogLaunchMethod.AUTO_LAUNCH));
                break;
            case LowBattery:
                setState(STATE_LOW_BATTERY);
                handler.post(() -> launchDialog(DialogLaunchMethod.AUTO_LAUNCH));
                break;
        }
    }

    /**
     * True for anything outside 1 to 7, including the -1 that restoreState treats as no state.
     */
    public static boolean isUnknownState(int state) {
        return state < STATE_SCANNING || state > STATE_WAITING_WIFI;
    }

    /**
     * These four states share the error icon and colour in updateIndicatorIcon.
     */
    public static boolean isErrorState(int state) {
        return state == STATE_WAITING_NETWORK || state == STATE_WAITING_WIFI
                || state == STATE_QUOTA_EXCEEDED || state == STATE_LOW_BATTERY;
    }

    public static boolean isProgressState(int state) {
        return state == STATE_SCANNING || state == STATE_BACKING_UP;
    }

    //Change State back to last known State (if applicable)
    public void restoreState() {
        //Always Restore Progress Dialog State, except if no state
        // Assigned without persisting; only the setState calls below write back. Complete and
        // unknown values are kept as read.
        state = (int) UISetting.LastBackupProgressState.getValue(mainActivity);

        // -1 hides the indicator and any open dialog. Example: a restored backing-up state with
        // nothing pending and records fetched becomes complete, and a restored quota state with a
        // successful last sync while sync runs becomes backing up.
        if (state == -1) {
            hideIndicator();
        } else if (isProgressState(state) || isErrorState(state)) {
            //If Pending Count = 0, and fetch is completed and restored state is not
            //a complete state, then force the state to complete
            if (!hasPendingBackup()
                    && (boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(mainActivity)) {
                setState(STATE_BACKUP_COMPLETE);
            }
            //An error state with a successful last sync while sync is running goes back to backing up
            else if (isErrorState(state)
                    && SyncSetting.LastSyncResult.getValue(mainActivity) == SyncResult.Success
                    && SyncStatusHelper.isSyncRunning(mainActivity)) {
                setState(STATE_BACKING_UP);
            }
        }
    }

    /**
     * The dialog is dismissed together with the indicator it points at.
     */
    public void hideIndicator() {
        iconLayout.setVisibility(View.GONE);
        if (isDialogShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * In selection, overlay or search mode the visibility is left as it is, so a hidden indicator
     * stays hidden.
     */
    public void showIndicatorIfAllowed() {
        if (!mainActivity.isInSelectionMode() && !mainActivity.isShowingOverlay()
                && !mainActivity.isInSearchMode()) {
            iconLayout.setVisibility(View.VISIBLE);
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * autoLaunch is reset here and set again only for scanning and backing up. Open-dialog states
     * use tag icons with the spinner hidden; with the dialog closed the spinner shows, tinted
     * normal with an end angle of 360 for progress states, or tinted error with an end angle of 0
     * for error states. An unknown state or a background activity changes nothing.
     */
    public void updateIndicatorIcon() {
        if (mainActivity.isInForeground() && !isUnknownState(state)) {
            autoLaunch = false;
            switch (state) {
                case STATE_SCANNING:
                case STATE_BACKING_UP:
                    if (isDialogShowing()) {
                        progressButton.setImageResource(R.drawable.ic_backup_progress_tag_up_arrow);
                        spinner.setVisibility(View.GONE);
                    } else {
                        progressButton.setImageResource(R.drawable.ic_backup_progress_up_arrow);
                        RotateDrawable rotateDrawable = ((RotateDrawable) spinner.getIndeterminateDrawable());
                        rotateDrawable.setColorFilter(BlendModeColorFilterCompat
                                .createBlendModeColorFilterCompat(
                                normalColor,
                                BlendModeCompat.SRC_ATOP));
                        rotateDrawable.setToDegrees(360.0f);
                        spinner.setVisibility(View.VISIBLE);
                    }
                    showIndicatorIfAllowed();

                    autoLaunch = true;
                    break;
                case STATE_BACKUP_COMPLETE:
                    if (isDialogShowing()) {
                        progressButton.setImageResource(R.drawable.ic_backup_complete_tap);
                    } else {
                        progressButton.setImageResource(R.drawable.ic_backup_complete_nav);
                    }
                    spinner.setVisibility(View.GONE);
                    showIndicatorIfAllowed();
                    break;
                case STATE_LOW_BATTERY:
                case STATE_WAITING_NETWORK:
                case STATE_QUOTA_EXCEEDED:
                case STATE_WAITING_WIFI:
                    if (isDialogShowing()) {
                        progressButton.setImageResource(R.drawable.ic_backup_progress_tag_up_arrow_error);
                        spinner.setVisibility(View.GONE);
                    } else {
                        progressButton.setImageResource(R.drawable.ic_backup_progress_up_arrow_error);
                        RotateDrawable rotateDrawable = ((RotateDrawable) spinner.getIndeterminateDrawable());
                        rotateDrawable.setColorFilter(BlendModeColorFilterCompat
                                .createBlendModeColorFilterCompat(
                                errorColor,
                                BlendModeCompat.SRC_ATOP));
                        rotateDrawable.setToDegrees(0.0f);
                        spinner.setVisibility(View.VISIBLE);
                    }
                    showIndicatorIfAllowed();
                    break;
            }
        }
    }

    public boolean isDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
