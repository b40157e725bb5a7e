/*
 * Keeps the backup choices in the sync_device_settings preference file, keyed by constant name,
 * through SettingStore. The photo and video switches are plain booleans that default to true. The
 * connection type defaults to Wifi and goes through an EnumConverter built for SyncConnectionType
 * on both reads and writes.
 */
package com.renratro.android.home.sync;

import android.content.Context;
import com.renratro.android.home.settings.SettingStore;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.obfuscated.EnumConverter;
import com.renratro.android.obfuscated.ValueConverter;

/** The user's backup choices: what to back up, and over which connection. */
public enum SyncDeviceSetting
{
    BackupPhotosEnabled(true, null),
    BackupVideosEnabled(true, null),
    BackupConnectionType(SyncConnectionType.Wifi, new EnumConverter<>(SyncConnectionType.class));

    private final Object defaultValue;
    private final ValueConverter<?> converter;

    SyncDeviceSetting(Object defaultValue, ValueConverter<?> converter)
    {
        this.defaultValue = defaultValue;
        this.converter = converter;
    }

    public Object getValue(Context context)
    {
        return SettingStore.get(context, "sync_device_settings", name(), defaultValue, converter);
    }

    public void setValue(Context context, Object value)
    {
        SettingStore.set(context, "sync_device_settings", name(), value, defaultValue, converter);
    }
}
