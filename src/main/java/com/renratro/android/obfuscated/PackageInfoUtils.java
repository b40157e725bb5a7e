package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils {

    /**
     * Returns the version code of the installed package, or 0 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.versionCode : 0;
    }

    /**
     * Returns the version name of the installed package, or null when it is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.versionName : null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
