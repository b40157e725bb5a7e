package com.renratro.android.obfuscated;

import android.content.Context;

/** Feature switches; the bool-resource ones are FeatureFlags2's. */
public final class FeatureFlags
{
    public static boolean isEnabled(Context context, int flagId)
    {
        return FeatureFlags2.isEnabled(context, flagId);
    }
}
