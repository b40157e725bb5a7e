/*
 * Runs the forgot-password screen. The email field is prefilled from the stored account email, and
 * the send button is enabled only while the text passes EmailValidator. Sending saves the trimmed
 * email, clears the stored Mdn and starts a password-reset provisioning request by email. A failed
 * response comes back to showError, which marks the field and shows either a lockout note with a
 * support link or an email-not-found note. The request handle is kept so onDestroy can release it.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.Analytics;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.LinkSpanHelper;
import com.renratro.android.obfuscated.PendingTask;
import com.renratro.android.obfuscated.ProvisionClient;
import com.renratro.android.obfuscated.ViewCleaner;

/**
 * The user enters the account's email and asks for a reset code; once it is sent the provisioning
 * client opens ResetPasswordActivity, where the code and a new password are entered.
 */
public class ForgotPasswordActivity extends Activity
{
    private TextInputLayout emailInputBox;
    private EditText emailInput;
    private TextView errorNote;
    private Button sendButton;
    private PendingTask pendingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_forgot_password);
        emailInputBox = findViewById(R.id.forgot_password_email_input_box);
        emailInput = findViewById(R.id.forgot_password_email_input_text);
        errorNote = findViewById(R.id.forgot_password_error_note);
        sendButton = findViewById(R.id.forgot_password_send_button);
        sendButton.setOnClickListener(v -> requestCode());
        findViewById(R.id.header_back_button).setOnClickListener(v -> onBackPressed());
        // Each edit re-checks the address and clears the field's error, so typing after a failure
        // can enable sending again.
        AppHelper.addTextChangeListener(emailInput, () -> {
            sendButton.setEnabled(EmailValidator.isValid(emailInput.getText().toString()));
            emailInputBox.setError(null);
        });
        // Before any request the stored email may be null. setText then shows an empty field, and
        // the check below disables the button.
        String stored = (String) DeviceSetting.EmailAddress.getValue(this);
        emailInput.setText(stored);
        // Sets the button state for the prefilled text right away instead of waiting for an edit.
        sendButton.setEnabled(EmailValidator.isValid(emailInput.getText().toString()));
        Analytics.trackScreen(this, UIEventScreen.ForgotPassword);
    }

    private void requestCode()
    {
        DeviceUtils.hideKeyboard(this);
        Analytics.trackClick(this, UIView.EmailSubmit, UIEventScreen.ForgotPassword);
        errorNote.setVisibility(View.GONE);
        // The email is saved trimmed before the request starts. Setting Mdn to null removes its
        // key from device_settings.
        DeviceSetting.EmailAddress.setValue(this, emailInput.getText().toString().trim());
        DeviceSetting.Mdn.setValue(this, null);
        pendingRequest = ProvisionClient.send(this, UIEventScreen.ForgotPassword, ProvisionRequest.SendMethod.Email, null,
                ProvisionRequestType.PasswordReset, this::showError);
    }

    private void showError(ProvisionResponse response)
    {
        // A single space as the error puts the field into its error state without a visible
        // message; the note below carries the text.
        emailInputBox.setError(" ");
        // Sending stays off until the user edits the address, because only the text listener turns
        // it back on.
        sendButton.setEnabled(false);
        if(response.status == ProvisionResponse.Status.Type.Blocked)
        {
            errorNote.setText(Html.fromHtml(getString(R.string.otp_verify_code_lockout)));
            errorNote.setOnClickListener(v -> {
                Analytics.trackClick(this, UIView.ContactSupport, UIEventScreen.ForgotPassword);
                AppHelper.startPopupTask(this);
            });
            // The contact-us text inside the note is styled as a link in the link colour. Its own
            // callback does nothing, so a tap is handled by the note's click listener set above.
            LinkSpanHelper.applyLink(errorNote, getString(R.string.contact_us_text),
                    ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.sprint.R.color.link_color), () -> {});
            Analytics.trackError(this, UIView.OTPLockout, UIEventScreen.ForgotPassword);
        }
        else
        {
            // Clearing the listener drops the support action left behind by an earlier Blocked
            // response.
            errorNote.setOnClickListener(null);
            errorNote.setText(R.string.forgot_password_email_not_found);
            Analytics.trackError(this, UIView.EmailPasswordMismatch, UIEventScreen.ForgotPassword);
        }
        errorNote.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy()
    {
        // Hands over the request handle, which is null if nothing was sent, before the activity
        // goes away.
        ViewCleaner.release(pendingRequest);
        super.onDestroy();
    }
}
