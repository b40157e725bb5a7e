/*
 * Notifies the registered app-upgrade listeners when the app's own package has been replaced and
 * ignores every other broadcast. The listeners come from the component registry's app-upgrade
 * handler array and are called synchronously inside onReceive, in registry order.
 */
package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.ComponentRegistry;

import java.util.Iterator;

public class UpgradeReceiver extends BroadcastReceiver
{
    public interface AppUpgradeListener
    {
        void onAppUpgrade(Context context, String action);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Listeners run only for the app's own upgrade, and receive that action string.
        if(intent != null &&
                (intent.getAction() != null && Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())))
        {
            for(Iterator iterator = ComponentRegistry.getInstance().getComponents(R.array.app_upgrade_handler).iterator();
                    iterator.hasNext();)
            {
                // Each registered component must implement AppUpgradeListener. A mismatch throws
                // ClassCastException before the later listeners run.
                AppUpgradeListener listener = (AppUpgradeListener) iterator.next();
                listener.onAppUpgrade(context, intent.getAction());
            }
        }
    }
}
