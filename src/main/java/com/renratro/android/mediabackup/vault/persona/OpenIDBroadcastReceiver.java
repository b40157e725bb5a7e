/*
 * Hands the result of an AppAuth authorization redirect to AuthSessionManager when the persona
 * feature flag is enabled. A user-cancelled flow clears the stored email address; every other
 * outcome, success or error, opens PersonaActivity, with FLAG_ACTIVITY_NEW_TASK because a
 * receiver's Context is not an Activity.
 */
package com.renratro.android.mediabackup.vault.persona;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.obfuscated.AuthSessionManager;
import com.renratro.android.obfuscated.FeatureFlags;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

/**
 * Receives OpenID authentication Intents, possibly launching PersonaActivity
 */
public class OpenIDBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!FeatureFlags.isEnabled(context, R.bool.feature_persona_authenticate))
            return;

        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException error = AuthorizationException.fromIntent(intent);
        // The session manager receives the response and error before the branch, so it sees
        // cancellations too.
        AuthSessionManager.getInstance().onAuthorizationResult(context, response, error);
        if (AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.equals(error)) {
            // Remove the stored email address
            DeviceSetting.EmailAddress.setValue(context, null);
        } else {
            Intent startActivityIntent = new Intent(context, PersonaActivity.class);
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startActivityIntent);
        }
    }
}
