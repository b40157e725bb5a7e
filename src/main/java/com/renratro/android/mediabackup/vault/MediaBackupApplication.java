package com.renratro.android.mediabackup.vault;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renratro.android.home.common.receivers.BatteryChangedReceiver;
import com.renratro.android.home.common.receivers.NetworkChangedReceiver;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.obfuscated.ActivityRegistry;
import com.renratro.android.obfuscated.ServiceLocator;

/** Registers what the app's classes look up, and the receivers that only work at run time. */
public class MediaBackupApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        ServiceLocator.getInstance().register("AppContext", getApplicationContext());
        ActivityRegistry.getInstance().register(R.id.sync_main_activity, MainActivity.class);

        IntentFilter battery = new IntentFilter();
        battery.addAction(Intent.ACTION_POWER_CONNECTED);
        battery.addAction(Intent.ACTION_POWER_DISCONNECTED);
        battery.addAction(Intent.ACTION_BATTERY_LOW);
        battery.addAction(Intent.ACTION_BATTERY_OKAY);
        registerReceiver(new BatteryChangedReceiver(), battery);
        registerReceiver(new NetworkChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
