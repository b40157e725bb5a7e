/*
 * Answers connectivity questions from ConnectivityManager's active network. Each check queries it
 * afresh, and a missing manager or network counts as not connected.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The state of the active network. */
public final class NetworkUtils
{
    private static NetworkInfo activeNetwork(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service is treated like having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context)
    {
        return isConnected(context);
    }

    public static boolean isNetworkUnavailable(Context context)
    {
        return !isConnected(context);
    }

    public static boolean isWifiConnected(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        // True only when the active, connected network is Wi-Fi; a connected mobile network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
