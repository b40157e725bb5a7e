/*
 * The share code and this receiver hand data across through static fields. setSharedItems is meant
 * to run before the chooser opens, and onReceive reads the fields under the same class lock to
 * send one share event with the chosen package and the item count.
 */
package com.renratro.android.mediabackup.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.Analytics;

import java.util.HashMap;
import java.util.List;

/**
 * Told by the system chooser which app the user shared to; reports that target with the items
 * and screen of the share that opened the chooser.
 */
public class MediaShareTargetChosenReceiver extends BroadcastReceiver
{
    private static List<?> sharedItems;
    private static UIEventScreen sharedFrom;

    public static synchronized void setSharedItems(List<?> items, UIEventScreen screen)
    {
        sharedItems = items;
        sharedFrom = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // EXTRA_CHOSEN_COMPONENT can be absent, and then the target is reported as unknown.
        ComponentName target = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        HashMap<String, String> properties = new HashMap<>();
        properties.put("target", target == null ? "unknown" : target.getPackageName());
        synchronized(MediaShareTargetChosenReceiver.class)
        {
            // Without an earlier setSharedItems the event still goes out, with no count and a null
            // screen.
            if(sharedItems != null)
            {
                properties.put("count", String.valueOf(sharedItems.size()));
            }
            Analytics.trackUiEvent(context, UIEventAction.ActionShare, sharedFrom, properties);
        }
    }
}
