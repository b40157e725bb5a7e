package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.enums.SyncResult;

/** What SyncRunner tells the service that started it. */
public interface SyncServiceCallbacks
{
    void onSyncServiceStarted();

    /** Runs after onSyncServiceStarted, before the tasks. */
    void startSync();

    void onSyncCompleted(SyncResult result);
}
