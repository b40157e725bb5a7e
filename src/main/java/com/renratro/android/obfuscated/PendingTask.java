package com.renratro.android.obfuscated;

/** A request in flight that its screen can cancel. */
public interface PendingTask
{
    void cancel();
}
