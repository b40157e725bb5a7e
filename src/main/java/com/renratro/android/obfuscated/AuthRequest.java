package com.renratro.android.obfuscated;

import android.net.Uri;

import net.openid.appauth.AuthorizationRequest;

/** An OpenID authorization request (AppAuth's AuthorizationRequest, with PKCE). */
public final class AuthRequest
{
    final AuthorizationRequest request;

    private AuthRequest(AuthorizationRequest request)
    {
        this.request = request;
    }

    public static final class Builder
    {
        private final AuthorizationRequest.Builder builder;

        public Builder(ConfigurationFetcher configuration, String clientId, String responseType, Uri redirectUri)
        {
            builder = new AuthorizationRequest.Builder(configuration, clientId, responseType, redirectUri);
        }

        public Builder setScope(String scope)
        {
            builder.setScope(scope);
            return this;
        }

        public Builder setLoginHint(String loginHint)
        {
            builder.setLoginHint(loginHint);
            return this;
        }

        public AuthRequest build()
        {
            return new AuthRequest(builder.build());
        }
    }
}
