package com.renratro.android.obfuscated;

import android.net.Uri;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;

/** An OpenID provider's configuration (AppAuth's AuthorizationServiceConfiguration), read from its discovery document. */
public class ConfigurationFetcher extends AuthorizationServiceConfiguration
{
    public ConfigurationFetcher(AuthorizationServiceDiscovery discoveryDoc)
    {
        super(discoveryDoc);
    }

    /** Reads the discovery document at the URL; the callback runs on the main thread. */
    public static void fetch(Uri discoveryUri, Callback callback)
    {
        fetchFromUrl(discoveryUri, (configuration, exception) -> callback.onFetched(
                configuration == null ? null : new ConfigurationFetcher(configuration.discoveryDoc), exception),
                AuthService.CONNECTIONS);
    }

    public interface Callback
    {
        void onFetched(ConfigurationFetcher configuration, AuthorizationException exception);
    }
}
