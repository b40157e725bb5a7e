package com.renratro.android.obfuscated;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.connectivity.ConnectionBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/** AppAuth's AuthorizationService, reaching the provider over https, or over http on this machine. */
public class AuthService extends AuthorizationService
{
    static final ConnectionBuilder CONNECTIONS = uri -> {
        boolean https = "https".equals(uri.getScheme());
        if (!https && !("http".equals(uri.getScheme()) && InetAddress.getByName(uri.getHost()).isLoopbackAddress()))
        {
            throw new IOException("Only https, or http on loopback: " + uri);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);
        connection.setInstanceFollowRedirects(false);
        return connection;
    };

    public AuthService(Context context)
    {
        super(context, new AppAuthConfiguration.Builder().setConnectionBuilder(CONNECTIONS).build());
    }

    /** Opens the provider's login in a browser; the result comes to one of the two intents. */
    public void authorize(AuthRequest request, PendingIntent completed, PendingIntent cancelled)
    {
        performAuthorizationRequest(request.request, completed, cancelled);
    }

    public void requestTokens(TokenRequest request, TokenResponseCallback callback)
    {
        performTokenRequest(request, callback);
    }
}
