/*
 * Screen that obtains tokens through AuthSessionManager and then provisions the device. onCreate
 * binds views and calls requestToken; a token leads to startProvisioning, whose ProvisionClient
 * callback onProvisionResponse picks an error to show, while token failures go through
 * checkNetworkState. Errors appear either inline through showError, where Try again retries, or in
 * an ErrorDialog whose dismissal resets the session and finishes the activity. The errorShown and
 * tokenInvalid flags carry state between these callbacks, and releaseResources frees the pending
 * request and resets the session on back press and destroy.
 */
package com.renratro.android.mediabackup.vault.persona;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsReporter;
import com.renratro.android.obfuscated.AuthSessionManager;
import com.renratro.android.obfuscated.DialogParams;
import com.renratro.android.obfuscated.ErrorDialog;
import com.renratro.android.obfuscated.NetworkUtils;
import com.renratro.android.obfuscated.PendingTask;
import com.renratro.android.obfuscated.ProvisionClient;
import com.renratro.android.obfuscated.ViewCleaner;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.Analytics;

import java.util.HashMap;

/**
 * Retrieves authentication tokens from Persona and provisions the device.
 */
public class PersonaActivity extends AppCompatActivity {
    public static final UIEventScreen errorScreen = UIEventScreen.RenratroAccountError;
    public Logger logger = LoggerFactory.getLogger(PersonaActivity.class.getSimpleName());

    public TextView titleView;
    public TextView messageView;
    public TextView contactSupportView;
    public Button tryAgainButton;
    public Button backButton;
    public ProgressBar progressBar;

