package com.renratro.android.obfuscated;

import android.content.Context;

/** Told of each changed configuration value, with its old and new value. */
public interface ConfigurationHandler
{
    void onConfigurationChanged(Context context, String name, String oldValue, String newValue);
}
