/*
 * Receives broadcasts and passes each action string to every listener registered in the component
 * registry under the battery-changed handler array, in the registry's iteration order.
 */
package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.ComponentRegistry;

import java.util.Iterator;

public class BatteryChangedReceiver extends BroadcastReceiver
{
    public interface BatteryChangedListener
    {
        void onBatteryChanged(Context context, String action);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent != null && intent.getAction() != null)
        {
            for(Iterator iterator = ComponentRegistry.getInstance().getComponents(R.array.battery_changed_handler).iterator();
                    iterator.hasNext();)
            {
                // Each registered component must implement BatteryChangedListener. Any other type
                // makes this cast throw ClassCastException, which stops the loop.
                BatteryChangedListener listener = (BatteryChangedListener) iterator.next();
                listener.onBatteryChanged(context, intent.getAction());
            }
        }
    }
}
