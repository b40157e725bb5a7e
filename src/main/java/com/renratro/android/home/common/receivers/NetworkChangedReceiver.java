/*
 * Receives broadcasts and passes each action string to every listener registered under the
 * network-changed handler array, in registry order.
 */
package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.ComponentRegistry;

import java.util.Iterator;

public class NetworkChangedReceiver extends BroadcastReceiver
{
    public interface NetworkChangedListener
    {
        void onNetworkChanged(Context context, String action);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent != null && intent.getAction() != null)
        {
            // A sticky broadcast is delivered again when the receiver registers. Skipping it means
            // listeners react only to changes that happen after registration.
            if(isInitialStickyBroadcast())
            {
                return;
            }

            for(Iterator iterator = ComponentRegistry.getInstance().getComponents(R.array.network_changed_handler).iterator();
                    iterator.hasNext();)
            {
                // Every registered component must implement NetworkChangedListener, or this cast
                // fails.
                NetworkChangedListener listener = (NetworkChangedListener) iterator.next();
                listener.onNetworkChanged(context, intent.getAction());
            }
        }
    }
}
