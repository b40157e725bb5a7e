package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.log.LoggerFactory;

import org.json.JSONObject;

import java.io.IOException;

public final class MediaFileUtils
{
    /** Stores the account's storage limit, use and name as the server reports them; keeps the old values on failure. */
    public static void refresh(Context context, RemoteFileSource source)
    {
        try
        {
            JSONObject storage = source.getStorageInfo();
            FileSyncSetting.FileStorageLimit.setValue(context, storage.optLong("limit"));
            FileSyncSetting.FileStorageUsed.setValue(context, storage.optLong("used"));
            FileSyncSetting.StorageDisplayName.setValue(context, storage.optString("displayName", null));
        }
        catch(IOException e)
        {
            LoggerFactory.getLogger(MediaFileUtils.class).warn("Storage info not refreshed: %s", e);
        }
    }
}
