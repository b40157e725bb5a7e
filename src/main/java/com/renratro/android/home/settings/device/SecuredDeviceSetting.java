/*
 * Holds the one account-secret setting, Password, under its name in its own preference file,
 * secured_device_settings, apart from device_settings. It goes through SettingStore with a null
 * default and no converter, so getValue returns null until a value is set.
 */
package com.renratro.android.home.settings.device;

import android.content.Context;
import com.renratro.android.home.settings.SettingStore;
import com.renratro.android.obfuscated.ValueConverter;

/** Account secrets, kept apart from the other device settings. */
public enum SecuredDeviceSetting
{
    Password(null, null);

    private final Object defaultValue;
    private final ValueConverter<?> converter;

    SecuredDeviceSetting(Object defaultValue, ValueConverter<?> converter)
    {
        this.defaultValue = defaultValue;
        this.converter = converter;
    }

    public Object getValue(Context context)
    {
        return SettingStore.get(context, "secured_device_settings", name(), defaultValue, converter);
    }

    public void setValue(Context context, Object value)
    {
        SettingStore.set(context, "secured_device_settings", name(), value, defaultValue, converter);
    }
}
