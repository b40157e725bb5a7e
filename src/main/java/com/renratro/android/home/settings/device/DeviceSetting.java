/*
 * Names the device and account settings. Each constant's name is its key in the device_settings
 * preference file, read and written through SettingStore with its own default and no converter.
 * SetupCompleted defaults to false; every other constant defaults to null, so getValue returns
 * null until a value is set.
 */
package com.renratro.android.home.settings.device;

import android.content.Context;
import com.renratro.android.home.settings.SettingStore;
import com.renratro.android.obfuscated.ValueConverter;

/** Settings of this device and its account, kept under their names. */
public enum DeviceSetting
{
    SetupCompleted(false, null),
    DeviceId(null, null),
    ExternalReferenceId(null, null),
    NewUser(null, null),
    DeviceUniqueId(null, null),
    AccountId(null, null),
    Mdn(null, null),
    EmailAddress(null, null),
    PlanName(null, null),
    AnchorId(null, null);

    private final Object defaultValue;
    private final ValueConverter<?> converter;

    DeviceSetting(Object defaultValue, ValueConverter<?> converter)
    {
        this.defaultValue = defaultValue;
        this.converter = converter;
    }

    public Object getValue(Context context)
    {
        return SettingStore.get(context, "device_settings", name(), defaultValue, converter);
    }

    public void setValue(Context context, Object value)
    {
        SettingStore.set(context, "device_settings", name(), value, defaultValue, converter);
    }
}
