/*
 * Robolectric tests of the first-run flow. On a fresh install MainActivity forwards to
 * WelcomeActivity. That screen plays the intro video, steps through the section titles on a timer,
 * and asks for storage write permission before opening sign-up or sign-in. If the video fails,
 * both buttons still show, and once SetupCompleted is set MainActivity stays open. openWelcome
 * brings WelcomeActivity to its prepared-video state. The permission tests call
 * onRequestPermissionsResult themselves, because Robolectric records a permission request but
 * never answers it.
 */
package com.renratro.android.welcome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.UserSignInActivity;
import com.renratro.android.mediabackup.vault.activity.UserSignUpActivity;
import com.renratro.android.mediabackup.vault.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest
{
    /**
     * Robolectric's VideoView never prepares on its own, so this fires the stored prepared
     * listener by hand, passing null for the player.
     */
    private static WelcomeActivity openWelcome()
    {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) welcome.findViewById(R.id.welcome_video));
        video.getOnPreparedListener().onPrepared(null);
        // idle() runs only the tasks already due and leaves the clock where it is, so tasks posted
        // with a delay, such as the next title change, have not run when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return welcome;
    }

    /**
     * Returns the current section title as a String so it can be compared with entries of
     * R.array.welcome_section_titles.
     */
    private static String sectionTitle(Activity activity)
    {
        return ((TextView) activity.findViewById(R.id.welcome_fragment_title)).getText().toString();
    }

    @Test
    public void freshInstallLandsOnWelcomeWithSectionsCycling() throws Exception
    {
        // No SetupCompleted has been written in this test, so MainActivity is expected to forward
        // to WelcomeActivity and finish itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        WelcomeActivity welcome = openWelcome();
        // The number WelcomeActivity plays names the raw video: the VideoView's URI opens it.
        Uri video = Uri.parse(shadowOf((VideoView) welcome.findViewById(R.id.welcome_video)).getVideoURIString());
        try(InputStream in = welcome.getContentResolver().openInputStream(video))
        {
            assertArrayEquals(welcome.getResources().openRawResource(R.raw.welcome_video).readAllBytes(), in.readAllBytes());
        }
        String[] titles = welcome.getResources().getStringArray(R.array.welcome_section_titles);
        // After openWelcome the first title shows and no timed step has run yet.
        assertEquals(titles[0], sectionTitle(welcome));
        // The sign-up button is expected to be visible once the video is prepared.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_welcome_sign_up_button).getVisibility());
        // Each 3000 ms of main-looper time moves the title on by one entry: titles[1] at 3000 ms
        // and titles[2] at 6000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(titles[1], sectionTitle(welcome));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(titles[2], sectionTitle(welcome));
    }

    @Test
    public void signUpOpensAfterPermissionDenied()
    {
        WelcomeActivity welcome = openWelcome();
        // The click is expected to request WRITE_EXTERNAL_STORAGE, which the shadow records as the
        // last requested permission.
        welcome.findViewById(R.id.activity_welcome_sign_up_button).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 0 with a denied result stands in for the user's answer, since no dialog
        // exists under Robolectric.
        welcome.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Sign-up still opens when the permission is denied, and the welcome screen finishes.
        assertEquals(UserSignUpActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void signInOpensAfterPermissionGranted()
    {
        WelcomeActivity welcome = openWelcome();
        // Sign-in is a TextView whose text must be Spanned. Calling onClick on its first
        // ClickableSpan does what a tap on the link would do.
        TextView signIn = welcome.findViewById(R.id.activity_welcome_sign_in_button);
        Spanned link = (Spanned) signIn.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(signIn);

        // The shadow application is granted the permission too, so a permission check made after
        // the result agrees with the granted result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        welcome.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(UserSignInActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedVideoStillOffersSignUpAndSignIn()
    {
        // openWelcome is not used here, so the video is never prepared; only the error listener
        // fires, with a null player, code 1 and extra 0.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf((VideoView) welcome.findViewById(R.id.welcome_video)).getOnErrorListener().onError(null, 1, 0);
        // Both buttons must be visible without a prepared video, so a video failure does not
        // strand the user.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_welcome_sign_up_button).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_welcome_sign_in_button).getVisibility());
    }

    @Test
    public void setUpInstallLandsOnMainScreen()
    {
        // Setting SetupCompleted before MainActivity is built makes it stay open rather than
        // forward to WelcomeActivity.
        DeviceSetting.SetupCompleted.setValue(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(!main.isFinishing() && main.isInForeground());
        assertTrue(main.findViewById(R.id.main_content) != null);
        // Null confirms that no activity was started while MainActivity set up.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
