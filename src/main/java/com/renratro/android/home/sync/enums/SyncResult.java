package com.renratro.android.home.sync.enums;

/** How the last sync ended. */
public enum SyncResult
{
    Success,
    SystemUnavailable,
    NetworkError,
    NetworkSettingsConflict,
    LowBattery,
    NotCharging,
    CloudStorageExceeded,
    SyncException
}
