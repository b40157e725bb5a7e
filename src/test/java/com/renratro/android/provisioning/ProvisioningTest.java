package com.renratro.android.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.CellularScreenActivity;
import com.renratro.android.mediabackup.vault.activity.ForgotPasswordActivity;
import com.renratro.android.mediabackup.vault.activity.PopupActivity;
import com.renratro.android.mediabackup.vault.activity.ResetPasswordActivity;
import com.renratro.android.mediabackup.vault.activity.UserOtpVerifyActivity;
import com.renratro.android.mediabackup.vault.activity.UserSignInActivity;
import com.renratro.android.mediabackup.vault.activity.UserSignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.Supplier;

import standin.ProvisioningStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest
{
    /**
     * The application context, through which DeviceSetting values are read and written.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception
    {
        // Started before every test, since each flow talks to it.
        StandInServer.start();
    }

    /** Lets the main thread run until the condition holds (the server answers on another thread). */
    public static <T> T await(Supplier<T> condition) throws InterruptedException
    {
        // Unlike a plain null check, Boolean.FALSE also means "not yet", so boolean lambdas can be
        // awaited. 200 rounds of 25 ms give about five seconds before the test fails.
        for(int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if(value != null && !Boolean.FALSE.equals(value))
            {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    public static Intent awaitStarted(Activity activity) throws InterruptedException
    {
        // Polls because the next screen is usually started only once a server answer has arrived.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent)
    {
        // Checks the target class first, so that a wrong next screen fails here with a clear
        // message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id)
    {
        // performClick fires the listener even on a disabled view. The assert keeps tests from
        // pressing a button a user could not.
        assertTrue(activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
    }

    private static void tapLink(TextView view)
    {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
    }

    public static void enterCode(UserOtpVerifyActivity otp, String code)
    {
        // There are six single-character boxes. The code must have at least six characters, and
        // each box gets one.
        int[] digits = {R.id.otp_digit_1, R.id.otp_digit_2, R.id.otp_digit_3, R.id.otp_digit_4, R.id.otp_digit_5, R.id.otp_digit_6};
        for(int i = 0; i < 6; i++)
        {
            type(otp, digits[i], code.substring(i, i + 1));
        }
        click(otp, R.id.otp_verify_button);
    }

    public static UserSignUpActivity signUp(String phone, String email)
    {
        UserSignUpActivity activity = Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
        type(activity, R.id.activity_user_sign_up_phone_input_text, phone);
        type(activity, R.id.email_input_text, email);
        // "secret123" passes the password rule that "short" fails in the validation test.
        type(activity, R.id.activity_user_sign_up_password_input_text, "secret123");
        // performClick toggles the box, turning it on for a freshly created screen.
        activity.findViewById(R.id.eula_checkbox).performClick();
        click(activity, R.id.activity_user_sign_up_button);
        return activity;
    }

    private UserSignInActivity signIn(Intent intent, String login, String password)
    {
        // The intent decides the mode; the phone-number mode comes from the intent that the
        // forgot-email link starts.
        UserSignInActivity activity = Robolectric.buildActivity(UserSignInActivity.class, intent).setup().get();
        type(activity, R.id.activity_user_sign_in_email_input_text, login);
        type(activity, R.id.activity_user_sign_in_password_input_text, password);
        click(activity, R.id.activity_user_sign_in_button);
        return activity;
    }

    private void assertSetupCompleted(Activity activity) throws InterruptedException
    {
        // Success shows as the cellular screen being started, plus stored setup, device and
        // account values.
        assertEquals(CellularScreenActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
        assertEquals(true, DeviceSetting.SetupCompleted.getValue(context));
        assertNotNull(DeviceSetting.DeviceId.getValue(context));
        assertNotNull(DeviceSetting.AccountId.getValue(context));
    }

    @Test
    public void signUpThenTheTextedCodeCompletesSetup() throws Exception
    {
        UserSignUpActivity signUp = signUp("(555) 201-0001", "new.user1@example.com");
        UserOtpVerifyActivity otp = open(UserOtpVerifyActivity.class, awaitStarted(signUp));
        // Digits typed into the phone field are shown back formatted, e.g. (555) 201-0001.
        assertEquals("We sent a 6-digit code to (555) 201-0001.", ((TextView) otp.findViewById(R.id.otp_verify_sub_heading)).getText().toString());

        enterCode(otp, ProvisioningStandIn.lastCode("5552010001"));

        assertSetupCompleted(otp);
        // A sign-up is recorded as "New", whereas a sign-in on a known device gives "Return".
        assertEquals("New", DeviceSetting.NewUser.getValue(context));
        assertEquals("new.user1@example.com", DeviceSetting.EmailAddress.getValue(context));
    }

    @Test
    public void signUpWithATakenEmailOffersSignIn() throws Exception
    {
        // Only the email is taken; the phone number differs from the one signed up with.
        ProvisioningStandIn.addAccount("taken2@example.com", "5552010002", "secret123");
        UserSignUpActivity signUp = signUp("5552010102", "taken2@example.com");
        TextView subHeading = signUp.findViewById(R.id.activity_user_sign_up_sub_heading);
        // Waits for the server's answer to fill the sub heading.
        await(() -> subHeading.length() > 0);
        assertEquals(signUp.getString(R.string.sign_up_account_already_provisioned), subHeading.getText().toString());
        // Once the taken-email message shows, the sign-up button is off and the link inside the
        // heading leads to sign-in.
        assertFalse(signUp.findViewById(R.id.activity_user_sign_up_button).isEnabled());

        tapLink(subHeading);

        assertEquals(UserSignInActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordsShowTheMismatchThenLockTheAccount() throws Exception
    {
        ProvisioningStandIn.addAccount("locked3@example.com", "5552010003", "secret123");
        UserSignInActivity signIn = signIn(new Intent(), "locked3@example.com", "wrong1234");
        TextView subHeading = signIn.findViewById(R.id.activity_user_sign_in_sub_heading);
        String mismatch = signIn.getString(R.string.sign_in_account_already_provisioned);
        await(() -> mismatch.equals(subHeading.getText().toString()));
        // Both input boxes carry a one-space error alongside the mismatch heading.
        assertEquals(" ", ((TextInputLayout) signIn.findViewById(R.id.activity_user_sign_in_email_input_box)).getError().toString());
        assertEquals(" ", ((TextInputLayout) signIn.findViewById(R.id.activity_user_sign_in_password_input_box)).getError().toString());

        // With the first try, this makes three wrong passwords, after which the lockout message is
        // expected.
        for(String password : new String[] {"wrong2345", "wrong3456"})
        {
            type(signIn, R.id.activity_user_sign_in_password_input_text, password);
            click(signIn, R.id.activity_user_sign_in_button);
            // Each answer disables the button again; the next try waits for it.
            await(() -> !signIn.findViewById(R.id.activity_user_sign_in_button).isEnabled());
        }
        String lockout = signIn.getString(R.string.otp_verify_code_lockout);
        await(() -> lockout.equals(subHeading.getText().toString()));

        // Tapping the lockout heading opens PopupActivity, whose intent is read from the
        // application's shadow.
        subHeading.performClick();
        Intent popup = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
    }

    @Test
    public void signInWithPhoneNumberOnAKnownDeviceCompletesSetup() throws Exception
    {
        // The stored device id matches the account's fourth argument. Sign-in then goes straight
        // to setup without a code screen.
        DeviceSetting.DeviceUniqueId.setValue(context, "known-device-4");
        ProvisioningStandIn.addAccount("phone4@example.com", "5552010004", "secret123", "known-device-4");
        UserSignInActivity emailMode = Robolectric.buildActivity(UserSignInActivity.class).setup().get();
        // The forgot-email link starts a sign-in screen that takes a phone number instead.
        click(emailMode, R.id.activity_user_sign_in_forgot_email);
        Intent phoneMode = shadowOf(emailMode).getNextStartedActivity();

        UserSignInActivity signIn = signIn(phoneMode, "5552010004", "secret123");
        // The bare digits are shown back formatted in the login field.
        assertEquals("(555) 201-0004", ((TextView) signIn.findViewById(R.id.activity_user_sign_in_email_input_text)).getText().toString());

        assertSetupCompleted(signIn);
        assertEquals("Return", DeviceSetting.NewUser.getValue(context));
        assertEquals("phone4@example.com", DeviceSetting.EmailAddress.getValue(context));
    }

    @Test
    public void codeScreenResendsSwitchesToEmailAndRejectsAWrongCode() throws Exception
    {
        ProvisioningStandIn.addAccount("otp5@example.com", "5552010005", "secret123");
        UserSignInActivity signIn = signIn(new Intent(), "otp5@example.com", "secret123");
        UserOtpVerifyActivity otp = open(UserOtpVerifyActivity.class, awaitStarted(signIn));
        // The code texted when sign-in led to the code screen.
        String texted = ProvisioningStandIn.lastCode("5552010005");

        click(otp, R.id.otp_verify_resend);
        // The supplier gives null while the outbox still holds the first code, and the new code
        // once a different one arrives.
        String resent = await(() -> texted.equals(ProvisioningStandIn.lastCode("5552010005")) ? null : ProvisioningStandIn.lastCode("5552010005"));

        click(otp, R.id.otp_verify_switch_text);
        // Switching to email changes the sub heading to the email address and sends a code there
        // on the Email channel.
        assertEquals("We sent a 6-digit code to otp5@example.com.", ((TextView) otp.findViewById(R.id.otp_verify_sub_heading)).getText().toString());
        String emailed = await(() -> ProvisioningStandIn.lastCode("otp5@example.com"));
        assertEquals("Email", ProvisioningStandIn.lastMessage("otp5@example.com").channel);

        // The entry differs from the emailed code: it is the phone code resent earlier, or 000000
        // should the two match. Only the emailed code is expected to pass.
        enterCode(otp, resent.equals(emailed) ? "000000" : resent);
        TextView error = otp.findViewById(R.id.otp_verify_error_note);
        await(() -> error.isShown());
        assertEquals(otp.getString(R.string.otp_verify_code_not_found), error.getText().toString());

        // The latest code, the emailed one, completes setup.
        enterCode(otp, emailed);
        assertSetupCompleted(otp);
    }

    @Test
    public void forgotPasswordSendsACodeThatResetsThePassword() throws Exception
    {
        ProvisioningStandIn.addAccount("reset6@example.com", "5552010006", "oldpass123");
        UserSignInActivity signIn = Robolectric.buildActivity(UserSignInActivity.class).setup().get();
        click(signIn, R.id.activity_user_sign_in_forgot_password);
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, shadowOf(signIn).getNextStartedActivity());
        type(forgot, R.id.forgot_password_email_input_text, "reset6@example.com");
        click(forgot, R.id.forgot_password_send_button);

        Intent resetStart = awaitStarted(forgot);
        assertEquals(ResetPasswordActivity.class.getName(), resetStart.getComponent().getClassName());
        // The controller is kept so that the screen can be paused, stopped and restarted later.
        ActivityController<ResetPasswordActivity> resetScreen = Robolectric.buildActivity(ResetPasswordActivity.class, resetStart).setup();
        ResetPasswordActivity reset = resetScreen.get();
        String first = ProvisioningStandIn.lastCode("reset6@example.com");
        click(reset, R.id.activity_reset_password_resend_code);
        // Same polling rule as for the resent one-time code: null until a code different from the
        // first shows up.
        String second = await(() -> first.equals(ProvisioningStandIn.lastCode("reset6@example.com")) ? null : ProvisioningStandIn.lastCode("reset6@example.com"));
        // The user reads the mail in another app and comes back: the link is on again after 5 s.
        resetScreen.pause().stop();
        // Advances the main looper's clock by five seconds while the screen is stopped, so any
        // delayed re-enable has run by the time it returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        resetScreen.restart().start().resume();
        assertTrue(reset.findViewById(R.id.activity_reset_password_resend_code).isEnabled());

        // The second, most recent code is used with the new password.
        type(reset, R.id.activity_reset_password_code_input_text, second);
        type(reset, R.id.activity_reset_password_password_input_text, "newpass456");
        click(reset, R.id.activity_reset_password_sign_in_button);

        // A reset ends in the same completed setup as a sign-in.
        assertSetupCompleted(reset);
    }

    @Test
    public void invalidInputKeepsSignUpDisabledAndAMistypedDomainIsCorrected()
    {
        UserSignUpActivity signUp = Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
        signUp.findViewById(R.id.eula_checkbox).performClick();
        // The phone "1234567890", the email "someone@" and the password "short" are each rejected,
        // so the button stays off despite the ticked box.
        type(signUp, R.id.activity_user_sign_up_phone_input_text, "1234567890");
        type(signUp, R.id.email_input_text, "someone@");
        type(signUp, R.id.activity_user_sign_up_password_input_text, "short");
        Button button = signUp.findViewById(R.id.activity_user_sign_up_button);
        assertFalse(button.isEnabled());

        EditText email = signUp.findViewById(R.id.email_input_text);
        type(signUp, R.id.activity_user_sign_up_phone_input_text, "5552010007");
        type(signUp, R.id.activity_user_sign_up_password_input_text, "secret123");
        // The domain check runs when the email field loses focus, so focus is placed there before
        // typing and moved away after.
        email.requestFocus();
        type(signUp, R.id.email_input_text, "someone@gmial.com");
        signUp.findViewById(R.id.activity_user_sign_up_password_input_text).requestFocus();

        // The prompt offers the corrected domain, and its positive button puts that address into
        // the field.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Did you mean someone@gmail.com?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog click before the field and button are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("someone@gmail.com", email.getText().toString());
        // With the corrected email, a valid phone, a valid password and the ticked box, sign-up is
        // enabled.
        assertTrue(button.isEnabled());
    }
}
