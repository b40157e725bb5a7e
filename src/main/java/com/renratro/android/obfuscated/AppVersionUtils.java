/*
 * Reads the running app's version code and version name, each by handing the context and the
 * context's own package name to PackageInfoUtils.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.lib.log.LoggerFactory;

public class AppVersionUtils {
    static {
        LoggerFactory.getLogger(AppVersionUtils.class);
    }

    public static int getVersionCode(Context context) {
        return PackageInfoUtils.getVersionCode(context, context.getPackageName());
    }

    public static String getVersionName(Context context) {
        return PackageInfoUtils.getVersionName(context, context.getPackageName());
    }
}
