/*
 * Builds a popup from intent extras whose keys share one prefix: an icon resource, a header and a
 * message, with OK closing the popup. When the finish-on-Wi-Fi flag is set, onCreate registers a
 * connectivity receiver and onDestroy unregisters it, so the receiver lives exactly as long as the
 * activity.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.NetworkUtils;

/**
 * A popup screen with an icon, a header, a message and an OK button. It can close itself once
 * Wi-Fi connects.
 */
public class PopupActivity extends Activity
{
    /**
     * Every extra key is this prefix plus a name, so senders must build their keys the same way; a
     * key without the prefix is not read.
     */
    private static final String EXTRA = "com.renratro.android.mediabackup.vault.activity.extra.";

    /**
     * Stays null unless the finish-on-Wi-Fi extra was true; onDestroy relies on null to know there
     * is nothing to unregister.
     */
    private BroadcastReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_popup);
        Intent intent = getIntent();
        ((ImageView) findViewById(R.id.popup_icon)).setImageResource(intent.getIntExtra(EXTRA + "PopupActivityIconId", 0));
        ((TextView) findViewById(R.id.popup_header)).setText(intent.getStringExtra(EXTRA + "PopupActivityMessageHeader"));
        ((TextView) findViewById(R.id.popup_message)).setText(intent.getStringExtra(EXTRA + "PopupActivityMessage"));
        findViewById(R.id.popup_ok).setOnClickListener(v -> finish());
        // The flag defaults to false, so a popup started without it stays open until OK is tapped.
        if(intent.getBooleanExtra(EXTRA + "PopupActivityFinishOnWifiConnected", false))
        {
            wifiReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent broadcast)
                {
                    // CONNECTIVITY_ACTION fires on any network change, including a loss, so the
                    // broadcast alone is not enough; only a connected Wi-Fi closes the popup.
                    if(NetworkUtils.isWifiConnected(context))
                    {
                        finish();
                    }
                }
            };
            registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    protected void onDestroy()
    {
        if(wifiReceiver != null)
        {
            unregisterReceiver(wifiReceiver);
        }
        super.onDestroy();
    }
}
