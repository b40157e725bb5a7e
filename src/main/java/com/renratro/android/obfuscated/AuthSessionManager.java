/*
 * Runs an OpenID Connect authorization-code sign-in through the AppAuth library, keeping one
 * shared AuthState, one AuthorizationService created on demand, and four status flags.
 * fetchServiceConfiguration resets the flags, gets the discovery configuration (from the network
 * if none is held) and passes to sendAuthRequest, which starts the browser request whose
 * completion and cancellation intents both broadcast to OpenIDBroadcastReceiver.
 * onAuthorizationResult stores the response and sets either the cancellation flags or
 * restartRequired. fetchAuthTokens then exchanges the code, and refreshAuthTokens forces a token
 * refresh. Callers read needsServiceConfig, isAuthFlowAborted and isRestartRequired to choose the
 * next step, and reset clears everything.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.persona.OpenIDBroadcastReceiver;

import java.util.HashMap;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * Single source of truth for APP AUTH flow
 */
public class AuthSessionManager {

    /**
     * Discovery document URL, read once from string resources and parsed into a Uri for each
     * network fetch.
     */
    public final String apiOpenIdConfig;

    /**
     * Redirect URI built by joining the scheme string and the path string, with no separator added
     * between them.
     */
    public final String redirectUri;

    public Logger logger = LoggerFactory.getLogger(AuthSessionManager.class.getSimpleName());

    /**
     * Created eagerly when the class loads, so "AppContext" must already be registered in
     * ServiceLocator before the class is first touched, or the constructor fails.
     */
    public static final AuthSessionManager INSTANCE = new AuthSessionManager();

    /**
     * Null until discovery first succeeds and again after reset. It holds the service
     * configuration, the last authorization response and the tokens, and every token method reads
     * it.
     */
    public AuthState authState;

    /**
     * Created lazily by sendAuthRequest, fetchAuthTokens or refreshAuthTokens. It is disposed and
     * nulled in reset, and also in onAuthorizationResult when authState is present.
     */
    public AuthorizationService authService;

    public AuthSessionManager() {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        apiOpenIdConfig = context.getString(R.string.api_openid_config);
        redirectUri = context.getString(R.string.redirect_persona_scheme) + context.getString(R.string.redirect_persona_uri);
    }

    public static AuthSessionManager getInstance() { return INSTANCE; }

    // State variables
    public boolean discoveryFailed;
    /**
     * Set only when the user cancels the browser flow. discoveryFailed is set with it, and both
     * count only while authInProgress is true.
     */
    public boolean authCancelled;
    public boolean restartRequired;
    /**
     * Set true at the start of fetchServiceConfiguration and cleared only after a token callback
     * or by reset, so failure flags seen outside a flow are ignored.
     */
    public boolean authInProgress;

