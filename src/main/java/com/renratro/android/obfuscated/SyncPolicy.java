package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncResult;

/**
 * Whether a backup may run now: it needs a network, and Wi-Fi when the user chose Wi-Fi only.
 * A forced sync skips the checks. A refusal is kept as the last sync result, which the main
 * screen shows as waiting for a network or for Wi-Fi.
 */
public class SyncPolicy
{
    private final boolean forceSync;

    public SyncPolicy(boolean forceSync)
    {
        this.forceSync = forceSync;
    }

    public boolean isSyncAllowed()
    {
        if(forceSync)
        {
            return true;
        }
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        SyncResult refusal = null;
        if(!NetworkUtils.isConnected(context))
        {
            refusal = SyncResult.NetworkError;
        }
        else if(SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Wifi
                && !NetworkUtils.isWifiConnected(context))
        {
            refusal = SyncResult.NetworkSettingsConflict;
        }
        if(refusal != null)
        {
            SyncSetting.LastSyncResult.setValue(context, refusal);
            return false;
        }
        return true;
    }
}
