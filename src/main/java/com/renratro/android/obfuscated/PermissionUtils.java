/*
 * Checks runtime permissions through ContextCompat. A permission counts as held only when the
 * check returns PERMISSION_GRANTED, and storage access is judged by WRITE_EXTERNAL_STORAGE alone.
 */
package com.renratro.android.obfuscated;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionUtils
{
    public static boolean hasPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context)
    {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
