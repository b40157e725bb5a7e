/*
 * Keeps scan and storage state in the file_sync_settings preference file, keyed by constant name,
 * through SettingStore with no converters. The flags default to false, the file count to the int 0
 * and the display name to null. The storage limit and use default to 0L, so numbers written to
 * them are widened to long.
 */
package com.renratro.android.home.sync.file;

import android.content.Context;
import com.renratro.android.home.settings.SettingStore;
import com.renratro.android.obfuscated.ValueConverter;

/** State of the device scan and the account storage. */
public enum FileSyncSetting
{
    AccountFileRecordsFetched(false, null),
    FirstScanDone(false, null),
    FirstBackupDone(false, null),
    FileCountAfterScan(0, null),
    FileStorageLimit(0L, null),
    FileStorageUsed(0L, null),
    StorageDisplayName(null, null);

    private final Object defaultValue;
    private final ValueConverter<?> converter;

    FileSyncSetting(Object defaultValue, ValueConverter<?> converter)
    {
        this.defaultValue = defaultValue;
        this.converter = converter;
    }

    public Object getValue(Context context)
    {
        return SettingStore.get(context, "file_sync_settings", name(), defaultValue, converter);
    }

    public void setValue(Context context, Object value)
    {
        SettingStore.set(context, "file_sync_settings", name(), value, defaultValue, converter);
    }
}
