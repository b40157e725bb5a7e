package com.renratro.android.obfuscated;

/** Lets a screen that goes away drop its request, so no answer reaches its views. */
public final class ViewCleaner
{
    public static void release(PendingTask task)
    {
        if(task != null)
        {
            task.cancel();
        }
    }
}
