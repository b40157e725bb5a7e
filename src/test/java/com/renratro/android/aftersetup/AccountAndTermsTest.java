package com.renratro.android.aftersetup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AccountInfoActivity;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.activity.ProductTermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccountStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountAndTermsTest
{
    private static String row(Activity activity, int rowId)
    {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.row_details)).getText().toString();
    }

    @Test
    public void accountInfoShowsStoredContactAndPlanAndTheStorageTheServerReports() throws Exception
    {
        StandInServer.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        DeviceSetting.DeviceId.setValue(context, "device-7");
        DeviceSetting.EmailAddress.setValue(context, "ann@example.com");
        DeviceSetting.PlanName.setValue(context, "Premium 100 GB");
        AccountStandIn.setStorage("device-7", 100L << 30, 3L << 29, "Premium");

        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        assertEquals("ann@example.com", row(activity, R.id.acct_info_item_email));
        assertEquals(View.GONE, activity.findViewById(R.id.acct_info_item_phone).getVisibility());
        assertEquals("Premium 100 GB", row(activity, R.id.acct_info_item_plan));

        for(int i = 0; i < 50 && !row(activity, R.id.acct_info_item_used).equals("1.5 GB"); i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1.5 GB", row(activity, R.id.acct_info_item_used));
        assertEquals("100 GB", row(activity, R.id.acct_info_item_storage));
    }

    @Test
    public void termsOpenInTheBrowserAndCarrierPagesInTheAppWebView()
    {
        ProductTermsActivity activity = Robolectric.buildActivity(ProductTermsActivity.class).setup().get();
        activity.findViewById(R.id.settings_terms_terms_conditions).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/legal/terms", browser.getDataString());

        activity.findViewById(R.id.settings_terms_privacy_center).performClick();
        Intent inApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/legal/privacy-center", inApp.getDataString());
    }
}
