package com.renratro.android.mediabackup.vault.service;

/** One job id for each background job, so that JobScheduler keeps their work apart. */
public enum JobSchedulerIds
{
    EventDispatcherService(3001),
    SyncJobService(3002),
    MixpanelNotificationService(3003),
    SyncMediaChangeJob(3004);

    private final int jobId;

    JobSchedulerIds(int jobId)
    {
        this.jobId = jobId;
    }

    public int getJobId()
    {
        return jobId;
    }
}
