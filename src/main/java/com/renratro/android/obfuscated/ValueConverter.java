package com.renratro.android.obfuscated;

import android.content.Context;

/** Turns a setting's value into what SharedPreferences stores, and back. */
public interface ValueConverter<T>
{
    Object toStored(Context context, T value);

    T fromStored(Context context, Object object);
}
