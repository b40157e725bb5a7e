/*
 * Sets up process-wide state when the app starts. The application context, the main activity class
 * and a single sync progress observable go into shared registries, and receivers for power/battery
 * and connectivity broadcasts are registered. A copy of the last seen configuration is kept, so
 * each change can be compared field by field. The differences go to ConfigurationChangedService as
 * old/new string pairs.
 */
package com.renratro.android.mediabackup.vault;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import com.renratro.android.home.common.receivers.BatteryChangedReceiver;
import com.renratro.android.home.common.receivers.NetworkChangedReceiver;
import com.renratro.android.lib.common.configuration.ConfigurationChangedService;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.obfuscated.ActivityRegistry;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.SyncProgressObservable;

import java.util.HashMap;

/** Registers what the app's classes look up, and the receivers that only work at run time. */
public class MediaBackupApplication extends Application
{
    /**
     * A copy taken at start and after each change, so every comparison runs against the values
     * seen last.
     */
    private Configuration lastConfiguration;

    @Override
    public void onCreate()
    {
        super.onCreate();
        ServiceLocator.getInstance().register("AppContext", getApplicationContext());
        ActivityRegistry.getInstance().register(R.id.sync_main_activity, MainActivity.class);
        // The one sync progress observable: the sync service reports to it, the main screen watches it.
        ServiceLocator.getInstance().register(R.id.sync_progress_observable, new SyncProgressObservable());
        lastConfiguration = new Configuration(getResources().getConfiguration());

        IntentFilter battery = new IntentFilter();
        battery.addAction(Intent.ACTION_POWER_CONNECTED);
        battery.addAction(Intent.ACTION_POWER_DISCONNECTED);
        battery.addAction(Intent.ACTION_BATTERY_LOW);
        battery.addAction(Intent.ACTION_BATTERY_OKAY);
        registerReceiver(new BatteryChangedReceiver(), battery);
        registerReceiver(new NetworkChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Hands each changed configuration value, old and new, to the configuration handlers. */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        HashMap<String, String[]> changes = new HashMap<>();
        putChange(changes, "orientation", lastConfiguration.orientation, newConfig.orientation);
        putChange(changes, "screenWidthDp", lastConfiguration.screenWidthDp, newConfig.screenWidthDp);
        putChange(changes, "screenHeightDp", lastConfiguration.screenHeightDp, newConfig.screenHeightDp);
        putChange(changes, "smallestScreenWidthDp", lastConfiguration.smallestScreenWidthDp, newConfig.smallestScreenWidthDp);
        putChange(changes, "uiMode", lastConfiguration.uiMode, newConfig.uiMode);
        // The locale is compared as text. String.valueOf turns a null locale into "null", so
        // putChange never calls equals on null; the int fields are boxed and are never null
        // either.
        putChange(changes, "locale", String.valueOf(lastConfiguration.locale), String.valueOf(newConfig.locale));
        // The baseline moves before the service starts, so a change is reported once, not again at
        // the next configuration change.
        lastConfiguration = new Configuration(newConfig);
        // The service is not started when none of the six tracked values moved, for instance when
        // only a field outside this list changed.
        if(!changes.isEmpty())
        {
            startService(new Intent(this, ConfigurationChangedService.class)
                    .putExtra("com.renratro.android.lib.common.intent.configuration.extra.Changes", changes));
        }
    }

    private static void putChange(HashMap<String, String[]> changes, String name, Object oldValue, Object newValue)
    {
        // Boxed values compare by content. Orientation going from 1 to 2 is stored as orientation
        // -> ["1", "2"].
        if(!oldValue.equals(newValue))
        {
            changes.put(name, new String[] {String.valueOf(oldValue), String.valueOf(newValue)});
        }
    }
}
