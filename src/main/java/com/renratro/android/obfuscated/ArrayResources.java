package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/** The string-arrays that list each broadcast's handler classes. */
public final class ArrayResources
{
    public static final int battery_changed_handler = R.array.battery_changed_handler;
    public static final int network_changed_handler = R.array.network_changed_handler;
    public static final int app_upgrade_handler = R.array.app_upgrade_handler;
}
