package com.renratro.android.obfuscated;

import android.util.SparseArray;

/** Which activity class stands for a role (a resource id such as sync_main_activity). */
public class ActivityRegistry
{
    private static final ActivityRegistry INSTANCE = new ActivityRegistry();

    private final SparseArray<Class<?>> activities = new SparseArray<>();

    public static ActivityRegistry getInstance()
    {
        return INSTANCE;
    }

    public synchronized void register(int id, Class<?> activityClass)
    {
        activities.put(id, activityClass);
    }

    public synchronized Class<?> getActivityClass(int id)
    {
        return activities.get(id);
    }
}
