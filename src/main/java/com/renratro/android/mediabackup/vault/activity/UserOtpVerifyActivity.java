/*
 * Drives a six-field code entry screen: each EditText in digitFields takes one character, text
 * watchers move focus forward, onKeyDown moves it back on backspace, and the verify button is
 * enabled only while collectOtp finds every field filled. The flags focusedIndex, backspaceHandled
 * and clearingPrevious are shared by the watchers, the focus listeners and onKeyDown, so that a
 * clear made by the code is not taken for the user's backspace. A code can be typed, or it can
 * arrive through onOtpReceived, which fills the fields and so runs the same watchers. submitOtp
 * and resendCode each send a ProvisionClient request, keep its handle in pendingRequest and hand
 * showVerifyError over for the response.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.receiver.SMSReceiver;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.Analytics;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.FeatureFlags;
import com.renratro.android.obfuscated.LinkSpanHelper;
import com.renratro.android.obfuscated.ViewCleaner;
import com.renratro.android.obfuscated.PendingTask;
import com.renratro.android.obfuscated.ProvisionClient;
import com.renratro.android.obfuscated.OtpAutoFill;

import java.util.Locale;

public class UserOtpVerifyActivity extends Activity
        implements SMSReceiver.OtpListener
{

    public final Logger logger = LoggerFactory.getLogger(UserOtpVerifyActivity.class);
    /**
     * Index of the digit field in use, written by the focus listener and by the forward step in
     * afterTextChanged, and stepped back by onKeyDown.
     */
    public int focusedIndex;
    /**
     * Armed when a field becomes empty through anything except onKeyDown's own clear; while armed,
     * onKeyDown skips one step-back, so the backspace that empties a field does not also jump to
     * the previous field.
     */
    public boolean backspaceHandled;
    /**
     * Raised by onKeyDown just before it clears the previous field, so that field's watcher treats
     * the empty text as this clear and lowers the flag instead of arming backspaceHandled.
     */
    public boolean clearingPrevious;
    /**
     * Chooses the channel that updateResendOptions describes and resendCode requests; it starts
     * false, so the screen opens showing the formatted number.
     */
    public boolean sendViaEmail;
    /**
     * False when AppHelper.isNewUser is true; the switch link is then hidden, and resendCode
     * always sends a SignUp request by SMS.
     */
    public boolean canSwitchMethod;
    public Button verifyButton;

    public TextView subHeading;
    public TextView resendNote;
    public TextView switchText;
    public TextView errorNote;

    /**
     * One field per character, in on-screen order; collectOtp, attachDigitWatchers and
     * onOtpReceived all depend on indexes 0 to 5 following that order.
     */
    public EditText[] digitFields = new EditText[6];

    /**
     * Handle of the latest submit or resend request, passed to ViewCleaner.release in onDestroy.
     */
    public PendingTask pendingRequest;

    public String emailAddress;
    public String mdnFormatted;

    /**
     * Auto-fill starts only when the feature_auto_fill_otp flag is on, with this activity as the
     * listener; it runs on creation and again on each resend so that a fresh code can be caught.
     */
    public final void startOtpAutoFill()
    {
        if (FeatureFlags.isEnabled(this, R.bool.feature_auto_fill_otp))
        {
            OtpAutoFill.start(this, this);
        }
    }

    /**
     * Stops auto-fill even when the flag kept it from starting; called once a code is received and
     * in onDestroy.
     */
    public final void stopOtpAutoFill()
    {
        OtpAutoFill.stop(this);
    }

    /**
     * Rewrites the sub-heading, resend note and switch link for the current channel, and installs
     * a click handler that flips the channel, redraws by calling this method again, and then
     * resends. Example: on SMS a click sets sendViaEmail to true, shows emailAddress, and
     * resendCode asks for an Email OtpRequest.
     */
    public final void updateResendOptions()
    {
        if (sendViaEmail)
        {
            subHeading.setText(getString(com.renratro.android.mediabackup.vault.R.string.otp_verify_sub_header_note, emailAddress));
            resendNote.setText(com.renratro.android.mediabackup.vault.R.string.opt_verify_resend_email_note);
            switchText.setText(com.renratro.android.mediabackup.vault.R.string.opt_verify_resend_mdn_switch_message);
            switchText.setOnClickListener(v -> {
                Analytics.trackClick(this, UIView.ResendCodeViaSMS, UIEventScreen.OTPEntry);
                sendViaEmail = false;
                updateResendOptions();
                resendCode();
            });
        }
        else
        {
            subHeading.setText(getString(com.renratro.android.mediabackup.vault.R.string.otp_verify_sub_header_note, mdnFormatted));
            resendNote.setText(com.renratro.android.mediabackup.vault.R.string.opt_verify_resend_mdn_note);
            switchText.setText(com.renratro.android.mediabackup.vault.R.string.opt_verify_resend_email_switch_message);
            switchText.setOnClickListener(v -> {
                Analytics.trackClick(this, UIView.ResendCodeViaEmail, UIEventScreen.OTPEntry);
                sendViaEmail = true;
                updateResendOptions();
                resendCode();
            });
        }
    }

    /**
     * Sends the six collected characters as an OtpValidate request; the button that calls this is
     * enabled only while collectOtp returns non-null.
     */
    public void submitOtp()
    {
        Analytics.trackEvent(this, UIView.VerifyOTP, UIEventScreen.OTPEntry);
        String otp = collectOtp();
        pendingRequest = ProvisionClient.send(this, UIEventScreen.OTPEntry,
                null, otp, ProvisionRequestType.OtpValidate, this::showVerifyError);
    }

    @Override
    public void onBackPressed()
    {
        // Back does not return to the previous screen: it clears the task and starts over at
        // WelcomeActivity.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_frag_in, R.anim.slide_frag_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);

        // Worked out before bindViews, which reads it to hide the switch link.
        canSwitchMethod = !AppHelper.isNewUser(this);

        String mdn = (String) DeviceSetting.Mdn.getValue(this);
        String countryCode = Locale.getDefault().getCountry();
        // Formatted with the default locale's country; updateResendOptions shows it on the first
        // draw.
        mdnFormatted = PhoneNumberUtils.formatNumber(mdn, countryCode);

        emailAddress = (String) DeviceSetting.EmailAddress.getValue(this);

        // Must run first, because attachDigitWatchers and updateResendOptions use the views it
        // assigns.
        bindViews();
        attachDigitWatchers();
        updateResendOptions();

        Analytics.trackScreen(this, UIEventScreen.OTPEntry);
        startOtpAutoFill();
    }

    @Override
    public void onDestroy()
    {
        // The request handle is released before super.onDestroy, and auto-fill is stopped
        // afterwards.
        ViewCleaner.release(pendingRequest);
        pendingRequest = null;
        super.onDestroy();

        stopOtpAutoFill();
    }

    /**
     * Trace: fields "1", "2", "" with focus on index 2 and backspaceHandled false; a delete moves
     * focusedIndex to 1, raises clearingPrevious, clears "2" and focuses field 1. Every delete
     * returns true unless focus is on the first field, which falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Backspace on an empty digit moves back to the previous digit and clears it
        if (keyCode == KeyEvent.KEYCODE_DEL)
        {
            if (focusedIndex != 0)
            {
                if (digitFields[focusedIndex].length() == 0 && !backspaceHandled)
                {
                    focusedIndex--;
                    if (digitFields[focusedIndex].length() > 0)
                    {
                        clearingPrevious = true;
                        digitFields[focusedIndex].getText().clear();
                    }
                    digitFields[focusedIndex].requestFocus();
                }
                // Lowered after each delete, so a flag armed when a field emptied suppresses only
                // one step-back.
                backspaceHandled = false;
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Focus and the keyboard start on the first digit, and verify starts disabled until the
     * watchers see all six fields filled.
     */
    public final void bindViews()
    {
        subHeading = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_sub_heading);
        resendNote = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_send_again_note);
        switchText = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_switch_text);
        errorNote = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_error_note);

        findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_resend).setOnClickListener(v -> {
            Analytics.trackClick(this, UIView.ResendCode, UIEventScreen.OTPEntry);
            resendCode();
        });

        findViewById(com.renratro.android.mediabackup.vault.R.id.header_back_button).setOnClickListener(v -> onBackPressed());

        if (!canSwitchMethod)
        {
            switchText.setVisibility(View.GONE);
        }

        digitFields[0] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_1);
        digitFields[1] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_2);
        digitFields[2] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_3);
        digitFields[3] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_4);
        digitFields[4] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_5);
        digitFields[5] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_6);
        digitFields[0].requestFocus();
        DeviceUtils.showKeyboard(this);

        verifyButton = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_button);
        verifyButton.setOnClickListener(v -> submitOtp());
        verifyButton.setEnabled(false);
    }

    public final void attachDigitWatchers()
    {
        for (int i = 0; i < 6; i++)
        {
            // Copy of the loop index that each lambda and watcher keeps, so each one knows its own
            // field.
            int index = i;
            digitFields[i].addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence source, int start, int count, int aftercount){}

                @Override
                public void onTextChanged(CharSequence source, int start, int before, int count){}

                @Override
                public void afterTextChanged(Editable source)
                {
                    // An empty field either results from onKeyDown's clear (which lowers
                    // clearingPrevious) or from anything else (which arms backspaceHandled);
                    // either way the code is now incomplete, so verify is disabled.
                    if (source.length() == 0)
                    {
                        if (clearingPrevious)
                        {
                            clearingPrevious = false;
                        }
                        else
                        {
                            backspaceHandled = true;
                        }
                        verifyButton.setEnabled(false);
                    }
                    else
                    {
                        // Focus moves on only when the next field is empty, so changing a middle
                        // digit while later digits are filled keeps focus in place.
                        if (index < 5 && source.length() != 0)
                        {
                            if (digitFields[index + 1].length() == 0)
                            {
                                focusedIndex = index + 1;
                                digitFields[focusedIndex].requestFocus();
                            }
                        }
                        // Completeness is checked again after each entry; filling the last empty
                        // field while the other five hold text enables verify.
                        String otp = collectOtp();
                        verifyButton.setEnabled(otp != null);
                    }
                }
            });
            digitFields[i].setOnFocusChangeListener((field, focused) -> {
                if (focused)
                {
                    focusedIndex = index;
                    if (digitFields[index].length() != 0)
                    {
                        // Puts the cursor after the single character; posting it 50 ms later makes
                        // it run after the focus change has been processed.
                        digitFields[index].postDelayed(() -> digitFields[index].setSelection(1), 50);
                    }
                }
            });
        }
    }

    /**
     * Restarts auto-fill, hides any error, empties every field and refocuses the first one before
     * it sends the request, so a new code starts from a blank form.
     */
    public final void resendCode()
    {
        startOtpAutoFill();

        errorNote.setVisibility(View.GONE);
        for (EditText field : digitFields)
        {
            field.setText("");
        }
        // The clears above armed backspaceHandled; no user backspace is pending.
        backspaceHandled = false;
        digitFields[0].requestFocus();
        DeviceUtils.showKeyboard(this);

        ProvisionRequest.SendMethod method;
        ProvisionRequestType provisionRequestType;
        // A returning user gets an OtpRequest over the chosen channel; a new user is sent a SignUp
        // request over SMS whatever sendViaEmail holds.
        if (canSwitchMethod)
        {
            provisionRequestType = ProvisionRequestType.OtpRequest;
            method = sendViaEmail ? ProvisionRequest.SendMethod.Email : ProvisionRequest.SendMethod.SMS;
        }
        else
        {
            method = ProvisionRequest.SendMethod.SMS;
            provisionRequestType = ProvisionRequestType.SignUp;
        }
        pendingRequest = ProvisionClient.send(this, UIEventScreen.OTPEntry, method, null, provisionRequestType, this::showVerifyError);
    }

    /**
     * Joins the field texts in order and returns null at the first empty field; for example
     * "1","2","","4","5","6" gives null, and all filled gives "123456".
     */
    public final String collectOtp()
    {
        StringBuilder otp = new StringBuilder(6);
        for (int i = 0; i < 6; i++)
        {
            String digit = digitFields[i].getText().toString();
            if (digit.length() == 0)
            {
                return null;
            }
            otp.append(digit);
        }
        return otp.toString();
    }

    /**
     * A Blocked status shows the lockout HTML with a contact link that opens AppHelper's popup
     * task; any other status shows the not-found text. In both cases the note is shown and verify
     * is disabled until a digit edit runs the watcher again.
     */
    public final void showVerifyError(ProvisionResponse response)
    {
        logger.debug("Error while OTP Verify " + response.status);

        if (response.status == ProvisionResponse.Status.Type.Blocked)
        {
            errorNote.setText(Html.fromHtml(getString(com.renratro.android.mediabackup.vault.R.string.otp_verify_code_lockout)));
            Analytics.trackError(this, UIView.OTPLockout, UIEventScreen.OTPEntry);

            errorNote.setOnClickListener(view -> {
                Analytics.trackClick(this, UIView.ContactSupport, UIEventScreen.OTPEntry);
                AppHelper.startPopupTask(this);
            });
            LinkSpanHelper.applyLink(errorNote, getString(com.renratro.android.mediabackup.vault.R.string.contact_us_text),
                    ContextCompat.getColor(this, R.color.link_color), () -> {});
        }
        else
        {
            errorNote.setText(getString(com.renratro.android.mediabackup.vault.R.string.otp_verify_code_not_found));
            // Drops any contact handler left over from an earlier lockout message.
            errorNote.setOnClickListener(null);
            Analytics.trackError(this, UIView.InvalidOTP, UIEventScreen.OTPEntry);
        }

        errorNote.setVisibility(View.VISIBLE);
        verifyButton.setEnabled(false);
    }

    @Override
    public void onTimeout()
    {
        logger.error("Auto-fill OTP delivery timeout error for SMS Retriever API");
    }

    @Override
    public void onError(String errorMessage)
    {
        logger.error("Auto-fill OTP Error ", errorMessage);
    }

    /**
     * Fills the fields only when the code has exactly six characters; each setText runs that
     * field's watcher, which moves focus and enables verify after the last digit. The event is
     * logged and auto-fill is stopped even for a null or mismatched code.
     */
    @Override
    public void onOtpReceived(@Nullable String otp)
    {
        if (otp != null && digitFields.length == otp.length())
        {
            for (int i = 0; i < otp.length(); i++)
            {
                digitFields[i].setText(String.valueOf(otp.charAt(i)));
            }
        }
        Analytics.trackEvent(this, UIView.OTPEntered, UIEventScreen.OTPEntry);
        stopOtpAutoFill();
    }
}
