package com.renratro.android.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncJobService;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.obfuscated.CellularBackupHelper;
import com.renratro.android.obfuscated.MediaFileQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.UploadsStandIn;

/** The backup job, run as JobScheduler runs it, against the upload stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest
{
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        StandInServer.start();
        UploadsStandIn.clear();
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
        addDeviceFile(101, "beach.jpg", "image/jpeg");
        addDeviceFile(102, "party.mp4", "video/mp4");
    }

    private void addDeviceFile(long id, String name, String mimeType) throws Exception
    {
        File file = new File(context.getCacheDir(), name);
        try(FileOutputStream out = new FileOutputStream(file))
        {
            out.write(("bytes of " + name).getBytes("UTF-8"));
        }
        MediaFile media = new MediaFile();
        media.id = id;
        media.path = file.getPath();
        media.fileName = name;
        media.mimeType = mimeType;
        media.fileSize = file.length();
        MediaFileQuery.getInstance(context).save(media);
    }

    private void connect(int type)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the backup job JobScheduler holds, as JobScheduler would, and waits for it to end. */
    private void runScheduledJob() throws Exception
    {
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(JobSchedulerIds.SyncJobService.getJobId());
        assertNotNull(job);
        SyncJobService service = Robolectric.setupService(SyncJobService.class);
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null)));
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(30, TimeUnit.SECONDS));
        assertTrue(shadowOf(service).getIsJobFinished());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledJobUploadsPendingFilesAndReportsSuccess() throws Exception
    {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        connect(ConnectivityManager.TYPE_WIFI);
        DeviceSetting.SetupCompleted.setValue(context, true);
        FileSyncSetting.FirstScanDone.setValue(context, true);
        FileSyncSetting.AccountFileRecordsFetched.setValue(context, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CellularBackupHelper.schedule(context, false);

        runScheduledJob();

        assertEquals(2, UploadsStandIn.uploadedNames().size());
        assertTrue(UploadsStandIn.uploadedNames().containsAll(List.of("beach.jpg", "party.mp4")));
        assertEquals(2, MediaFileQuery.getInstance(context).getUploadedCount());
        assertEquals(SyncResult.Success, SyncSetting.LastSyncResult.getValue(context));
        assertEquals(0, SyncSetting.NumberPendingPhotos.getValue(context));
        assertEquals(2, broadcasts.size());
        assertEquals("com.renratro.android.home.intent.sync.action.SyncServiceCompleted", broadcasts.get(1).getAction());
        assertFalse(broadcasts.get(1).hasExtra("com.renratro.android.home.intent.sync.extra.SyncCompletedWithErrors"));

        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton icon = main.get().findViewById(R.id.activity_main_toolbar_progress_button);
        // The complete icon; its tooltip variant when the complete tooltip opened by itself.
        int shown = shadowOf(icon.getDrawable()).getCreatedFromResId();
        assertTrue(shown == R.drawable.ic_backup_complete_nav || shown == R.drawable.ic_backup_complete_tap);
    }

    @Test
    public void withoutStoragePermissionNothingUploadsAndThePauseIsRecorded() throws Exception
    {
        shadowOf(context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        connect(ConnectivityManager.TYPE_WIFI);
        CellularBackupHelper.schedule(context, false);

        runScheduledJob();

        assertTrue(UploadsStandIn.uploadedNames().isEmpty());
        assertEquals(0, MediaFileQuery.getInstance(context).getUploadedCount());
        assertEquals(true, SyncSetting.NoMediaPermissionLogged.getValue(context));
        // The FileUploadPaused event went to the event pipeline (EventDispatcherService's job).
        assertNotNull(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(JobSchedulerIds.EventDispatcherService.getJobId()));
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void wifiOnlyBackupWaitsOnMobileData() throws Exception
    {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        connect(ConnectivityManager.TYPE_MOBILE);
        SyncDeviceSetting.BackupConnectionType.setValue(context, SyncConnectionType.Wifi);
        CellularBackupHelper.schedule(context, false);

        runScheduledJob();

        assertTrue(UploadsStandIn.uploadedNames().isEmpty());
        assertEquals(SyncResult.NetworkSettingsConflict, SyncSetting.LastSyncResult.getValue(context));
        assertTrue(broadcasts.isEmpty());
        assertNull(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(JobSchedulerIds.SyncMediaChangeJob.getJobId()));
    }
}
