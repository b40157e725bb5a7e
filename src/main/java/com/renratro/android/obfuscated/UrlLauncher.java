/*
 * Builds a view intent for the address and starts it in a new task. When no activity can handle
 * it, a warning is logged and nothing opens.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.lib.log.LoggerFactory;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a web address in the device's browser. */
public final class UrlLauncher
{
    public static void openUrl(Context context, String url)
    {
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            LoggerFactory.getLogger(UrlLauncher.class).warn("No browser for %s", url);
        }
    }
}
