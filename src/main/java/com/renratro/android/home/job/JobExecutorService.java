package com.renratro.android.home.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A JobService whose work runs off the main thread on the subclass's executor. The job finishes
 * when runSyncJob returns or throws; onStopJob cancels (interrupts) it.
 */
public abstract class JobExecutorService extends JobService
{
    private Future<?> running;

    public abstract ExecutorService getExecutorService();

    public abstract void runSyncJob(JobParameters params, long backoffMs);

    @Override
    public boolean onStartJob(final JobParameters params)
    {
        running = getExecutorService().submit(() -> {
            try
            {
                runSyncJob(params, 0L);
            }
            finally
            {
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        if(running != null)
        {
            running.cancel(true);
        }
        return false;
    }
}
