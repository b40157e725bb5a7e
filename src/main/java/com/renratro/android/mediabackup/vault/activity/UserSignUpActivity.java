/*
 * Collects a phone number, email address and password for sign-up, and re-checks all three plus
 * the EULA checkbox on each change so that the sign-up button is enabled only when every check
 * passes. onCreate wires the views first, then focus listeners that scroll the form into view and
 * show an error when focus leaves an invalid, non-empty field. Tapping sign-up writes the form
 * values into device settings and sends a provision request. The response callback shows a lockout
 * or already-provisioned message with a link. The next validation after such a message clears the
 * email and phone errors it set.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.renratro.android.mediabackup.vault.ui.views.EulaView;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.PendingTask;
import com.renratro.android.obfuscated.PasswordValidator;
import com.renratro.android.obfuscated.ProvisionClient;
import com.renratro.android.obfuscated.ViewCleaner;
import com.renratro.android.obfuscated.LinkSpanHelper;
import com.renratro.android.obfuscated.EmailSuggester;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.EmailSuggestionPrompt;
import com.renratro.android.obfuscated.PhoneNumberWatcher;
import com.renratro.android.obfuscated.Analytics;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A user needs to provide his email address, password and mdn info.
 * The inputs are validated before the sign-up request is sent.
 */

