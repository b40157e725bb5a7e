package com.renratro.android.obfuscated;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Feature switches, each a bool resource. Flags named by key are looked up once and kept; a
 * configuration change drops them, since their resources may differ (e.g. sw600dp).
 */
public final class FeatureFlags implements ConfigurationHandler
{
    public static final String HOME_PLUS = "feature_home_plus";

    private static final Map<String, Boolean> flags = new ConcurrentHashMap<>();

    /** A flag named by key: the bool resource of that name when the build has one, else defaultValue. */
    public static boolean isEnabled(String key, boolean defaultValue)
    {
        Boolean known = flags.get(key);
        if(known != null)
        {
            return known;
        }
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        int id = context.getResources().getIdentifier(key, "bool", context.getPackageName());
        if(id == 0)
        {
            return defaultValue;
        }
        boolean value = context.getResources().getBoolean(id);
        flags.put(key, value);
        return value;
    }

    public static boolean isEnabled(Context context, int flagId)
    {
        return context.getResources().getBoolean(flagId);
    }

    @Override
    public void onConfigurationChanged(Context context, String name, String oldValue, String newValue)
    {
        flags.clear();
    }
}
