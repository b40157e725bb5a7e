/*
 * Lets a user finish a password reset by entering a one-time code and a new password, then signs
 * in with them. Text listeners recompute codeValid and passwordValid on each edit and enable
 * sign-in only when both hold; focus listeners turn those flags into red field states.
 * submitSignIn stores the password and sends a sign-in request through ProvisionClient, and resend
 * sends a new code request. Failures from either request arrive in showProvisionError, which sets
 * serverError until the next edit. The sub-header names the stored email address, or uses a
 * generic phone phrase when none is stored.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.Analytics;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.LinkSpanBuilder;
import com.renratro.android.obfuscated.PasswordValidator;
import com.renratro.android.obfuscated.PendingTask;
import com.renratro.android.obfuscated.ProvisionClient;
import com.renratro.android.obfuscated.ViewCleaner;
import com.google.android.material.textfield.TextInputLayout;

public class ResetPasswordActivity extends Activity {
	//Controls
	public TextInputLayout codeInputLayout;
	public EditText codeInput;
	public TextInputLayout passwordInputLayout;
	public EditText passwordInput;
	public TextView passwordToggle;
	public TextView passwordNote;
	public TextView errorMessage;
	public Button signInButton;

	//Values
	public boolean codeValid;
	public boolean passwordValid;
	/**
	 * True from a failed request until the next text change, when updateSignInButton clears the
	 * field errors.
	 */
	public boolean serverError;
	/**
	 * True when no email address is stored. It chooses the sub-header text and which mismatch
	 * error is logged.
	 */
	public boolean usesMdn;
	/**
	 * Both texts are built on first use by the getters below and then reused.
	 */
	public Spannable phoneMismatchText;
	public Spannable lockoutText;
	/**
	 * Created on the main thread, so callbacks run there. onDestroy drops all pending ones.
	 */
	public final Handler handler = new Handler();

	/**
	 * The latest request handle. Each send replaces it, and onDestroy releases it.
	 */
	public PendingTask provisionRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_reset_password);

		// initViews must run first, because setupInputListeners and bindPasswordToggle use the
		// fields it assigns.
		initViews();
		setupInputListeners();

		AppHelper.bindPasswordToggle(passwordInput, passwordToggle);

		Analytics.trackScreen(this, UIEventScreen.ResetPassword);
	}

	public final void initViews() {
		// Has to be set before bindSubHeader, called later in this method, reads it.
		usesMdn = DeviceSetting.EmailAddress.getValue(this) == null;

		codeInputLayout = findViewById(R.id.activity_reset_password_code_input_layout);
		codeInput = findViewById(R.id.activity_reset_password_code_input_text);
		passwordInputLayout = findViewById(R.id.activity_reset_password_password_input_layout);
		passwordInput = findViewById(R.id.activity_reset_password_password_input_text);
		passwordToggle = findViewById(R.id.activity_reset_password_password_toggle_button);
		passwordNote = findViewById(R.id.activity_reset_password_password_input_note);
		signInButton = findViewById(R.id.activity_reset_password_sign_in_button);
		signInButton.setOnClickListener(v -> submitSignIn());
		// Starts disabled; only updateSignInButton enables it, once both inputs are valid.
		signInButton.setEnabled(false);

		findViewById(R.id.header_back_button).setOnClickListener(v -> onBackPressed());

		// Resend the OTP
		final TextView resendView = findViewById(R.id.activity_reset_password_resend_code);
		resendView.setOnClickListener(v -> {
			// Resend stays disabled for 5 s. The re-enable is posted on handler, and onDestroy
			// removes it.
			resendView.setEnabled(false);
			handler.postDelayed(() -> resendView.setEnabled(true), 5000);
			Analytics.trackClick(ResetPasswordActivity.this, UIView.ResendCodeViaEmail, UIEventScreen.ResetPassword);
			// Resend asks for a new code by email and sends no code; a failure goes to the same
			// error handler as sign-in.
			provisionRequest = ProvisionClient.send(
					ResetPasswordActivity.this, UIEventScreen.ResetPassword, ProvisionRequest.SendMethod.Email, null, ProvisionRequestType.OtpRequest, ResetPasswordActivity.this::showProvisionError);

			//Do the local cleanup of UI
			codeInput.getText().clear();
			passwordInput.getText().clear();
			codeInputLayout.setError(null);
			passwordInputLayout.setError(null);
			passwordNote.setTextColor(ContextCompat.getColor(ResetPasswordActivity.this, com.renratro.android.mediabackup.vault.sprint.R.color.text_color));
			codeInput.requestFocus();
			errorMessage.setVisibility(View.GONE);
			DeviceUtils.hideKeyboard(ResetPasswordActivity.this);
		});

		bindSubHeader();

		//Add support link
		final String supportText = getString(R.string.contact_support);
		LinkSpanBuilder supportLink = new LinkSpanBuilder(ResetPasswordActivity.this, findViewById(R.id.contact_support_text));
		supportLink.addLink(supportText, () -> AppHelper.startPopupTask(ResetPasswordActivity.this));
		supportLink.setLinkColor(supportText, com.renratro.android.mediabackup.vault.sprint.R.color.link_color);
		supportLink.apply();

		// Assigned only here, after the resend listener is set; that listener reads it only on
		// click, by which time it is set.
		errorMessage = findViewById(R.id.activity_reset_password_error_message);
	}

	public final void bindSubHeader() {
		TextView subHeader = findViewById(R.id.activity_reset_password_sub_header);
		// When usesMdn is false this value is non-null, which the span arithmetic below relies on.
		String email = (String) DeviceSetting.EmailAddress.getValue(this);

		String endAddress;
		if (usesMdn) {
			endAddress = getString(R.string.otp_reset_sub_header_note_mdn);
		}
		else {
			endAddress = email;
		}

		String subHeaderText = String.format(getString(R.string.otp_reset_sub_header_note), endAddress);

		// show the address in gray bold
		if (!usesMdn) {
			Spannable addressSpan = new SpannableString(subHeaderText);
			// The span covers the last email.length() characters, so the format string must end
			// with the address. For a 20-character text and a 7-character email, start is 13 and
			// the bold gray span runs from 13 to 20.
			int start = subHeaderText.length() - email.length();
			addressSpan.setSpan(new ForegroundColorSpan(getResources().getColor(com.renratro.android.mediabackup.vault.sprint.R.color.gray_color, getTheme())), start, subHeaderText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			addressSpan.setSpan(new StyleSpan(Typeface.BOLD), start, subHeaderText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			subHeader.setText(addressSpan);
		}
		else {
			subHeader.setText(subHeaderText);
		}
	}

	public final void setupInputListeners() {
		//Add listeners to track when the SIGN IN button should be enabled/disabled:
		AppHelper.addTextChangeListener(codeInput, this::updateSignInButton);

		AppHelper.addTextChangeListener(passwordInput, this::updateSignInButton);

		//Add listeners to automatically show Invalid messages as soon as the field loses focus:
		final int passwordFieldBottomY = getResources().getDimensionPixelSize(com.renratro.android.mediabackup.vault.sprint.R.dimen.reset_password_auto_scroll_delta);
		final int inputBoxScrollDelay = getResources().getInteger(com.renratro.android.mediabackup.vault.sprint.R.integer.input_box_scroll_delay);

		codeInput.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				codeInputLayout.setError(null);
				// The scroll runs after a delay read from resources, posted on the code field.
				codeInput.postDelayed(() -> findViewById(R.id.activity_reset_password_scrollview).scrollTo(0, passwordFieldBottomY), inputBoxScrollDelay);//Scroll down
			} else if (codeInput.length() != 0 && !codeValid) {
				// A single-space error puts the layout in its error state without showing message
				// text; an empty field is never flagged.
				codeInputLayout.setError(" ");
			}
		});

		passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				passwordInputLayout.setError(null);
				passwordNote.setTextColor(ContextCompat.getColor(ResetPasswordActivity.this, com.renratro.android.mediabackup.vault.sprint.R.color.text_color));
				// The show/hide toggle is visible only while the password field has focus.
				passwordToggle.setVisibility(View.VISIBLE);
			} else {
				passwordToggle.setVisibility(View.GONE);
				if (passwordInput.length() != 0 && !passwordValid) {
					passwordInputLayout.setError(" ");
					// An invalid password also turns the requirement note red; regaining focus
					// restores the normal color.
					passwordNote.setTextColor(ContextCompat.getColor(ResetPasswordActivity.this, android.R.color.holo_red_dark));
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back always opens ForgotPasswordActivity and closes this screen, instead of returning to
		// whatever was below it.
		startActivity(new Intent(this, ForgotPasswordActivity.class));
		finish();
	}

	@Override
	public void onDestroy() {
		ViewCleaner.release(provisionRequest);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void submitSignIn() {
		errorMessage.setVisibility(View.GONE);

		DeviceUtils.hideKeyboard(ResetPasswordActivity.this);

		// The password is stored before the request is sent, so it is already saved when the
		// response arrives, whether sign-in succeeds or fails.
		SecuredDeviceSetting.Password.setValue(this, passwordInput.getText().toString());

		// Update the status to return user
		DeviceSetting.NewUser.setValue(this, "Return");

		Analytics.trackTap(ResetPasswordActivity.this, UIView.SignIn, UIEventScreen.ResetPassword);

		provisionRequest = ProvisionClient.send(ResetPasswordActivity.this, UIEventScreen.ResetPassword, null, codeInput.getText().toString(),
				ProvisionRequestType.SignIn, ResetPasswordActivity.this::showProvisionError);
	}

	public final boolean isCodeLengthValid(String code) {
		// Valid only when the length equals the verification_code_length resource exactly. The
		// characters themselves are not checked here.
		return (code.length() == getResources().getInteger(com.renratro.android.mediabackup.vault.sprint.R.integer.verification_code_length));
	}

	public final void updateSignInButton() {
		codeValid = isCodeLengthValid(codeInput.getText().toString());
		// Recomputed on every edit of either field, so both flags follow the current text.
		passwordValid = PasswordValidator.isValid(passwordInput.getText().toString().toCharArray(), this);
		signInButton.setEnabled(codeValid && passwordValid);

		// The first edit after a server error removes the red state that showProvisionError added.
		if (serverError) {
			// Remove red error state
			codeInputLayout.setError(null);
			passwordInputLayout.setError(null);
			serverError = false;
		}
	}

	public final void showProvisionError(ProvisionResponse provisionResponse) {
		serverError = true;
		// Sign-in stays disabled until the next edit runs updateSignInButton again.
		signInButton.setEnabled(false);
		codeInputLayout.setError(" ");
		errorMessage.setVisibility(View.VISIBLE);

		// Blocked shows the lockout text. Every other status shows the mismatch text, and only the
		// analytics view tells UserDataNotFound apart from other failures.
		if(provisionResponse.status == ProvisionResponse.Status.Type.Blocked) {
			errorMessage.setText(getLockoutMessage());
			Analytics.trackError(this, UIView.OTPLockout, UIEventScreen.ResetPassword);
		} else {
			errorMessage.setText(getPhoneMismatchMessage());
			if(provisionResponse.status == ProvisionResponse.Status.Type.UserDataNotFound) {
				// With no stored email, the mismatch is logged as a phone-number one; otherwise it
				// is logged as an email one.
				Analytics.trackError(this, usesMdn ? UIView.PhoneNumberPasswordMismatch : UIView.EmailPasswordMismatch, UIEventScreen.ResetPassword);
			} else {
				Analytics.trackError(this, UIView.InvalidOTP, UIEventScreen.ResetPassword);
			}
		}
	}

	/**
	 * Makes the supportText part of message a link that logs the tap and opens the support popup,
	 * drawn in the link color.
	 */
	public final Spannable buildSupportLink(String message, String supportText) {
		LinkSpanBuilder linkBuilder = new LinkSpanBuilder(ResetPasswordActivity.this, errorMessage, message);
		linkBuilder.addLink(supportText, () -> {
			Analytics.trackClick(ResetPasswordActivity.this, UIView.ContactSupport, UIEventScreen.ResetPassword);
			AppHelper.startPopupTask(ResetPasswordActivity.this);
		});
		linkBuilder.setLinkColor(supportText, com.renratro.android.mediabackup.vault.sprint.R.color.link_color);
		return linkBuilder.build();
	}

	public final Spannable getPhoneMismatchMessage() {
		// Built once per activity on first use and reused for every later error.
		if(phoneMismatchText == null) {
			phoneMismatchText = buildSupportLink(getString(R.string.otp_verify_code_phone_mismatch),
					getString(R.string.or_contact_support));
		}
		return phoneMismatchText;
	}

	public final Spannable getLockoutMessage() {
		if(lockoutText == null) {
			lockoutText = buildSupportLink(getString(R.string.otp_verify_code_lockout),
					getString(R.string.contact_support));
		}
		return lockoutText;
	}
}
