package com.renratro.android.obfuscated;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;

/** Schedules the backup job (SyncJobService) with JobScheduler, on any network or on Wi-Fi only. */
public final class CellularBackupHelper
{
    private static final String SYNC_JOB_SERVICE = "com.renratro.android.home.sync.service.SyncJobService";

    public static void schedule(Context context, boolean anyNetwork)
    {
        JobInfo job = new JobInfo.Builder(JobSchedulerIds.SyncJobService.getJobId(), new ComponentName(context, SYNC_JOB_SERVICE))
                .setRequiredNetworkType(anyNetwork ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED)
                .build();
        scheduler(context).schedule(job);
    }

    public static boolean isScheduled(Context context)
    {
        return scheduler(context).getPendingJob(JobSchedulerIds.SyncJobService.getJobId()) != null;
    }

    public static void cancel(Context context)
    {
        scheduler(context).cancel(JobSchedulerIds.SyncJobService.getJobId());
    }

    private static JobScheduler scheduler(Context context)
    {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
