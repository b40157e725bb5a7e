package com.renratro.android.obfuscated;

/** Held while another screen owns the progress UI, so the backup tooltip makes no changes. */
public class ProgressUiLock
{
    private static final ProgressUiLock INSTANCE = new ProgressUiLock();

    private volatile boolean locked;

    public static ProgressUiLock getInstance()
    {
        return INSTANCE;
    }

    public boolean isLocked()
    {
        return locked;
    }
}
