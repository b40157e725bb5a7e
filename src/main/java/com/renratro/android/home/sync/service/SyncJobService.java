/*
 * Runs a media backup as a scheduled job. onStartJob records whether any request came from a media
 * change and admits only the first start per instance. runSyncJob reads the job extras, applies
 * the periodic skip toggle and SyncPolicy, drops photo and video bits when storage write
 * permission is missing, and starts a SyncRunner with at most one media task. The runner reports
 * back through onSyncServiceStarted and onSyncCompleted, which store the last result and direction
 * and send local broadcasts. The ForegroundNotifier is promoted either at once or later on a local
 * PromoteServiceForeground broadcast, through the receiver kept in promoteReceiver.
 */
package com.renratro.android.home.sync.service;

import android.Manifest;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PersistableBundle;
import android.os.SystemClock;

import androidx.annotation.CallSuper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.job.JobExecutorService;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.enums.SyncErrorCode;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.AnalyticsReporter;
import com.renratro.android.obfuscated.CellularBackupHelper;
import com.renratro.android.obfuscated.ExceptionUtils;
import com.renratro.android.obfuscated.ForegroundNotifier;
import com.renratro.android.obfuscated.MediaFileScanner;
import com.renratro.android.obfuscated.MediaSyncTask;
import com.renratro.android.obfuscated.MediaTypeUtils;
import com.renratro.android.obfuscated.PermissionUtils;
import com.renratro.android.obfuscated.ProgressObservable;
import com.renratro.android.obfuscated.ProgressStats;
import com.renratro.android.obfuscated.ActivityRegistry;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.SyncPolicy;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.SyncRunner;
import com.renratro.android.obfuscated.SyncServiceCallbacks;
import com.renratro.android.obfuscated.SyncStateManager;
import com.renratro.android.obfuscated.SyncTaskConfig;
import com.renratro.android.obfuscated.SyncTaskItem;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncJobService extends JobExecutorService implements SyncServiceCallbacks {
    public final Logger logger = LoggerFactory.getLogger(SyncJobService.class);

    /**
     * A pool of one thread, handed out by getExecutorService, so tasks submitted to it run one
     * after another.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Non-null only while registered; registerPromoteReceiver and unregisterPromoteReceiver both
     * test it, so repeated calls of either do nothing.
     */
    public BroadcastReceiver promoteReceiver;
    /**
     * Must be assigned before activeSync.start(), because onSyncServiceStarted reads its
     * direction.
     */
    public SyncTaskConfig syncTask;
    /**
     * Fetched in runSyncJob and used again in onSyncCompleted to report success or failure.
     */
    public ProgressObservable progressObservable;
    public SyncRunner activeSync;
    /**
     * Set by the first onStartJob and never cleared in this class, so every later start on the
     * same instance is declined.
     */
    public boolean started = false;
    /**
     * Sticky: once one request has source MediaChange it stays true for this instance.
     */
    public boolean mediaChangeTriggered;

    @Override
    public ExecutorService getExecutorService() {
        return executor;
    }

    @Override
    public void startSync() {
        if (mediaChangeTriggered) {
            // Media-change requests make the calling thread wait 5000 ms before the cellular
            // schedule is updated.
            SystemClock.sleep(5000);
        }
        CellularBackupHelper.updateSchedule(this, mediaChangeTriggered);
    }

    public final void unregisterPromoteReceiver() {
        if (promoteReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(SyncJobService.this).unregisterReceiver(promoteReceiver);
        promoteReceiver = null;
    }

    public int getSyncFlags() {
        // Both device settings are read on every call, so a change made between syncs applies to
        // the next run.
        return MediaTypeUtils.toMediaFlags((Boolean) SyncDeviceSetting.BackupPhotosEnabled.getValue(this),
                (Boolean) SyncDeviceSetting.BackupVideosEnabled.getValue(this));
    }

    public final Class<?> getMainActivityClass() {
        return ActivityRegistry.getInstance().getActivityClass(R.id.sync_main_activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the receiver is dropped even when runSyncJob left it
        // registered.
        unregisterPromoteReceiver();
    }

    @Override
    public synchronized boolean onStartJob(JobParameters params) {
        logger.debug("SyncJobService onStartJob");
        PersistableBundle bundle = params.getExtras();

        // Only turned on, never off, so a later start from another source cannot reset it.
        if (!mediaChangeTriggered) {
            // The literal comes first in equals, so a missing source string gives false instead of
            // throwing.
            mediaChangeTriggered = "MediaChange".equals(bundle.getString("com.renratro.android.home.intent.sync.extra.Source"));
        }

        // Returning false tells JobScheduler that no work is ongoing for this duplicate start.
        if (started) {
            return false;
        }

        started = true;
        return super.onStartJob(params);
    }

    @Override
    public synchronized boolean onStopJob(JobParameters params) {
        logger.debug("SyncJobService onStopJob");
        // The active flag and the receiver are cleared before the base class handles the stop.
        SyncStateManager.getInstance().setSyncActive(false);
        unregisterPromoteReceiver();
        return super.onStopJob(params);
    }

    @Override
    public void runSyncJob(JobParameters params, long backoffMs) {
        try {
            logger.debug("SyncJobService doInBackground");

            PersistableBundle bundle = params.getExtras();
            String source = bundle.getString("com.renratro.android.home.intent.sync.extra.Source");

            logger.debug("Source Request: " + source);
            // Only Periodic requests touch the flag, which alternates: run 1 sees false, sets true
            // and syncs; run 2 sees true, resets it and returns; run 3 syncs again.
            if ("Periodic".equals(source)) {
                if ((Boolean) SyncSetting.PeriodicSyncTriggered.getValue(this)) {
                    SyncSetting.PeriodicSyncTriggered.setValue(this, false);
                    logger.debug("Skipping scheduled job since sync was executed in the last periodic schedule.");
                    return;
                } else {
                    SyncSetting.PeriodicSyncTriggered.setValue(this, true);
                }
            }

            logger.debug("Check for RunAsForegroundService: " + bundle.getBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService"));
            // The notifier is built before the policy check so it can be promoted now or handed to
            // the receiver for later.
            ForegroundNotifier notifier = createNotifier(getMainActivityClass());

            if (bundle.getBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService")) {
                notifier.promote(this);
            } else {
                registerPromoteReceiver(this, notifier);
            }

            // ForceSync defaults to false when the extra is absent.
            SyncPolicy syncPolicy = new SyncPolicy(bundle.getBoolean("com.renratro.android.home.intent.sync.extra.ForceSync", false));
            if (!syncPolicy.isSyncAllowed()) {
                // A refused sync is still reported to analytics, and the receiver is removed
                // because no runner will start.
                AnalyticsReporter.reportSync(this);
                unregisterPromoteReceiver();
                return;
            }

            int syncFlags = getSyncFlags();

            if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                logger.debug("WRITE_EXTERNAL_STORAGE is disabled. removing photos and videos for " +
                        "this sync.");

                // clear the photo (1) and video (2) bits
                syncFlags = syncFlags & ~MediaTypeUtils.PHOTOS & ~MediaTypeUtils.VIDEOS;

                if (!((Boolean) SyncSetting.NoMediaPermissionLogged.getValue(getApplicationContext()))) {
                    List<String> cachedFileList = new MediaFileScanner(getApplicationContext()).getPendingFiles();
                    logger.debug("Logging FileUploadPaused due to No Media Permission for " + cachedFileList.size());
                    // With no pending files no event is recorded, but the flag is still set, so a
                    // later run will not log them.
                    if (cachedFileList.size() > 0) {
                        ProgressStats.recordPausedEvent(getApplicationContext(), cachedFileList, SyncErrorCode.NoMediaPermission.name());
                    }
                    SyncSetting.NoMediaPermissionLogged.setValue(getApplicationContext(), true);
                }
            } else {
                SyncSetting.NoMediaPermissionLogged.setValue(getApplicationContext(), false);
            }

            // At most one task is ever added, hence the capacity of 1.
            List<SyncTaskItem> tasks = new ArrayList<>(1);
            if (MediaTypeUtils.hasPhotos(syncFlags) || MediaTypeUtils.hasVideos(syncFlags)) {
                tasks.add(new MediaSyncTask(syncFlags, notifier));
            }

            if (tasks.size() > 0) {
                // Every run builds a new config: backup direction, auto-retry, network required,
                // and foreground taken from the same extra.
                syncTask = new SyncTaskConfig();
                syncTask.setTasks(tasks);
                syncTask.setDirection(SyncDirection.Backup);
                syncTask.setAutoRetry(true);
                syncTask.setNetworkRequired(true);
                syncTask.setForeground(bundle.getBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService"));

                // The cast assumes the service registered under this id is a ProgressObservable.
                progressObservable = (ProgressObservable) ServiceLocator.getInstance().getService(R.id.sync_progress_observable);
                progressObservable.setNotifier(notifier);
                progressObservable.setDirection(syncTask.getDirection());
                activeSync = new SyncRunner(this, this, syncTask, notifier);
                activeSync.start();
            } else {
                // Without a task, notifications are cancelled and the cellular schedule is
                // cleared, and no runner callbacks follow.
                ForegroundNotifier.cancelAll(this);
                CellularBackupHelper.clearSchedule(this);
                logger.debug("[SYNC] Can't start a sync that has no sync task included. Previous sync was probably restarted due to app permission change.");
            }

            if (bundle.getBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService")) {
                // Runs after start() returns and only when the notifier was promoted at the
                // beginning.
                notifier.setForeground(false);
            }
            logger.debug("[SYNC] SyncJobService onHandleWork - Complete");
            unregisterPromoteReceiver();
        } catch (Exception e) {
            // Exceptions are sorted by root cause: cancellation ends the job silently, interrupted
            // I/O is rethrown without logging, anything else is logged and rethrown.
            Throwable rootCause = ExceptionUtils.getRootCause(e);

            if (rootCause instanceof CancellationException) {
                return;
            }

            if (rootCause instanceof InterruptedIOException) {
                throw e;
            }

            logger.error("[SYNC] Uncaught exception running %s.", e, SyncPolicy.class.getName());

            throw e;
        }
    }

    public final void registerPromoteReceiver(final Context context, final ForegroundNotifier notifier) {
        // If a receiver already exists, the new notifier is ignored and the old one stays bound.
        if (promoteReceiver != null) {
            return;
        }
        promoteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("com.renratro.android.home.intent.sync.action.PromoteServiceForeground".equals(action)) {
                    // Uses the notifier captured when the receiver was created, not one current at
                    // broadcast time.
                    SyncJobService.promoteService(SyncJobService.this, notifier);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(promoteReceiver,
                new IntentFilter("com.renratro.android.home.intent.sync.action.PromoteServiceForeground"));
    }


    public static void promoteService(SyncJobService service, ForegroundNotifier notifier) {
        service.startForeground(notifier);
    }

    public final void startForeground(ForegroundNotifier notifier) {
        // A null notifier makes promotion a no-op.
        if (notifier == null) {
            return;
        }
        notifier.promote(this);
    }

    public ForegroundNotifier createNotifier(Class<?> mainActivityClass) {
        return new ForegroundNotifier(this, mainActivityClass);
    }

    @Override
    @CallSuper
    public void onSyncServiceStarted() {
        SyncStateManager.getInstance().setSyncActive(true);
        // SystemUnavailable is stored at start so a run that never completes leaves that result;
        // onSyncCompleted overwrites it.
        SyncSetting.LastSyncResult.setValue(this, SyncResult.SystemUnavailable);
        SyncSetting.LastSyncDirection.setValue(this, syncTask.getDirection());

        Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncServiceStarted");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    @CallSuper
    public void onSyncCompleted(SyncResult syncResult) {
        // Drops the runner reference and clears the active flag before results are stored and
        // broadcast.
        activeSync = null;
        SyncStateManager.getInstance().setSyncActive(false);

        final Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncServiceCompleted");
        SyncSetting.LastSyncResult.setValue(this, syncResult);
        boolean success = syncResult == SyncResult.Success;
        if (success) {
            progressObservable.notifySuccess();
        } else {
            // The completed broadcast always goes out, but only failures add this extra.
            intent.putExtra("com.renratro.android.home.intent.sync.extra.SyncCompletedWithErrors", true);
            // start request result code for the failed sync
            int errorCode = 20;
            // Result codes: NetworkError or NetworkSettingsConflict store 10, LowBattery 110,
            // NotCharging 120, and any other failure keeps 20; for example, NotCharging stores
            // 120.
            if (syncResult == SyncResult.NetworkError || syncResult == SyncResult.NetworkSettingsConflict) {
                errorCode = 10;
            } else if (syncResult == SyncResult.LowBattery) {
                errorCode = 110;
            } else if (syncResult == SyncResult.NotCharging) {
                errorCode = 120;
            }
            SyncSetting.LatestSyncStartRequestResult.setValue(this, errorCode);
            progressObservable.notifyFailure();
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        AnalyticsReporter.reportSync(this);
        // The cellular schedule is cleared on both success and failure.
        CellularBackupHelper.clearSchedule(this);
    }
}
