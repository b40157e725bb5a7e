package com.renratro.android.obfuscated;

/** Whether a sync is running now, and whether its service is in the foreground. */
public class SyncStateManager
{
    private static final SyncStateManager INSTANCE = new SyncStateManager();

    private volatile boolean active;
    private volatile boolean foreground;

    public static SyncStateManager getInstance()
    {
        return INSTANCE;
    }

    public void setSyncActive(boolean active)
    {
        this.active = active;
    }

    public boolean isSyncActive()
    {
        return active;
    }

    public void setForeground(boolean foreground)
    {
        this.foreground = foreground;
    }

    public boolean isForeground()
    {
        return foreground;
    }
}