    /**
     * Set by showError and onProvisionResponse; while it is false, onProvisionResponse first
     * records the error screen view.
     */
    public boolean errorShown;
    /**
     * Kept so releaseResources can pass it to ViewCleaner.release.
     */
    public PendingTask provisionRequest;
    /**
     * Set on an access-token validation failure and cleared by startProvisioning; onTryAgain uses
     * it to choose between refreshing tokens and refetching the service configuration.
     */
    public boolean tokenInvalid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_persona);
        bindViews();
        requestToken();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate; an aborted flow closes the screen, and a session needing
        // restart starts token retrieval again.
        if (AuthSessionManager.getInstance().isAuthFlowAborted()) {
            finish();
        } else if (AuthSessionManager.getInstance().isRestartRequired()) {
            requestToken();
        }
    }

    public final void requestToken() {
        // Shows the spinner before the asynchronous fetch; each callback ends in provisioning or
        // an error view.
        setLoading(true);
        AuthSessionManager.getInstance().fetchAuthTokens(this,
                new AuthSessionManager.TokenCallback() {
                    @Override
                    public void onMessage(String message) {
                        logger.error("onRequestFailed: " + message);
                        // On a message the service configuration is fetched again with the flag
                        // true, and whatever result arrives is reported as a network or generic
                        // error.
                        AuthSessionManager.getInstance()
                                .fetchServiceConfiguration(
                                        PersonaActivity.this,
                                        result -> {
                                            checkNetworkState(true);
                                        },
                                        true);
                    }

                    @Override
                    public void onTokenRequestCompleted(String accessToken, Exception e) {
                        logger.debug("Received onTokenRequestCompleted");
                        if (e != null) {
                            checkNetworkState(true);
                        } else {
                            startProvisioning(accessToken);
                        }
                    }
                });
    }

    public final void bindViews() {
        if (isFinishing()) {
            return;
        }
        progressBar = findViewById(R.id.progress);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);

        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(v -> onBackPressed());

        tryAgainButton = findViewById(R.id.btn_try_again);
        tryAgainButton.setOnClickListener(v -> onTryAgain());

        contactSupportView = findViewById(R.id.btn_contact_support);
        contactSupportView.setOnClickListener(v -> onContactSupport());
    }

    /**
     * Returns true only when offline, after showing the no-network dialog; when online it shows
     * the generic inline error if showErrors is true and otherwise does nothing, returning false.
     * onProvisionResponse relies on this to skip its own error choice when offline.
     */
    public final boolean checkNetworkState(boolean showErrors) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorDialog(this, UIView.NetworkUnavailable, errorScreen,
                    R.string.no_network_header, R.string.no_network_message, null);
            return true;
        } else if (showErrors) {
            showError(R.string.provision_generic_error_header,
                    R.string.provision_generic_error_message);
        }
        return false;
    }

    public final void onProvisionResponse(ProvisionResponse response) {
        if (!errorShown) {
            Analytics.trackScreen(this, errorScreen);
        }

        errorShown = true;
        if (!checkNetworkState(false)) {
            // A null response or status, or an Unhandled status, gets the server-unavailable
            // dialog; the two access-token failures mark tokenInvalid so Try again refreshes
            // tokens; any other status shows the generic inline error.
            if (response == null || response.status == null || response.status
                    instanceof ProvisionResponse.Status.Unhandled) {
                showErrorDialog(this, UIView.ServerUnavailable, errorScreen,
                        R.string.provision_persona_server_error_header,
                        R.string.provision_persona_server_unavailable_error_message, null);
            } else if (response.status == ProvisionResponse.Status.Type.ACCESS_TOKEN_VALIDATION_FAILED
                    || response.status == ProvisionResponse.Status.Type.INVALID_ACCESS_TOKEN) {
                Analytics.trackError(this, UIView.InvalidAccessToken, errorScreen);
                tokenInvalid = true;
                showError(R.string.provision_persona_token_invalid_error_header,
                        R.string.provision_persona_token_invalid_error_message);
            } else {
                Analytics.trackError(this, UIView.GenericError, errorScreen);
                showError(R.string.provision_generic_error_header,
                        R.string.provision_generic_error_message);
            }
        }
    }

    public final void startProvisioning(String authToken) {
        // Cleared before each attempt so a later non-token error does not send Try again down the
        // refresh path.
        tokenInvalid = false;
        AnalyticsReporter.reportEvent(this, AnalyticEvent.RenratroAccountSuccess);
        provisionRequest = ProvisionClient.provision(this,
                authToken, ProvisionRequestType.Provision, this::onProvisionResponse);
    }

    public final void showError(@StringRes int title, @StringRes int message) {
        errorShown = true;
        titleView.setText(title);
        messageView.setText(message);
        setLoading(false);
    }

    public final void setLoading(boolean isLoading) {
        // Loading hides and disables the error controls and shows only the progress bar; false
        // does the reverse.
        tryAgainButton.setEnabled(!isLoading);
        contactSupportView.setEnabled(!isLoading);
        int visibility = isLoading ? View.GONE : View.VISIBLE;
        titleView.setVisibility(visibility);
        messageView.setVisibility(visibility);
        tryAgainButton.setVisibility(visibility);
        contactSupportView.setVisibility(visibility);
        backButton.setVisibility(visibility);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public final void onContactSupport() {
        Analytics.trackUIEvent(this, UIView.ContactSupport, errorScreen);
        AppHelper.startPopupTask(this);
    }

    public final void onTryAgain() {
        Analytics.trackUIEvent(this, UIView.TryAgain, errorScreen);
        setLoading(true);
        // With an invalid token, tokens are refreshed and provisioning restarts; otherwise only
        // the service configuration is refetched, after which checkNetworkState(true) shows an
        // error again.
        if (tokenInvalid) {
            AuthSessionManager.getInstance()
                    .refreshAuthTokens(this, new AuthSessionManager.TokenCallback() {
                        @Override
                        public void onTokenRequestCompleted(String accessToken, Exception e) {
                            if (e != null) {
                                checkNetworkState(true);
                                return;
                            }
                            startProvisioning(accessToken);
                        }

                        @Override
                        public void onMessage(String message) {
                            checkNetworkState(true);
                        }
                    });
        } else {
            AuthSessionManager.getInstance().fetchServiceConfiguration(this, result -> {
                checkNetworkState(true);
            }, true);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the Back event is tracked and resources released;
        // onDestroy calls releaseResources again when the activity is destroyed.
        super.onBackPressed();
        Analytics.trackUIEvent(this, UIView.Back, errorScreen);
        releaseResources();
    }

    public final void releaseResources() {
        ViewCleaner.release(provisionRequest);
        AuthSessionManager.getInstance().reset();
    }

    public static void showErrorDialog(Activity activity, @Nullable UIView view,
            UIEventScreen errorScreen, int title, int message,
            HashMap<String, String> analyticContext) {
        // Static so any Activity can use it; dismissing the dialog resets the session and finishes
        // that activity, and a null view is tracked as GenericError.
        DialogParams params = new DialogParams();
        params.iconRes = com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_popup_error;
        params.title = activity.getString(title);
        params.message = activity.getString(message);
        params.positiveText = activity.getString(R.string.popup_ok_text);
        new ErrorDialog(activity, new ErrorDialog.DismissListener() {
            @Override
            public void onDismiss() {
                AuthSessionManager.getInstance().reset();
                activity.finish();
            }
        }, params).show();
        if (view == null) {
            view = UIView.GenericError;
        }
        Analytics.trackEvent(activity, view, errorScreen, analyticContext);
    }
}
