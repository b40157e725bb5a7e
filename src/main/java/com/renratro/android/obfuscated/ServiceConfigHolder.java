package com.renratro.android.obfuscated;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

/** The state of one OpenID login (AppAuth's AuthState): configuration, authorization and tokens. */
public class ServiceConfigHolder extends AuthState
{
    private final ConfigurationFetcher configuration;

    public ServiceConfigHolder(ConfigurationFetcher configuration)
    {
        super(configuration);
        this.configuration = configuration;
    }

    public ConfigurationFetcher getConfiguration()
    {
        return configuration;
    }

    public AuthResponse getAuthResponse()
    {
        AuthorizationResponse response = getLastAuthorizationResponse();
        return response == null ? null : new AuthResponse(response);
    }

    public void updateAuthorization(AuthResponse response, AuthorizationException exception)
    {
        update(response == null ? null : response.response, exception);
    }

    public void updateTokens(TokenResponse tokens, AuthorizationException exception)
    {
        update(tokens, exception);
    }

    /** Refreshes the tokens even if they have not expired (the server turned the access token down). */
    public void refreshTokens(AuthService service, AuthStateAction action)
    {
        setNeedsTokenRefresh(true);
        performActionWithFreshTokens(service, action);
    }
}
