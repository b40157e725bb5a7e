/*
 * Sign-in screen that takes a password plus an email address, or a phone number in the same
 * emailInput field when the UseMdnOnSignIn extra is true. onCreate reads that extra into useMdn
 * before bindViews, setupValidation and bindLinks, and each of these branches on it.
 * validateInputs runs on every edit of either field and stores emailValid and passwordValid, which
 * the focus listeners reuse to flag fields. signIn stores the credentials in device settings and
 * sends a SignIn request; on error showSignInError marks the form and sets hasError, so the next
 * edit clears the field errors.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.Analytics;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.EmailSuggester;
import com.renratro.android.obfuscated.LinkSpanHelper;
import com.renratro.android.obfuscated.ViewCleaner;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.PendingTask;
import com.renratro.android.obfuscated.PasswordValidator;
import com.renratro.android.obfuscated.ProvisionClient;
import com.renratro.android.obfuscated.EmailSuggestionPrompt;
import com.renratro.android.obfuscated.PhoneNumberWatcher;
import com.google.android.material.textfield.TextInputLayout;

public class UserSignInActivity extends Activity
{

    public final Logger logger = LoggerFactory.getLogger(UserSignInActivity.class);
    /**
     * Validity of whatever the first field holds, which is an email address or a phone number
     * depending on useMdn.
     */
    public boolean emailValid;
    public boolean passwordValid;
    /**
     * Raised by showSignInError; validateInputs clears both field errors on the next edit and
     * lowers it.
     */
    public boolean hasError;

    public TextView subHeading;
    public TextView forgotPasswordLink;
    public TextView forgotEmailLink;
    public Button signInButton;
    public TextInputLayout emailInputBox;
    public TextInputLayout passwordInputBox;
    public TextView passwordToggle;
    public EditText passwordInput;
    public EditText emailInput;

    /**
     * Set in onCreate from the intent before any view setup, and read by nearly every method here.
     */
    public boolean useMdn;
    public UIEventScreen screen = UIEventScreen.SignIn;
    public PendingTask pendingRequest;

    /**
     * Depends on useMdn being set already. The forgot-email link shows unless the
     * ShowForgotEmailText extra is false. In phone mode the first field takes phone input, is
     * capped at the formatted_mdn_length_max resource, and the password box's top margin is
     * doubled.
     */
    public final void bindViews()
    {
        subHeading = findViewById(R.id.activity_user_sign_in_sub_heading);
        forgotPasswordLink = findViewById(R.id.activity_user_sign_in_forgot_password);
        forgotEmailLink = findViewById(R.id.activity_user_sign_in_forgot_email);

        signInButton = findViewById(R.id.activity_user_sign_in_button);
        signInButton.setOnClickListener(v -> signIn());
        signInButton.setEnabled(false);

        passwordToggle = findViewById(R.id.activity_user_sign_in_password_toggle);
        passwordInput = findViewById(R.id.activity_user_sign_in_password_input_text);

        emailInputBox = findViewById(R.id.activity_user_sign_in_email_input_box);
        emailInput = findViewById(R.id.activity_user_sign_in_email_input_text);
        passwordInputBox = findViewById(R.id.activity_user_sign_in_password_input_box);

        findViewById(R.id.header_back_button).setOnClickListener(v -> onBackPressed());

        Intent intent = getIntent();
        forgotEmailLink.setVisibility(intent.getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowForgotEmailText", true)
                ? View.VISIBLE : View.GONE
        );

        findViewById(R.id.activity_user_sign_in_mdn_note).setVisibility(useMdn ? View.VISIBLE : View.GONE);

        if (useMdn)
        {
            emailInput.setInputType(InputType.TYPE_CLASS_PHONE);
            emailInput.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(getResources().getInteger(com.renratro.android.mediabackup.vault.sprint.R.integer.formatted_mdn_length_max))
            });
            emailInputBox.setHint(getText(R.string.sign_in_phone_hint));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) passwordInputBox.getLayoutParams();
            params.topMargin *= 2;
        }
    }

    /**
     * The forgot-email link opens another copy of this activity in phone mode with the
     * forgot-email link hidden, so that screen does not offer the link again.
     */
    public final void bindLinks()
    {
        forgotPasswordLink.setOnClickListener(v -> {
            Analytics.trackClick(this, UIView.ForgotPassword, screen);
            startActivity(new Intent(this, ForgotPasswordActivity.class));
        });
        forgotEmailLink.setOnClickListener(v -> {
            Analytics.trackClick(this, UIView.ForgotEmail, screen);
            Intent switchIntent = new Intent(this, UserSignInActivity.class);
            switchIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowForgotEmailText", false);
            switchIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.UseMdnOnSignIn", true);
            startActivity(switchIntent);
        });
    }

    /**
     * In phone mode, PhoneNumberWatcher calls validateInputs on edits. In email mode, focus gain
     * scrolls the form after the configured delay and clears the error; focus loss flags a
     * non-empty invalid address, or else asks EmailSuggester and offers any differing suggestion.
     */
    public final void setupValidation()
    {
        int autoScrollY = getResources().getDimensionPixelSize(com.renratro.android.mediabackup.vault.sprint.R.dimen.signin_auto_scroll_delta);
        int inputBoxScrollDelay = getResources().getInteger(com.renratro.android.mediabackup.vault.sprint.R.integer.input_box_scroll_delay);

        EmailSuggestionPrompt emailConfirmer = new EmailSuggestionPrompt(screen);

        if (useMdn)
        {
            emailInput.addTextChangedListener(new PhoneNumberWatcher(emailInput, this::validateInputs));
        }
        else
        {
            emailInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus)
                {
                    emailInput.postDelayed(() -> {
                        findViewById(R.id.activity_user_sign_in_scrollview).scrollTo(0, autoScrollY);
                    },
                            inputBoxScrollDelay);
                    emailInputBox.setError(null);
                    emailConfirmer.reset(true);
                }
                else if (emailInput.length() != 0 && !emailValid)
                {
                    emailInputBox.setError(getString(R.string.verify_email_header));
                }
                else
                {
                    String suggestedEmail = EmailSuggester.suggest(emailInput.getText().toString());
                    // A non-zero compareTo means the suggestion differs from the typed text, so it
                    // is offered.
                    if (suggestedEmail.compareTo(emailInput.getText().toString()) != 0)
                    {
                        emailConfirmer.showSuggestion(emailInput, suggestedEmail);
                    }
                    else
                    {
                        // The prompt is reset with true only when the suggestion is empty.
                        emailConfirmer.reset(TextUtils.isEmpty(suggestedEmail));
                    }
                }
            });
            AppHelper.addTextChangeListener(emailInput, this::validateInputs);
        }

        passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
            {
                passwordInputBox.setError(null);
                passwordToggle.setVisibility(View.VISIBLE);
                passwordInput.postDelayed(() -> {
                    findViewById(R.id.activity_user_sign_in_scrollview).scrollTo(0, autoScrollY);
                }, inputBoxScrollDelay);
            }
            else
            {
                passwordToggle.setVisibility(View.GONE);
                if (passwordInput.length() != 0 && !passwordValid)
                {
                    // A single space puts the box into its error state without a visible message.
                    passwordInputBox.setError(" ");
                }
            }
        });
        AppHelper.addTextChangeListener(passwordInput, this::validateInputs);
    }

    /**
     * Phone mode only finishes this copy; email mode opens WelcomeActivity first, and both play
     * the slide animation.
     */
    @Override
    public void onBackPressed()
    {
        if (!useMdn)
        {
            startActivity(new Intent(this,WelcomeActivity.class));
        }

        overridePendingTransition(com.renratro.android.mediabackup.vault.sprint.R.anim.slide_frag_in,
                com.renratro.android.mediabackup.vault.sprint.R.anim.slide_frag_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_user_sign_in);

        // Defaults to email mode when the extra is missing.
        useMdn = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.UseMdnOnSignIn", false);
        if (useMdn)
        {
            screen = UIEventScreen.SignInWithPhoneNumber;
        }

        bindViews();
        setupValidation();
        bindLinks();

        // Runs after bindViews so that passwordInput and passwordToggle are already assigned.
        AppHelper.bindPasswordToggle(passwordInput, passwordToggle);

        Analytics.trackScreen(this, screen);
    }

    @Override
    public void onDestroy()
    {
        // Empties the password field before the activity is destroyed.
        passwordInput.setText("");
        ViewCleaner.release(pendingRequest);
        super.onDestroy();
    }

    /**
     * Stores the password and the "Return" NewUser marker, saves exactly one of email or number
     * and sets the other to null, and then sends a SignIn request with showSignInError as the
     * error handler.
     */
    public void signIn()
    {
        DeviceUtils.hideKeyboard(this);

        SecuredDeviceSetting.Password.setValue(this, passwordInput.getText().toString());
        DeviceSetting.NewUser.setValue(this, "Return");
        Analytics.trackEvent(this, useMdn ? UIView.SignInWithPhoneNumber : UIView.SignIn, screen);

        if (useMdn)
        {
            // The button was enabled only when getValidMdn returned non-null for this text, so the
            // stored number comes from that same call.
            DeviceSetting.Mdn.setValue(this, AppHelper.getValidMdn(this, emailInput.getText().toString()));
            DeviceSetting.EmailAddress.setValue(this, null);
        }
        else
        {
            DeviceSetting.EmailAddress.setValue(this, emailInput.getText().toString());
            DeviceSetting.Mdn.setValue(this, null);
        }

        pendingRequest = ProvisionClient.send(this, screen, null, null, ProvisionRequestType.SignIn, this::showSignInError);
    }

    /**
     * Example: a valid email address with a password that PasswordValidator rejects leaves the
     * button disabled; fixing the password enables it. In phone mode the field is valid when
     * getValidMdn returns non-null.
     */
    public final void validateInputs()
    {
        if (useMdn)
        {
            emailValid = AppHelper.getValidMdn(this, emailInput.getText().toString()) != null;
        }
        else
        {
            emailValid = EmailValidator.isValid(emailInput.getText().toString());
        }
        passwordValid = PasswordValidator.isValid(passwordInput.getText().toString().toCharArray(), this);
        signInButton.setEnabled(passwordValid && emailValid);

        if (hasError)
        {
            emailInputBox.setError(null);
            passwordInputBox.setError(null);
            hasError = false;
        }
    }

    /**
     * Turns the heading red with an error icon, marks both boxes and disables sign-in until the
     * next edit runs validateInputs again. A Blocked status shows the lockout text with a contact
     * link; any other status shows the mismatch text for the current mode.
     */
    public final void showSignInError(ProvisionResponse response)
    {
        logger.debug("Error while Signing Up" + response.status);

        hasError = true;

        subHeading.setTextColor(ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.sprint.R.color.red_text_color));
        subHeading.setCompoundDrawablesWithIntrinsicBounds(com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_error,0,0,0);
        signInButton.setEnabled(false);

        emailInputBox.setError(" ");
        passwordInputBox.setError(" ");

        if (response.status == ProvisionResponse.Status.Type.Blocked)
        {
            subHeading.setText(Html.fromHtml(getString(R.string.otp_verify_code_lockout)));
            Analytics.trackError(this, UIView.OTPLockout, screen);

            subHeading.setOnClickListener(view -> {
                Analytics.trackClick(this, UIView.ContactSupport, screen);
                AppHelper.startPopupTask(this);
            });
            LinkSpanHelper.applyLink(subHeading, getString(R.string.contact_us_text),
                    ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.sprint.R.color.link_color), () -> {});
        }
        else
        {
            // Removes any contact handler left by an earlier lockout before the mismatch text is
            // shown.
            subHeading.setOnClickListener(null);
            subHeading.setText(getString(useMdn ? R.string.sign_in_account_already_provisioned_mdn
                    : R.string.sign_in_account_already_provisioned));
            Analytics.trackError(this, useMdn ? UIView.PhoneNumberPasswordMismatch : UIView.EmailPasswordMismatch, screen);
        }
    }
}
