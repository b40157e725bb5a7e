/*
 * Records sync state in the sync_settings preference file, one key per constant name, through
 * SettingStore. The last result and last direction pass through an EnumConverter for their enum
 * type; the rest are booleans, ints and longs stored as they are.
 */
package com.renratro.android.home.sync;

import android.content.Context;
import com.renratro.android.home.settings.SettingStore;
import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.obfuscated.EnumConverter;
import com.renratro.android.obfuscated.ValueConverter;

/** State of the backup sync, kept under the settings' names. */
public enum SyncSetting
{
    PeriodicSyncTriggered(false, null),
    NoMediaPermissionLogged(false, null),
    LastSyncResult(SyncResult.Success, new EnumConverter<>(SyncResult.class)),
    LastSyncDirection(SyncDirection.Backup, new EnumConverter<>(SyncDirection.class)),
    LatestSyncStartRequestResult(0, null),
    NumberPendingPhotos(0, null),
    NumberPendingVideos(0, null),
    NumberDevicePhotos(0, null),
    NumberDeviceVideos(0, null),
    /**
     * These 0L defaults make SettingStore widen any number written here to a long, so sizes and
     * times keep one stored type. The counters above default to the int 0 and are not widened.
     */
    DevicePhotosFileSize(0L, null),
    DeviceVideosFileSize(0L, null),
    LastFileUploadComplete(0L, null),
    LastSyncSuccessTime(0L, null),
    SpacelessCameraNativeRunning(false, null);

    private final Object defaultValue;
    private final ValueConverter<?> converter;

    SyncSetting(Object defaultValue, ValueConverter<?> converter)
    {
        this.defaultValue = defaultValue;
        this.converter = converter;
    }

    public Object getValue(Context context)
    {
        return SettingStore.get(context, "sync_settings", name(), defaultValue, converter);
    }

    public void setValue(Context context, Object value)
    {
        SettingStore.set(context, "sync_settings", name(), value, defaultValue, converter);
    }
}
