/*
 * Account screen that collects an email address and a consent checkbox before service
 * configuration is fetched. Submit is enabled only while consent is accepted and the email matches
 * Android's email pattern, and the inline error appears only once emailChanged is set. Submitting
 * checks connectivity, stores the email in the device setting, shows a spinner and asks the auth
 * session manager to fetch configuration; its error callback hides the spinner and shows a popup.
 * A layout listener scrolls the form when the visible window height changes. A suggested
 * correction of the typed email can be applied with one tap.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.ui.views.EulaView;
import com.renratro.android.obfuscated.ErrorDialog;
import com.renratro.android.obfuscated.DialogParams;
import com.renratro.android.obfuscated.AuthSessionManager;
import com.renratro.android.obfuscated.LinkSpanHelper;
import com.renratro.android.obfuscated.EmailSuggester;
import com.renratro.android.obfuscated.NetworkUtils;
import com.renratro.android.obfuscated.Analytics;

public class ConsentActivity extends AppCompatActivity
{
	/**
	 * Bottom of the visible display frame as first measured; zero means not measured yet, and the
	 * value is never updated afterwards.
	 */
	private int lastBottom;
	private TextView emailError;
	private View emailBox;
	/**
	 * Set once an edit produces a valid email, or the checkbox changes while the email is invalid;
	 * it gates the inline error and is cleared when the field is emptied.
	 */
	private boolean emailChanged;
	private Button submitButton;
	private ProgressBar progressBar;
	private TextView inputWarning;
	private EditText emailInput;

	private EulaView consentBox;
	private ScrollView scrollView;
	private final UIEventScreen screen = UIEventScreen.RenratroAccount;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_consent);
		Analytics.trackScreen(this, screen);
		initViews();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Default back handling runs first, then markDiscoveryFailed is called on the session
		// manager and Back is logged.
		AuthSessionManager.getInstance().markDiscoveryFailed();
		Analytics.trackUIView(this, UIView.Back, screen);

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// If the session manager still reports needing service configuration on return, the
		// spinner is cleared and submit is re-evaluated, so the user can try again.
		if (AuthSessionManager.getInstance().needsServiceConfig())
		{
			setLoading(false);
		}
	}

	private void updateEmailError(boolean show)
	{
		emailError.setVisibility(show ? View.VISIBLE : View.GONE);
		emailBox.setSelected(show);
	}

	private void setLoading(boolean loading)
	{
		if (loading)
		{
			submitButton.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			// Submit is re-enabled through the normal rules rather than unconditionally, so an
			// invalid email or unchecked consent keeps it disabled.
			updateSubmitEnabled(true);
			progressBar.setVisibility(View.GONE);
		}
	}

	private void initViews()
	{
		TextView title = findViewById(R.id.consent_title);
		title.setText(R.string.consent_title);
		progressBar = findViewById(R.id.progressBar);
		scrollView = findViewById(R.id.scrollView);
		scrollView.setSmoothScrollingEnabled(true);
		emailError = findViewById(R.id.email_error);

		inputWarning = findViewById(R.id.consent_input_warning);
		inputWarning.setVisibility(View.GONE);
		emailBox = findViewById(R.id.email_box);
		consentBox = findViewById(R.id.consent_box);
		consentBox.setUIEventScreen(screen);
		// Checkbox changes take the non-edit path, so toggling while the email is invalid shows
		// the error at once.
		consentBox.setOnCheckboxChangedListener((compoundButton, b) -> updateSubmitEnabled(false));

		emailInput = findViewById(R.id.consent_email_input_text);
		emailInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// An emptied field hides the error and clears emailChanged, so retyping starts
				// again without an error.
				if (s.length() == 0)
				{
					resetState();
				}
				else
				{
					updateSubmitEnabled(true);
					updateEmailSuggestion();
				}
			}
		});

		emailInput.setOnFocusChangeListener((v, hasFocus) -> emailBox.setActivated(hasFocus));
		emailInput.clearFocus();

		submitButton = findViewById(R.id.consent_submit);
		submitButton.setOnClickListener(v -> {
			Analytics.trackUIView(this, UIView.Continue, screen);
			submitEmail();
		});
		// default to disabled state
		submitButton.setEnabled(false);
		updateEmailError(false);

		// Dynamically move View part linked with Keyboard
		final Rect rect = new Rect();

		final View rootView = findViewById(R.id.rootView);

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			rootView.getWindowVisibleDisplayFrame(rect);
			// The first pass records the frame bottom. Later passes whose bottom differs, such as
			// when the keyboard resizes the window, post a scroll to y = lastBottom 300 ms later.
			// Example: 1920 is stored, the keyboard shrinks the frame to 1100, and the form
			// scrolls toward 1920, which ScrollView limits to its maximum offset.
			if (lastBottom == 0)
			{
				lastBottom = rect.bottom;
			}
			else if (lastBottom != rect.bottom)
			{
				scrollView.postDelayed(() -> scrollView.smoothScrollTo(0, lastBottom), 300);
			}
		});
	}

	private boolean isEmailValid()
	{

		Editable emailEditable = emailInput.getText();
		return emailEditable.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(emailEditable).matches();
	}

	private void resetState()
	{
		emailChanged = false;
		updateEmailError(false);
		submitButton.setEnabled(false);
	}

	private void submitEmail()
	{
		if (!NetworkUtils.isConnected(this))
		{
			// When offline, nothing is stored and the popup is tagged NetworkUnavailable instead
			// of the generic error.
			showErrorPopup(this, UIView.NetworkUnavailable, screen, R.string.no_network_header, R.string.no_network_message, null);
		}
		else
		{
			setLoading(true);
			// The email is saved before the fetch starts; only the fetch's error callback is
			// handled here.
			DeviceSetting.EmailAddress.setValue(this, emailInput.getText().toString());
			AuthSessionManager.getInstance().fetchServiceConfiguration(this, error -> {
				setLoading(false);
				showErrorPopup(this, null, screen, R.string.provision_generic_error_header, R.string.provision_generic_error_message_no_support, null);
			}, false);
		}
	}

	/**
	 * Builds an error dialog from string resources with a single OK button, then logs the popup,
	 * falling back to GenericError when uiView is null.
	 */
	public static void showErrorPopup(Context context, @Nullable UIView uiView, UIEventScreen screen, int header, int message, ErrorDialog.DismissListener closeListener)
	{
		DialogParams dialogParams = new DialogParams();
		dialogParams.iconRes = com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_popup_error;
		dialogParams.title = context.getString(header);
		dialogParams.message = context.getString(message);
		dialogParams.positiveText = context.getString(R.string.popup_ok_text);
		ErrorDialog popup = new ErrorDialog(context, closeListener, dialogParams);
		popup.show();
		Analytics.trackPopupView(context, uiView == null ? UIView.GenericError : uiView, screen, null);
	}

	private void updateSubmitEnabled(boolean fromEmailEdit)
	{
		boolean emailValid = isEmailValid();
		// only show error if input has been changed since last submission
		emailChanged = ((!fromEmailEdit && !emailValid) || (fromEmailEdit && emailValid)) ? true : emailChanged;
		updateEmailError(!emailValid && emailChanged);

		submitButton.setEnabled(consentBox.isAccepted() && emailValid);
	}

	private void updateEmailSuggestion()
	{
		final String suggestedText = EmailSuggester.suggest(emailInput.getText().toString());
		// A suggestion that differs from the input shows a warning ending in the update label,
		// which becomes a link. Tapping it replaces the text and moves the cursor to the end, and
		// the text watcher then reruns validation and the suggestion check.
		if (suggestedText.compareTo(emailInput.getText().toString()) != 0)
		{
			inputWarning.setVisibility(View.VISIBLE);
			String buttonText = getString(R.string.email_suggestion_update_text);
			String text = getString(R.string.email_suggestion_text, suggestedText) + " " + buttonText;
			inputWarning.setText(text);
			LinkSpanHelper.applyLink(inputWarning, buttonText, ContextCompat.getColor(getApplicationContext(), com.renratro.android.mediabackup.vault.sprint.R.color.black_color), () -> {
				emailInput.setText(suggestedText);
				emailInput.setSelection(emailInput.getText().length());
			});
		}
		else
		{
			inputWarning.setVisibility(View.GONE);
		}
	}
}
