package com.renratro.android.mediabackup.vault.cognito;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;

/**
 * Stand-in: the Cognito sign-in screen. The Cognito sign-in service is not part of this app,
 * so this screen only says so. WelcomeActivity opens it only when feature_cognito_provisioning is on
 * (it is off).
 */
public class CognitoLogInActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.cognito_not_available);
        setContentView(text);
    }
}
