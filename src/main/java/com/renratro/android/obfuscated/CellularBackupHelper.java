package com.renratro.android.obfuscated;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.provider.MediaStore;

import com.renratro.android.home.common.receivers.BatteryChangedReceiver;
import com.renratro.android.home.common.receivers.NetworkChangedReceiver;
import com.renratro.android.home.common.receivers.UpgradeReceiver;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;

/**
 * Schedules the backup job (SyncJobService) with JobScheduler, on any network or on Wi-Fi only,
 * and a job that runs it when the device's photos or videos change. As the listener of power,
 * network and upgrade broadcasts it schedules the backup again with the current settings.
 */
public final class CellularBackupHelper implements BatteryChangedReceiver.BatteryChangedListener,
        NetworkChangedReceiver.NetworkChangedListener, UpgradeReceiver.AppUpgradeListener
{
    private static final String SYNC_JOB_SERVICE = "com.renratro.android.home.sync.service.SyncJobService";
    private static final String EXTRA_SOURCE = "com.renratro.android.home.intent.sync.extra.Source";

    public static void schedule(Context context, boolean anyNetwork)
    {
        scheduler(context).schedule(job(context, JobSchedulerIds.SyncJobService, "Scheduled", anyNetwork).build());
    }

    public static boolean isScheduled(Context context)
    {
        return scheduler(context).getPendingJob(JobSchedulerIds.SyncJobService.getJobId()) != null;
    }

    public static void cancel(Context context)
    {
        scheduler(context).cancel(JobSchedulerIds.SyncJobService.getJobId());
    }

    /** The backup job again, on the network the settings allow; not while a sync runs. */
    public static void reschedule(Context context)
    {
        if(!SyncStateManager.getInstance().isSyncActive())
        {
            schedule(context, SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Any);
        }
    }

    /**
     * As a sync starts: keeps the media-change job armed. It fires once per change, so a sync it
     * started (mediaChange) arms it again.
     */
    public static void updateSchedule(Context context, boolean mediaChange)
    {
        if(mediaChange || scheduler(context).getPendingJob(JobSchedulerIds.SyncMediaChangeJob.getJobId()) == null)
        {
            boolean anyNetwork = SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Any;
            scheduler(context).schedule(job(context, JobSchedulerIds.SyncMediaChangeJob, "MediaChange", anyNetwork)
                    .addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                    .addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                    .build());
        }
    }

    /** The scheduled backup job is spent once a sync has run (or cannot run). */
    public static void clearSchedule(Context context)
    {
        cancel(context);
    }

    /** A sync that failed with an error is tried again by the next backup job. */
    public static void handleSyncException(Context context)
    {
        reschedule(context);
    }

    @Override
    public void onBatteryChanged(Context context, String action)
    {
        reschedule(context);
    }

    @Override
    public void onNetworkChanged(Context context, String action)
    {
        reschedule(context);
    }

    @Override
    public void onAppUpgrade(Context context, String action)
    {
        reschedule(context);
    }

    private static JobInfo.Builder job(Context context, JobSchedulerIds id, String source, boolean anyNetwork)
    {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_SOURCE, source);
        return new JobInfo.Builder(id.getJobId(), new ComponentName(context, SYNC_JOB_SERVICE))
                .setRequiredNetworkType(anyNetwork ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED)
                .setExtras(extras);
    }

    private static JobScheduler scheduler(Context context)
    {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
