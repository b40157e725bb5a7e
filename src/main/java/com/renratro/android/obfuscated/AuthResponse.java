package com.renratro.android.obfuscated;

import android.content.Intent;

import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenRequest;

/** The provider's answer to an authorization request (AppAuth's AuthorizationResponse). */
public final class AuthResponse
{
    final AuthorizationResponse response;

    AuthResponse(AuthorizationResponse response)
    {
        this.response = response;
    }

    /** The response AppAuth put in the result intent, or null if it holds none. */
    public static AuthResponse fromIntent(Intent intent)
    {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        return response == null ? null : new AuthResponse(response);
    }

    /** The request exchanging the authorization code (with its PKCE verifier) for tokens. */
    public TokenRequest createTokenRequest()
    {
        return response.createTokenExchangeRequest();
    }
}
