package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Runs one sync on the calling thread and returns when it has ended: tells the callbacks it
 * started, runs the tasks in order until one fails, and tells them how it ended. A sync that
 * fails for want of a network is scheduled again when autoRetry is set.
 */
public class SyncRunner
{
    private final Logger logger = LoggerFactory.getLogger(SyncRunner.class);
    private final Context context;
    private final SyncServiceCallbacks callbacks;
    private final SyncTaskConfig config;

    public SyncRunner(Context context, SyncServiceCallbacks callbacks, SyncTaskConfig config, ForegroundNotifier notifier)
    {
        this.context = context;
        this.callbacks = callbacks;
        this.config = config;
    }

    public void start()
    {
        callbacks.onSyncServiceStarted();
        callbacks.startSync();
        SyncResult result = SyncResult.Success;
        if(config.isNetworkRequired() && !NetworkUtils.isConnected(context))
        {
            result = SyncResult.NetworkError;
        }
        else
        {
            for(SyncTaskItem task : config.getTasks())
            {
                result = task.run(context);
                if(result != SyncResult.Success)
                {
                    break;
                }
            }
        }
        logger.debug("[SYNC] Sync ended with %s", result);
        callbacks.onSyncCompleted(result);
        if(result == SyncResult.NetworkError && config.isAutoRetry())
        {
            CellularBackupHelper.reschedule(context);
        }
    }
}
