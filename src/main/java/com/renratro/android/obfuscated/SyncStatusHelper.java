package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.FileSyncSetting;

/** What the media screens ask about the state of the device's media. */
public final class SyncStatusHelper
{
    /** True while the first scan of the device's media has not finished. */
    public static boolean isMediaLoadPending(Context context)
    {
        return MediaFileScanner.isScanning() && !((Boolean) FileSyncSetting.FirstScanDone.getValue(context));
    }

    // The sync service's state, as the main screen asks for it.

    public static boolean isSyncRunning(Context context)
    {
        return SyncStateManager.getInstance().isSyncActive();
    }

    /** 0 when no sync runs, 1 when it runs in the foreground, -1 when it runs in the background. */
    public static int getSyncServiceStatus(Context context)
    {
        if(!SyncStateManager.getInstance().isSyncActive())
        {
            return 0;
        }
        return SyncStateManager.getInstance().isForeground() ? 1 : -1;
    }
}
