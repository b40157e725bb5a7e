/*
 * Stores each screen setting under its constant name in the "ui_settings" group of SettingStore.
 * getValue falls back to the constant's own default, and getTypeCastedValue falls back to a
 * default the caller passes in. Every constant passes a null converter.
 */
package com.renratro.android.mediabackup.vault.ui;

import android.content.Context;
import com.renratro.android.home.settings.SettingStore;
import com.renratro.android.obfuscated.ValueConverter;

/** What the screens remember between launches. */
public enum UISetting
{
    /**
     * Each default is boxed by its literal. -1 and 0 become Integer and 0L becomes Long, so a
     * caller casting a value that was never stored must use the matching type. The null defaults
     * give back null.
     */
    LastBackupProgressState(-1, null),
    ScanningDialogShown(false, null),
    AlbumCount(0, null),
    FirstAlbumSyncDone(false, null),
    SpacelessCameraShortcutPreOreoAdded(false, null),
    SpacelessCameraShortcutConfirmationShown(false, null),
    SpacelessCameraAddShortcutShown(false, null),
    ShowSpacelessCameraNotificationMessage(true, null),
    SecureAppSwitch(false, null),
    NotificationPermission(null, null),
    MediaPermission(null, null),
    LastImageViewedFileId(null, null),
    LastVideoViewedFileId(null, null),
    FullScreenCachedIdsCsv(null, null),
    BadgeCounterSupported(false, null),
    LastAppLaunch(0L, null);

    private final Object defaultValue;
    private final ValueConverter<?> converter;

    UISetting(Object defaultValue, ValueConverter<?> converter)
    {
        this.defaultValue = defaultValue;
        this.converter = converter;
    }

    public Object getValue(Context context)
    {
        return SettingStore.get(context, "ui_settings", name(), defaultValue, converter);
    }

    public void setValue(Context context, Object value)
    {
        SettingStore.set(context, "ui_settings", name(), value, defaultValue, converter);
    }

    /** The stored value, or the given default while nothing is stored. */
    public Object getTypeCastedValue(Context context, Object defaultValue)
    {
        // Unlike getValue, this ignores the constant's own default and uses the caller's instead.
        return SettingStore.get(context, "ui_settings", name(), defaultValue, converter);
    }
}
