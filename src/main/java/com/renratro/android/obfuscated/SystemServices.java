/*
 * Looks up an Android system service through the application context rather than the given one.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

public final class SystemServices
{
    public static Object getService(Context context, String name)
    {
        return context.getApplicationContext().getSystemService(name);
    }
}
