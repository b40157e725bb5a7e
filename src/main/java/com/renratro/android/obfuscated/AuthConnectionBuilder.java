/*
 * The builder checks each uri before opening it, then returns an unconnected HttpURLConnection
 * with fixed timeouts and redirects off.
 */
package com.renratro.android.obfuscated;

import android.net.Uri;

import androidx.annotation.NonNull;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.connectivity.ConnectionBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/** AppAuth's connections to the OpenID provider: over https, or over http on this machine. */
public final class AuthConnectionBuilder implements ConnectionBuilder
{
    /**
     * There is one shared, stateless instance, also used by CONFIGURATION.
     */
    public static final AuthConnectionBuilder INSTANCE = new AuthConnectionBuilder();

    /** For an AuthorizationService that reaches the provider through these connections. */
    public static final AppAuthConfiguration CONFIGURATION = new AppAuthConfiguration.Builder().setConnectionBuilder(INSTANCE).build();

    @NonNull
    @Override
    public HttpURLConnection openConnection(@NonNull Uri uri) throws IOException
    {
        boolean https = "https".equals(uri.getScheme());
        // http is allowed only when the host resolves to a loopback address, as localhost does.
        // getByName may do a lookup, and its UnknownHostException escapes as the IOException.
        if (!https && !("http".equals(uri.getScheme()) && InetAddress.getByName(uri.getHost()).isLoopbackAddress()))
        {
            throw new IOException("Only https, or http on loopback: " + uri);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        // Connecting may take at most 15 seconds, and each read at most 10 seconds.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);
        // Redirects are handed back to AppAuth instead of being followed, so a redirect cannot
        // lead to a url that the check above never saw.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
