package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.enums.SyncResult;

/** One part of a sync; runs on the sync thread and says how it ended. */
public interface SyncTaskItem
{
    SyncResult run(Context context);
}
