package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.LoggerFactory;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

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

    /** Newest first, in place: the first file is the cover of an album or a throwback. */
    public static void sort(List<MediaFile> files)
    {
        files.sort((a, b) -> Long.compare(b.fileCreationDate, a.fileCreationDate));
    }

    /** Gives cloud files that are also on the device their local id and path, from the app's media store. */
    public static void prepare(List<MediaFile> files)
    {
        MediaFileQuery store = MediaFileQuery.getInstance((Context) ServiceLocator.getInstance().get("AppContext"));
        for(MediaFile file : files)
        {
            if(file.path == null && file.fileId != null)
            {
                MediaFile local = store.findById(file.fileId);
                if(local != null && local.id != 0)
                {
                    file.id = local.id;
                    file.path = local.path;
                }
            }
        }
        sort(files);
    }
}
