/*
 * Robolectric tests of two settings screens. The first signs up through the sign-up and code
 * screens, then checks the account screen's email, plan limit and zero use. It then backs up two
 * device files and checks the used figure and the stored byte total. The second clicks the terms
 * screen's links: one must leave the app as a view intent, and the other must open the in-app web
 * view.
 */
package com.renratro.android.aftersetup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.media.MediaTestSupport;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AccountInfoActivity;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.activity.ProductTermsActivity;
import com.renratro.android.mediabackup.vault.activity.UserOtpVerifyActivity;
import com.renratro.android.mediabackup.vault.activity.UserSignUpActivity;
import com.renratro.android.obfuscated.MediaSyncTask;
import com.renratro.android.provisioning.ProvisioningTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ProvisioningStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountAndTermsTest
{
    /**
     * Each row's text lives in a row_details view inside the row found by rowId.
     */
    private static String row(Activity activity, int rowId)
    {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.row_details)).getText().toString();
    }

    /** Opens the account screen and lets it hear the server's storage figures. */
    private static AccountInfoActivity openAccount(String used) throws Exception
    {
        // setup() runs create, start and resume. ProvisioningTest.await then polls until the used
        // row shows the expected string.
        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        ProvisioningTest.await(() -> used.equals(row(activity, R.id.acct_info_item_used)));
        return activity;
    }

    @Test
    public void aNewAccountShowsItsPlanLimitThenTheBytesItsBackupHolds() throws Exception
    {
        // The server is started first, because sign-up and the account screen both send it
        // requests.
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        UserSignUpActivity signUp = ProvisioningTest.signUp("(555) 201-0077", "ann@example.com");
        // awaitStarted returns the intent that sign-up started, and the code screen is built from
        // it.
        UserOtpVerifyActivity otp = Robolectric.buildActivity(UserOtpVerifyActivity.class, ProvisioningTest.awaitStarted(signUp)).setup().get();
        // The code entered is the last one issued for the same number written as bare digits.
        ProvisioningTest.enterCode(otp, ProvisioningStandIn.lastCode("5552010077"));
        // Waiting for the code screen to start its next screen means sign-up has finished before
        // the account screen opens.
        ProvisioningTest.awaitStarted(otp);

        // Before any backup, the used row shows the zero string and the plan limit reads 5 GB.
        AccountInfoActivity activity = openAccount(context.getString(R.string.settings_account_storage_zero));
        assertEquals("ann@example.com", row(activity, R.id.acct_info_item_email));
        assertEquals("5 GB", row(activity, R.id.acct_info_item_storage));

        MediaTestSupport.setUpDevice();
        MediaFile photo = MediaTestSupport.deviceFile(1, "beach.png", "image/png", 1714500000000L);
        MediaFile video = MediaTestSupport.deviceFile(2, "party.mp4", "video/mp4", 1714600000000L);
        // The sync task runs on the test thread and must finish with Success before the account
        // screen is reopened.
        assertEquals(SyncResult.Success, new MediaSyncTask(3, null).run(context));

        openAccount(context.getString(R.string.settings_account_storage_small_size));
        // The used total stored after the sync equals the two files' sizes added together.
        assertEquals(photo.fileSize + video.fileSize, (long) FileSyncSetting.FileStorageUsed.getValue(context));
    }

    @Test
    public void termsOpenInTheBrowserAndCarrierPagesInTheAppWebView()
    {
        ProductTermsActivity activity = Robolectric.buildActivity(ProductTermsActivity.class).setup().get();
        activity.findViewById(R.id.settings_terms_terms_conditions).performClick();
        // The terms link leaves the app as a plain ACTION_VIEW intent for the terms address.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/legal/terms", browser.getDataString());

        activity.findViewById(R.id.settings_terms_privacy_center).performClick();
        Intent inApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The privacy link instead targets LaunchWebViewActivity, with the address as the intent's
        // data.
        assertEquals(LaunchWebViewActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/legal/privacy-center", inApp.getDataString());
    }
}