public class UserSignUpActivity extends Activity
    {
        public final Logger logger = LoggerFactory.getLogger(UserSignUpActivity.class);

        // view objects
        public TextInputLayout phoneInputLayout;
        public TextInputLayout emailInputLayout;
        public TextInputLayout passwordInputLayout;

        public EditText phoneInput;
        public EditText emailInput;
        public EditText passwordInput;
        public TextView subHeadingView;
        public TextView passwordToggleButton;
        public TextView passwordNoteView;

        public Button signUpButton;
        public EulaView eulaView;

        /**
         * Null whenever AppHelper.getValidMdn rejects the phone text; only validateInputs assigns
         * it, and the phone focus listener reads null as invalid input.
         */
        public String mdn;
        /**
         * Handle returned by the last send in onSignUpClicked; onDestroy releases it, and it stays
         * null until the first tap.
         */
        public PendingTask signUpRequest;
        /**
         * Cached results of the last validateInputs run; the focus-loss listeners read these
         * instead of validating again.
         */
        public boolean emailValid;
        public boolean passwordValid;
        /**
         * True after handleProvisionResponse marks the email and phone fields; the next
         * validateInputs call clears those two errors once and resets this flag.
         */
        public boolean showingError;


        @Override
        public void onCreate(final Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_user_sign_up);

                // initViews must run first, because the focus listeners and the password toggle
                // binding use the fields it assigns, and those fields are null before it runs.
                initViews();
                setupFocusListeners();

                AppHelper.bindPasswordToggle(passwordInput, passwordToggleButton);

                Analytics.trackScreen(this, UIEventScreen.SignUp);
            }


        public final void initViews()
            {
                subHeadingView = findViewById(R.id.activity_user_sign_up_sub_heading);

                phoneInputLayout = findViewById(R.id.activity_user_sign_up_phone_input_box);
                phoneInput = findViewById(R.id.activity_user_sign_up_phone_input_text);

                emailInputLayout = findViewById(R.id.activity_user_sign_up_email_input_box);
                emailInput = findViewById(R.id.email_input_text);

                passwordInputLayout = findViewById(R.id.activity_user_sign_up_password_input_box);
                passwordInput = findViewById(R.id.activity_user_sign_up_password_input_text);
                passwordToggleButton = findViewById(R.id.activity_user_sign_up_password_toggle_button);
                passwordNoteView = findViewById(R.id.activity_user_sign_up_password_input_note);

                signUpButton = findViewById(R.id.activity_user_sign_up_button);
                signUpButton.setOnClickListener(v -> onSignUpClicked());
                // Stays disabled until validateInputs finds a valid mdn, email and password and an
                // accepted EULA.
                signUpButton.setEnabled(false);
                eulaView = findViewById(R.id.activity_user_sign_up_view_eula);
                eulaView.setUIEventScreen(UIEventScreen.SignUp);

                // EULA checkbox changes re-run validation; in memories mode the EULA view takes
                // the memories top margin.
                eulaView.setOnCheckboxChangedListener((buttonView, isChecked) -> validateInputs());
                if(AppHelper.isMemoriesEnabled(this))
                    {
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) eulaView.getLayoutParams();
                        int topMargin = getResources().getDimensionPixelOffset(com.renratro.android.mediabackup.vault.sprint.R.dimen.eula_top_margin_memories);
                        layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                        eulaView.setLayoutParams(layoutParams);
                    }
                // The header back button goes through onBackPressed, so it also leads to
                // WelcomeActivity.
                findViewById(R.id.header_back_button).setOnClickListener(view -> onBackPressed());
            }


        public final void setupFocusListeners()
            {
                // This is the absolute y position the scroll view is moved to.
                final int autoScrollY = getResources().getDimensionPixelSize(com.renratro.android.mediabackup.vault.sprint.R.dimen.signup_auto_scroll_delta);
                // Delay in milliseconds; each focus listener posts its scroll with this delay
                // instead of scrolling at once.
                final int scrollDelay = getResources().getInteger(com.renratro.android.mediabackup.vault.sprint.R.integer.input_box_scroll_delay);

                phoneInput.setOnFocusChangeListener((v, hasFocus) ->
                {
                    //auto scroll when view has focus
                    if(hasFocus)
                        {
                            phoneInput.postDelayed(() -> findViewById(R.id.activity_user_sign_up_scrollview).scrollTo(0, autoScrollY), scrollDelay);
                            // Gaining focus clears any error on the field, including the blank one
                            // set after a failed sign-up.
                            phoneInputLayout.setError(null);
                        }
                    else
                        {
                            // If invalid mdn
                            if(phoneInput.length() != 0 && mdn == null)
                                {
                                    // An empty field never gets this error; it appears only for
                                    // typed text for which the last validation left mdn null.
                                    phoneInputLayout.setError(getString(R.string.sign_in_invalid_mdn_header));
                                }
                        }
                });


                // validateInputs is passed as the callback, so phone edits re-run the full
                // validation, as email and password edits do.
                phoneInput.addTextChangedListener(new PhoneNumberWatcher(phoneInput, this::validateInputs));

                final EmailSuggestionPrompt emailHandler = new EmailSuggestionPrompt(UIEventScreen.SignUp);
                emailInput.setOnFocusChangeListener((v, hasFocus) ->
                {
                    if(hasFocus)
                        {
                            emailInput.postDelayed(() -> findViewById(R.id.activity_user_sign_up_scrollview).scrollTo(0, autoScrollY), scrollDelay);
                            emailInputLayout.setError(null);
                        }
                    else
                        {
                            // If email is invalid
                            if(emailInput.length() != 0 && !emailValid)
                                {
                                    emailInputLayout.setError(getString(R.string.verify_email_header));
                                }
                            else
                                {
                                    // Reached when the email is valid or the field is empty; the
                                    // suggester's result is compared with the typed text to choose
                                    // between showing a suggestion and resetting the prompt.
                                    String emailSuggestion = EmailSuggester.suggest(emailInput.getText().toString());
                                    // compareTo returns 0 only for equal strings, so this is a
                                    // plain inequality test.
                                    if(emailSuggestion.compareTo(emailInput.getText().toString()) != 0)
                                        {
                                            emailHandler.showSuggestion(emailInput, emailSuggestion);
                                        }
                                    else
                                        {
                                            emailHandler.reset(TextUtils.isEmpty(emailSuggestion));
                                        }
                                }
                        }
                });

                AppHelper.addTextChangeListener(emailInput, this::validateInputs);

                passwordInput.setOnFocusChangeListener((v, hasFocus) ->
                {
                    if(hasFocus)
                        {
                            // Focus restores the note to its normal colour and shows the show/hide
                            // toggle; losing focus hides the toggle again.
                            passwordInputLayout.setError(null);
                            passwordNoteView.setTextColor(ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.sprint.R.color.text_color));
                            passwordToggleButton.setVisibility(View.VISIBLE);
                            passwordInput.postDelayed(() -> findViewById(R.id.activity_user_sign_up_scrollview).scrollTo(0, autoScrollY), scrollDelay);
                        }
                    else
                        {
                            passwordToggleButton.setVisibility(View.GONE);
                            //If password is invalid
                            if(passwordInput.length() != 0 && !passwordValid)
                                {
                                    // A single space puts the layout into its error state without
                                    // any error text; the visible message is the note view,
                                    // recoloured to the error colour.
                                    passwordInputLayout.setError(" ");
                                    passwordNoteView.setTextColor(ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.sprint.R.color.error_text_color));

                                }

                        }
                });

                AppHelper.addTextChangeListener(passwordInput, this::validateInputs);
            }


        @Override
        public void onBackPressed()
            {
                // Back starts WelcomeActivity with a slide transition and finishes this screen,
                // instead of returning to whatever activity is below it in the task.
                startActivity(new Intent(this, WelcomeActivity.class));
                overridePendingTransition(com.renratro.android.mediabackup.vault.sprint.R.anim.slide_frag_in, com.renratro.android.mediabackup.vault.sprint.R.anim.slide_frag_out);
                finish();
            }

        @Override
        public void onDestroy()
            {
                // clear password from EditView
                passwordInput.setText("");

                // Release the sign-up request
                ViewCleaner.release(signUpRequest);
                super.onDestroy();
            }


        public void onSignUpClicked()
            {
                DeviceUtils.hideKeyboard(this);

                Analytics.trackClick(this, UIView.CreateAccount, UIEventScreen.SignUp);

                // Clicks arrive only while the button is enabled, and validateInputs enables it
                // only with a non-null mdn, so the mdn stored here is the validated one.
                DeviceSetting.EmailAddress.setValue(this, emailInput.getText().toString());
                DeviceSetting.Mdn.setValue(this, mdn);
                SecuredDeviceSetting.Password.setValue(this, passwordInput.getText().toString());
                DeviceSetting.NewUser.setValue(this, "New");

                // The send call carries no form values itself; they were written to the device
                // settings just above. The returned handle is kept for onDestroy, and the result
                // arrives in handleProvisionResponse.
                signUpRequest = ProvisionClient.send
                        (this, UIEventScreen.SignUp, null, null,
                                ProvisionRequestType.SignUp, this::handleProvisionResponse);
            }


        public final void validateInputs()
            {
                // Each call recomputes all three checks from the current text, not just the field
                // that changed, so the button state never lags behind any field.
                mdn = AppHelper.getValidMdn(this, phoneInput.getText().toString());
                emailValid = EmailValidator.isValid(emailInput.getText().toString());
                passwordValid = PasswordValidator.isValid(passwordInput.getText().toString().toCharArray(), this);
                // Example: with a valid email and password but an unchecked EULA, the button stays
                // disabled; checking the box calls this method again and enables it.
                signUpButton.setEnabled(
                        mdn != null &&
                                passwordValid &&
                                emailValid &&
                                eulaView.isAccepted());

                // Only the email and phone errors are cleared here; the password layout keeps its
                // error until that field regains focus.
                if(showingError)
                    {
                        emailInputLayout.setError(null);
                        phoneInputLayout.setError(null);
                        showingError = false;
                    }
            }


        public final void handleProvisionResponse(final ProvisionResponse provisionResponse)
            {
                logger.error("Error while Signing Up" + provisionResponse.status);
                // Blocked shows the lockout message; every other status takes the
                // already-provisioned branch.
                if(provisionResponse.status == ProvisionResponse.Status.Type.Blocked)
                    {
                        showingError = true;
                        subHeadingView.setText(Html.fromHtml(getString(R.string.otp_verify_code_lockout)));
                        // The whole sub-heading opens the support popup; the span passed to
                        // applyLink below has an empty action, so this view listener does the
                        // work.
                        subHeadingView.setOnClickListener(v ->
                        {
                            Analytics.trackLinkClick(this, UIView.ContactSupport, UIEventScreen.SignUp);
                            AppHelper.startPopupTask(this);
                        });
                        LinkSpanHelper.applyLink(subHeadingView, getString(R.string.contact_us_text),
                                ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.sprint.R.color.link_color), () -> {});
                        subHeadingView.setVisibility(View.VISIBLE);
                        // Disabling the button blocks a resend until an edit re-runs
                        // validateInputs, which clears the field errors and can enable the button
                        // again.
                        signUpButton.setEnabled(false);
                        emailInputLayout.setError(" ");
                        phoneInputLayout.setError(" ");
                        Analytics.trackMessage(this, UIView.OTPLockout, UIEventScreen.SignUp);
                    }
                else
                    {
                        // Removes the support-popup listener that an earlier Blocked response may
                        // have left on the sub-heading.
                        subHeadingView.setOnClickListener(null);
                        showingError = true;
                        subHeadingView.setText(getString(R.string.sign_up_account_already_provisioned));
                        subHeadingView.setVisibility(View.VISIBLE);
                        signUpButton.setEnabled(false);
                        emailInputLayout.setError(" ");
                        phoneInputLayout.setError(" ");
                        LinkSpanHelper.applyLink(subHeadingView, getString(R.string.sign_in),
                                ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.sprint.R.color.link_color),
                                () ->
                                {
                                    // Mdn is already provisioned. asking user to sign-in
                                    Analytics.trackClick(this, UIView.SignIn, UIEventScreen.SignUp);
                                    // Sign-in opens and this screen finishes, so back from sign-in
                                    // does not return here.
                                    startActivity(new Intent(this, UserSignInActivity.class));
                                    finish();
                                });
                        Analytics.trackMessage(this, UIView.AlreadyProvisioned, UIEventScreen.SignUp);
                    }
            }
    }
