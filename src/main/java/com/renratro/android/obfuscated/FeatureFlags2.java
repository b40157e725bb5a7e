package com.renratro.android.obfuscated;

import android.content.Context;

/** Feature switches, each a bool resource. */
public final class FeatureFlags2
{
    public static boolean isEnabled(Context context, int flagId)
    {
        return context.getResources().getBoolean(flagId);
    }
}
