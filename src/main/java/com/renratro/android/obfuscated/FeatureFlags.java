package com.renratro.android.obfuscated;

import android.content.Context;

/** Feature switches; the bool-resource ones are FeatureFlags2's. */
public final class FeatureFlags
{
    public static final String HOME_PLUS = "feature_home_plus";

    /** A flag named by key: the bool resource of that name when the build has one, else defaultValue. */
    public static boolean isEnabled(String key, boolean defaultValue)
    {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        int id = context.getResources().getIdentifier(key, "bool", context.getPackageName());
        return id == 0 ? defaultValue : context.getResources().getBoolean(id);
    }

    public static boolean isEnabled(Context context, int flagId)
    {
        return FeatureFlags2.isEnabled(context, flagId);
    }
}
