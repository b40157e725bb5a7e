/*
 * Runs the backup job as JobScheduler would. CellularBackupHelper schedules it, the test starts
 * SyncJobService with parameters built from the pending job, then shuts its executor down and
 * waits for the job to report finished. setUp creates three device files through MediaTestSupport,
 * empties the media table and records the sync started and completed local broadcasts. Observers
 * on the sync progress observable can hold the job thread at a chosen upload, so a test can
 * inspect the screen, the tooltip or the sync state mid-run.
 */
package com.renratro.android.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.explore.ExploreFragmentTest;
import com.renratro.android.explore.ExploreGroupActivityTest;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncJobService;
import com.renratro.android.media.MediaTestSupport;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.ExploreGroupActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.manager.BackupProgressUiManager;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.CellularBackupHelper;
import com.renratro.android.obfuscated.ExploreRepository;
import com.renratro.android.obfuscated.FileFingerprint;
import com.renratro.android.obfuscated.MediaFileQuery;
import com.renratro.android.obfuscated.MediaFileScanner;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.SyncStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.FilesStandIn;
import standin.StandInServer;
import standin.UploadsStandIn;

/** The backup job, run as JobScheduler runs it, from the device's MediaStore rows against the upload stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest
{
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Holds the SyncServiceStarted and SyncServiceCompleted intents in arrival order, so index 0
     * is the start and index 1 the completion of the first run.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * The device files created in setUp, in creation order. Index 2 is party.mp4.
     */
    private final List<MediaFile> device = new ArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        StandInServer.start();
        // Uploaded names build up until this clear, so later counts in a test include every
        // earlier run of that test.
        UploadsStandIn.clear();
        // The media store is one object per process: a fresh install has it empty.
        MediaFileQuery.getInstance(context).getWritableDatabase().delete(MediaFileQuery.TABLE, null, null);
        IntentFilter filter = new IntentFilter("com.renratro.android.home.intent.sync.action.SyncServiceStarted");
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncServiceCompleted");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context c, Intent intent)
            {
                broadcasts.add(intent);
            }
        }, filter);
        MediaTestSupport.setUpDevice();
        // Timestamps rise from beach.png to party.mp4, and uploads go newest first. 1714700000000
        // for party.mp4 is the largest, so the order is party.mp4, dunes.png, beach.png.
        device.add(MediaTestSupport.deviceFile(101, "beach.png", "image/png", 1714500000000L));
        device.add(MediaTestSupport.deviceFile(102, "dunes.png", "image/png", 1714600000000L));
        device.add(MediaTestSupport.deviceFile(103, "party.mp4", "video/mp4", 1714700000000L));
    }

    private void connect(int type)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the given network type the active, connected network, which the run checks against
        // the backup connection setting.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Schedules the backup job, runs it as JobScheduler would, and waits for it to end. */
    private void runScheduledJob() throws Exception
    {
        awaitEnd(startScheduledJob());
    }

    private SyncJobService startScheduledJob()
    {
        // Schedules through CellularBackupHelper and reads back the pending JobInfo, so the test
        // runs exactly the scheduled job with its id and extras.
        CellularBackupHelper.schedule(context, false);
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(JobSchedulerIds.SyncJobService.getJobId());
        assertNotNull(job);
        SyncJobService service = Robolectric.setupService(SyncJobService.class);
        // onStartJob returning true means the work goes on in the service's executor. This method
        // returns without waiting, so a test can act while the run is under way.
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null)));
        return service;
    }

    private void awaitEnd(SyncJobService service) throws Exception
    {
        // shutdown lets the submitted run finish but takes no new tasks, so awaitTermination
        // returns when the run ends and fails after 30 seconds. The job must also have reported
        // itself finished. Idling the main looper then delivers what the run posted there.
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(30, TimeUnit.SECONDS));
        assertTrue(shadowOf(service).getIsJobFinished());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Called inside lambdas on the job and count threads, where the checked exception can't
     * escape. An interrupt ends the wait early and is set back on the thread.
     */
    private static void await(CountDownLatch latch)
    {
        try
        {
            latch.await();
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private MediaFile stored(String name)
    {
        // Takes the first row with that file name, and get(0) throws when no row matches.
        return MediaFileQuery.getInstance(context).query("FileName = ?", new String[] {name}, null, false).get(0);
    }

    @Test
    public void scheduledJobBacksUpTheDeviceFilesAndTheMainScreenShowsComplete() throws Exception
    {
        connect(ConnectivityManager.TYPE_WIFI);
        DeviceSetting.SetupCompleted.setValue(context, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView tags = main.get().findViewById(R.id.fragment_explore_top_recycler_view);
        // Waits until the Explore top list shows its four entries before the job starts.
        ExploreFragmentTest.waitFor(() -> tags.getAdapter().getItemCount() == 4);
        // The main screen's count thread is busy until the run has ended, as on a slow device.
        CountDownLatch counting = new CountDownLatch(1);
        BackupProgressUiManager progress = ReflectionHelpers.getField(main.get(), "backupProgress");
        // The blocking task stays queued until counting is counted down after the final checks.
        progress.executor.execute(() -> await(counting));
        // The run holds after its second upload while the screen opens the tooltip.
        CountDownLatch secondUpload = new CountDownLatch(1);
        CountDownLatch tooltipOpen = new CountDownLatch(1);
        ((Observable) ServiceLocator.getInstance().getService(R.id.sync_progress_observable)).addObserver((o, state) -> {
            if(UploadsStandIn.uploadedNames().size() == 2 && secondUpload.getCount() > 0)
            {
                secondUpload.countDown();
                await(tooltipOpen);
            }
        });
        SyncJobService job = startScheduledJob();
        assertTrue(secondUpload.await(30, TimeUnit.SECONDS));
        // Runs the main-thread work the paused run has posted, so the latest dialog reads backing
        // up while a file is still to be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog tooltip = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.backup_state_backing_up), ((TextView) tooltip.findViewById(R.id.backup_progress_title)).getText().toString());
        // Releasing the observer lets the run upload its third file and end.
        tooltipOpen.countDown();
        awaitEnd(job);

        // Newest first, as the timestamps in setUp order the files.
        assertEquals(List.of("party.mp4", "dunes.png", "beach.png"), UploadsStandIn.uploadedNames());
        // The Explore tab reloads after the backup: the uploaded video shows under Videos.
        ExploreFragmentTest.waitFor(() -> !ExploreRepository.getInstance().getSnapshot().serverTags.get(2).groups.isEmpty());
        // Index 2 of the server tags is the Videos tag, and its first group lists only the video's
        // fileId.
        assertEquals(List.of(stored("party.mp4").fileId), ExploreRepository.getInstance().getSnapshot().serverTags.get(2).groups.get(0).fileIds);
        for(MediaFile file : device)
        {
            // Each local file's fingerprint equals the one FilesStandIn holds for the stored
            // fileId, so every file arrived with the content it has on the device.
            assertEquals(FileFingerprint.compute(new File(file.path)), FilesStandIn.fingerprint(stored(file.fileName).fileId));
        }
        assertEquals(SyncResult.Success, SyncSetting.LastSyncResult.getValue(context));
        assertEquals(0, SyncSetting.NumberPendingPhotos.getValue(context));
        // Index 1 is this run's completion broadcast, and it carries no error extra.
        assertEquals("com.renratro.android.home.intent.sync.action.SyncServiceCompleted", broadcasts.get(1).getAction());
        assertFalse(broadcasts.get(1).hasExtra("com.renratro.android.home.intent.sync.extra.SyncCompletedWithErrors"));

        // The screen still open shows the complete icon, and the open tooltip the store's counts.
        ImageButton icon = main.get().findViewById(R.id.activity_main_toolbar_progress_button);
        // Compares the resource the icon's drawable was created from.
        assertEquals(R.drawable.ic_backup_complete_tap, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(tooltip.isShowing());
        assertEquals(context.getString(R.string.backup_state_complete), ((TextView) tooltip.findViewById(R.id.backup_progress_title)).getText().toString());
        // The counts 0 and 3 match the three stored rows that now hold fileIds, with none pending,
        // even though the count thread's task is still blocked.
        assertEquals(context.getString(R.string.backup_counts, 0, 3), ((TextView) tooltip.findViewById(R.id.backup_progress_counts)).getText().toString());
        // Frees the count thread so its executor can run the rest of the test's work.
        counting.countDown();

        // A second run has nothing left to upload.
        runScheduledJob();
        // The list keeps every upload since setUp, so 3 means the second run sent nothing.
        assertEquals(3, UploadsStandIn.uploadedNames().size());

        // After a reinstall the cloud's Explore group lists the video, not yet on this device; the
        // group left open shows the device's copy once the backup has sent it again.
        String videoId = stored("party.mp4").fileId;
        // Emptying the media table acts as the reinstall, while the files stay on the device.
        MediaFileQuery.getInstance(context).getWritableDatabase().delete(MediaFileQuery.TABLE, null, null);
        ExploreItem group = ExploreGroupActivityTest.group("2024", videoId);
        AppHelper.openExploreItem(context, ExploreGroupActivityTest.tag("Videos", group));
        // The activity that AppHelper.openExploreItem started is set up from its recorded intent,
        // showing the group built from videoId.
        Robolectric.buildActivity(ExploreGroupActivity.class, shadowOf(context).getNextStartedActivity()).setup();
        // With no local row, the group's file has no path until the run below matches it to the
        // device file and gives it device.get(2)'s path.
        assertNull(group.getMediaFiles().get(0).path);
        runScheduledJob();
        assertEquals(device.get(2).path, group.getMediaFiles().get(0).path);
    }

    @Test
    public void aRunningJobIsActiveGoesToTheForegroundWhenAskedAndIsInactiveOnceTheSystemStopsIt() throws Exception
    {
        connect(ConnectivityManager.TYPE_WIFI);
        // The run holds after its first upload, even when interrupted, until the test lets it go.
        CountDownLatch firstUpload = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        ((Observable) ServiceLocator.getInstance().getService(R.id.sync_progress_observable)).addObserver((o, state) -> {
            // Fires once, at the first progress update after one upload, and keeps the job thread
            // there.
            if(UploadsStandIn.uploadedNames().size() == 1 && firstUpload.getCount() > 0)
            {
                firstUpload.countDown();
                boolean interrupted = false;
                // await returns on an interrupt, so the loop clears the flag and waits again until
                // release is counted down. It then sets any interrupt it saw back on the thread,
                // so the job sees it once released.
                while(release.getCount() > 0)
                {
                    interrupted |= Thread.interrupted();
                    await(release);
                }
                if(interrupted)
                {
                    Thread.currentThread().interrupt();
                }
            }
        });
        SyncJobService job = startScheduledJob();
        assertTrue(firstUpload.await(30, TimeUnit.SECONDS));
        // While held mid-run, the sync state reports active.
        assertTrue(SyncStateManager.getInstance().isSyncActive());

        // The local PromoteServiceForeground broadcast makes the running job post a foreground
        // notification once the main looper delivers it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.PromoteServiceForeground"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(job).getLastForegroundNotification());

        // Stopping marks the sync inactive at once, although the job thread is still held in the
        // observer.
        job.onStopJob(null);
        assertFalse(SyncStateManager.getInstance().isSyncActive());
        release.countDown();
        // Even after the stop, the released run must end and report the job finished.
        awaitEnd(job);
    }

    @Test
    public void aRefusedFileIsSkippedAndReportedAndTheNextRunUploadsNothing() throws Exception
    {
        device.add(MediaTestSupport.deviceFile(104, "empty.png", "image/png", 1714800000000L));
        // Opening and closing a FileOutputStream truncates the fourth file to zero bytes. Its
        // timestamp, 1714800000000, is the newest, so it is tried first.
        new FileOutputStream(device.get(3).path).close();
        connect(ConnectivityManager.TYPE_WIFI);
        runScheduledJob();

        // The empty file is the newest: the older files still go up after the cloud refuses it.
        assertEquals(List.of("party.mp4", "dunes.png", "beach.png"), UploadsStandIn.uploadedNames());
        // The refused file keeps no fileId, the run ends as SyncException, and the completion
        // broadcast carries the error extra.
        assertNull(stored("empty.png").fileId);
        assertEquals(SyncResult.SyncException, SyncSetting.LastSyncResult.getValue(context));
        assertTrue(broadcasts.get(1).getBooleanExtra("com.renratro.android.home.intent.sync.extra.SyncCompletedWithErrors", false));
        // After the errored run, AccountFileRecordsFetched reads false.
        assertEquals(false, FileSyncSetting.AccountFileRecordsFetched.getValue(context));

        runScheduledJob();
        // Still 3: the second run neither resends the three uploaded files nor sends the refused
        // one.
        assertEquals(3, UploadsStandIn.uploadedNames().size());

        // The never backed-up file leaves the device: the next scan drops it and tells the screens.
        List<MediaFile> deleted = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context c, Intent intent)
            {
                // Each SyncItemDeleted broadcast carries the removed item as a parcelable extra.
                deleted.add(intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem"));
            }
        }, new IntentFilter("com.renratro.android.home.intent.sync.action.SyncItemDeleted"));
        // Removing index 2 of MediaTestSupport.images takes empty.png off the device, as the check
        // below expects. The next run's scan reports it deleted and ends as Success.
        MediaTestSupport.images.remove(2);
        runScheduledJob();
        assertEquals("empty.png", deleted.get(0).fileName);
        assertEquals(SyncResult.Success, SyncSetting.LastSyncResult.getValue(context));
    }

    @Test
    public void withoutStoragePermissionNothingUploadsAndThePauseIsRecorded() throws Exception
    {
        // The app's gallery scanned the device before the permission was taken back.
        new MediaFileScanner(context).scan();
        // With WRITE_EXTERNAL_STORAGE denied, the run uploads nothing and records
        // NoMediaPermissionLogged.
        shadowOf(context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        connect(ConnectivityManager.TYPE_WIFI);
        runScheduledJob();

        assertTrue(UploadsStandIn.uploadedNames().isEmpty());
        assertEquals(0, MediaFileQuery.getInstance(context).getUploadedCount());
        assertEquals(true, SyncSetting.NoMediaPermissionLogged.getValue(context));
        // The FileUploadPaused event went to the event pipeline (EventDispatcherService's job).
        assertNotNull(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(JobSchedulerIds.EventDispatcherService.getJobId()));
        // There is no started or completed broadcast, so the run stops before it announces a sync.
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void wifiOnlyBackupWaitsOnMobileData() throws Exception
    {
        connect(ConnectivityManager.TYPE_MOBILE);
        SyncDeviceSetting.BackupConnectionType.setValue(context, SyncConnectionType.Wifi);
        // A Wi-Fi-only backup on an active mobile network.
        runScheduledJob();

        assertTrue(UploadsStandIn.uploadedNames().isEmpty());
        // The run records NetworkSettingsConflict, uploads nothing, sends no broadcasts and leaves
        // no SyncMediaChangeJob pending.
        assertEquals(SyncResult.NetworkSettingsConflict, SyncSetting.LastSyncResult.getValue(context));
        assertTrue(broadcasts.isEmpty());
        assertNull(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(JobSchedulerIds.SyncMediaChangeJob.getJobId()));
    }
}
