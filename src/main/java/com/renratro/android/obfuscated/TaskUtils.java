package com.renratro.android.obfuscated;

import android.os.AsyncTask;

public final class TaskUtils
{
    /** Cancels a task that may be null or already finished. */
    public static void cancel(AsyncTask<?, ?, ?> task)
    {
        if(task != null && task.getStatus() != AsyncTask.Status.FINISHED)
        {
            task.cancel(true);
        }
    }
}
