/*
 * Reads and writes one key in a named SharedPreferences file, opened in private mode from the
 * application context. get returns the stored object, or the converter's reading of it, and falls
 * back to the default when that is null. set turns the value into its stored form and writes it
 * with the typed put that matches its class.
 */
package com.renratro.android.home.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.renratro.android.obfuscated.ValueConverter;

/**
 * The SharedPreferences behind the typed settings. A value is kept under the setting's name as
 * a Boolean, Integer, Long or String; other types go through the setting's ValueConverter.
 */
public final class SettingStore
{
    private SettingStore()
    {
    }

    private static SharedPreferences preferences(Context context, String file)
    {
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object get(Context context, String file, String key, Object defaultValue, ValueConverter converter)
    {
        Object stored = preferences(context, file).getAll().get(key);
        if(converter != null)
        {
            Object value = converter.fromStored(context, stored);
            return value == null ? defaultValue : value;
        }
        return stored == null ? defaultValue : stored;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void set(Context context, String file, String key, Object value, Object defaultValue, ValueConverter converter)
    {
        Object stored = converter != null ? converter.toStored(context, value) : value;
        // Widening keeps a Long setting stored as a long. An Integer 5 given for a default of 0L
        // is written with putLong as 5L, so getAll later returns a Long.
        if(defaultValue instanceof Long && stored instanceof Number)
        {
            stored = ((Number) stored).longValue();
        }
        SharedPreferences.Editor editor = preferences(context, file).edit();
        // Null removes the key, so the next get falls back to the default.
        if(stored == null)
        {
            editor.remove(key);
        }
        else if(stored instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) stored);
        }
        else if(stored instanceof Integer)
        {
            editor.putInt(key, (Integer) stored);
        }
        else if(stored instanceof Long)
        {
            editor.putLong(key, (Long) stored);
        }
        else
        {
            // Any other non-null type is stored as its toString text.
            editor.putString(key, stored.toString());
        }
        editor.apply();
    }
}