    /**
     * fromSettingScreen is not used here. It travels unchanged to sendAuthRequest and ends up as
     * an extra on the redirect broadcast.
     */
    public void fetchServiceConfiguration(@NonNull Activity activity, ErrorCallback callback, boolean fromSettingScreen) {
        discoveryFailed = false;
        authCancelled = false;
        restartRequired = false;
        authInProgress = true;
        // When a configuration is already held, the network fetch is skipped and the request is
        // sent at once.
        if (authState != null && authState.getAuthorizationServiceConfiguration() != null) {
            logger.debug("Service Configuration is Already Fetched. ");
            sendAuthRequest(activity, callback, fromSettingScreen);
        } else {
            // This will fetch the configuration from network
            AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(apiOpenIdConfig), (serviceConfig, exception) -> {
                // A failed fetch leaves authInProgress true and sets discoveryFailed, so
                // isAuthFlowAborted and needsServiceConfig both return true afterwards.
                if (exception != null) {
                    logAuthEvent(activity, exception, AnalyticEvent.RenratroAccountFail);
                    discoveryFailed = true;
                    logger.error("Service Configuration Exception. ", exception);
                    if (callback != null) callback.onMessage("Failed to fetch configuration");
                    return;
                }
                logger.debug("Service Configuration Fetched. ");
                // A null configuration without an exception keeps the previous state.
                // sendAuthRequest then reports the missing configuration.
                if (serviceConfig != null) authState = new AuthState(serviceConfig);
                sendAuthRequest(activity, callback, fromSettingScreen);
            }, AuthConnectionBuilder.INSTANCE);
        }
    }

    /**
     * Example: after a cancel, authState exists but authInProgress, authCancelled and
     * discoveryFailed are all true, so this returns true and discovery runs again.
     */
    public boolean needsServiceConfig() {
        return authState == null || isAuthFlowAborted();
    }

    public boolean isAuthFlowAborted() {
        return authInProgress && (authCancelled || discoveryFailed);
    }

    /**
     * Abort takes priority. A cancel sets authCancelled and discoveryFailed but not
     * restartRequired, and any abort makes this return false even if restartRequired is still set.
     */
    public boolean isRestartRequired() {
        return !(isAuthFlowAborted()) && restartRequired;
    }

    /**
     * Lets outside code force the aborted state. It takes effect only while authInProgress is
     * true.
     */
    public void markDiscoveryFailed() {
        discoveryFailed = true;
    }

    public void refreshAuthTokens(Context context, @NonNull TokenCallback callback) {
        if (authService == null) {
            authService = new AuthorizationService(context, AuthConnectionBuilder.CONFIGURATION);
        }
        AuthorizationServiceConfiguration config = authState != null ? authState.getAuthorizationServiceConfiguration() : null;
        if (config == null) {
            // Reports through onMessage, not onTokenRequestCompleted, and leaves authInProgress unchanged.
            discoveryFailed = true;
            logger.error("Configuration Unavailable. Restart Discovery");
            callback.onMessage("Configuration Unavailable. Restart Discovery");
            return;
        }
        // Cleared before the request goes out, so isRestartRequired stays false while the refresh
        // is in flight.
        restartRequired = false;
        logger.debug("Refreshing Auth Tokens...");
        // Refreshes the tokens even if they have not expired (the server turned the access token down).
        authState.setNeedsTokenRefresh(true);
        // The callback gets the access token, or null together with the exception. authInProgress
        // is cleared only after the callback returns, so the callback still sees the flow as in
        // progress.
        authState.performActionWithFreshTokens(authService, (accessToken, idToken, exception) -> {
            if (exception != null) logAuthEvent(context, exception, AnalyticEvent.RenratroAccountFail);
            callback.onTokenRequestCompleted(accessToken, exception);
            authInProgress = false;
        });
    }

    /**
     * Exchanges the authorization code from the last stored authorization response for tokens. It
     * needs onAuthorizationResult to have stored a response in authState first.
     */
    public void fetchAuthTokens(@NonNull Context context, @NonNull TokenCallback callback) {
        if (authService == null) {
            authService = new AuthorizationService(context, AuthConnectionBuilder.CONFIGURATION);
        }
        AuthorizationResponse authResponse = authState == null ? null : authState.getLastAuthorizationResponse();
        if (authResponse == null) {
            discoveryFailed = true;
            logger.error("AuthorizationResponse Unavailable. Restart Discovery");
            callback.onMessage("AuthorizationResponse Unavailable. Restart Discovery");
            return;
        }
        restartRequired = false;
        logger.debug("Fetching Auth Tokens...");
        authService.performTokenRequest(authResponse.createTokenExchangeRequest(), (tokens, exception) -> {
            if (exception != null) logAuthEvent(context, exception, AnalyticEvent.RenratroAccountFail);
            // The tokens or the error are recorded in authState before the callback runs, so the
            // callback can read the updated state.
            authState.update(tokens, exception);
            callback.onTokenRequestCompleted(tokens != null ? tokens.accessToken : null, exception);
            authInProgress = false;
        });
    }

    /**
     * If authState is null, the response is dropped and the service is kept, but the flags below
     * are still updated.
     */
    public void onAuthorizationResult(Context context, AuthorizationResponse authResponse, AuthorizationException authException) {
        if (authState != null) {
            authState.update(authResponse, authException);
            if (authService != null) authService.dispose();
            authService = null;
        }
        // Only an exception equal to GeneralErrors.USER_CANCELED_AUTH_FLOW counts as a cancellation and sets
        // both flags. Any other result, including success, marks a restart as required.
        if (AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.equals(authException)) {
            logAuthEvent(context, authException, AnalyticEvent.RenratroAccountCancel);
            authCancelled = true;
            discoveryFailed = true;
        } else {
            restartRequired = true;
        }
    }

    /**
     * Afterwards authState is null, so needsServiceConfig returns true and the next flow starts
     * with a fresh discovery.
     */
    public void reset()
    {
        if (authService != null)
        {
            authService.dispose();
            authService = null;
        }
        if (authState != null)
        {
            authState = null;
        }
        discoveryFailed = false;
        authCancelled = false;
        restartRequired = false;
        authInProgress = false;
    }

    /**
     * Builds an authorization-code request with the "openid email" scope, using the stored email
     * address as a login hint when it is non-empty.
     */
    public final void sendAuthRequest(@NonNull Activity activity, ErrorCallback callback, boolean fromSettingScreen) {
        AuthorizationServiceConfiguration config = authState != null ? authState.getAuthorizationServiceConfiguration() : null;
        if (config == null) {
            discoveryFailed = true;
            logger.error("Configuration Unavailable. Restart Discovery");
            if (callback != null) callback.onMessage("Configuration Unavailable. Restart Discovery");
            return;
        }

        logger.debug("Sending Persona Request... Waiting for Redirects...");
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                config,
                "YOUR_CLIENT_ID",
                "code",
                Uri.parse(redirectUri));

        authRequestBuilder.setScope("openid email");
        String emailAddress = (String) DeviceSetting.EmailAddress.getValue(activity);
        if (!TextUtils.isEmpty(emailAddress)) {
            authRequestBuilder.setLoginHint(emailAddress);
        }

        if (authService == null) {
            authService = new AuthorizationService(activity, AuthConnectionBuilder.CONFIGURATION);
        }

        // The completion and cancellation PendingIntents are the same: request code 0 with
        // FLAG_UPDATE_CURRENT. A later request therefore replaces the fromSettingScreen extra of
        // an earlier pending one.
        Intent intent = new Intent(activity, OpenIDBroadcastReceiver.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", fromSettingScreen);
        authService.performAuthorizationRequest(authRequestBuilder.build(),
                PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Records the AppAuth error code and error description under the HTTP status keys. The
     * description may be null.
     */
    public final void logAuthEvent(Context context, AuthorizationException exception, AnalyticEvent event) {
        HashMap<String, String> eventData = new HashMap<>(2);
        eventData.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(exception.code));
        eventData.put(ApiEvent.Keys.httpStatusMessage.toString(), exception.errorDescription);
        AnalyticsReporter.logEvent(context, event, eventData);
    }

    /**
     * Extends ErrorCallback so that the token methods can report missing configuration or response
     * through onMessage without calling onTokenRequestCompleted.
     */
    public interface TokenCallback extends ErrorCallback {
        void onTokenRequestCompleted(String accessToken, Exception exception);
    }

    public interface ErrorCallback {
        void onMessage(String message);
    }

}
