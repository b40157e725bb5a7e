/*
 * Plain settings for one sync: the tasks to run in order, the direction, and flags for auto-retry,
 * needing a network and foreground. SyncRunner reads the tasks and the network and retry flags.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.enums.SyncDirection;

import java.util.ArrayList;
import java.util.List;

/** What one sync runs and how. */
public class SyncTaskConfig
{
    /**
     * Starts empty, so a config with no tasks set runs nothing, and SyncRunner ends with Success
     * unless a required network is missing.
     */
    private List<SyncTaskItem> tasks = new ArrayList<>();
    private SyncDirection direction;
    private boolean autoRetry;
    private boolean networkRequired;
    private boolean foreground;

    public List<SyncTaskItem> getTasks()
    {
        return tasks;
    }

    public void setTasks(List<SyncTaskItem> tasks)
    {
        // The given list is kept, not copied, so later changes to it change what runs.
        this.tasks = tasks;
    }

    public SyncDirection getDirection()
    {
        return direction;
    }

    public void setDirection(SyncDirection direction)
    {
        this.direction = direction;
    }

    public boolean isAutoRetry()
    {
        return autoRetry;
    }

    public void setAutoRetry(boolean autoRetry)
    {
        this.autoRetry = autoRetry;
    }

    public boolean isNetworkRequired()
    {
        return networkRequired;
    }

    public void setNetworkRequired(boolean networkRequired)
    {
        this.networkRequired = networkRequired;
    }

    public void setForeground(boolean foreground)
    {
        this.foreground = foreground;
    }
}
