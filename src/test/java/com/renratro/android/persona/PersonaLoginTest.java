package com.renratro.android.persona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.CellularScreenActivity;
import com.renratro.android.mediabackup.vault.activity.ConsentActivity;
import com.renratro.android.mediabackup.vault.persona.OpenIDBroadcastReceiver;
import com.renratro.android.mediabackup.vault.persona.PersonaActivity;
import com.renratro.android.obfuscated.AuthSessionManager;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.function.Supplier;

import standin.OpenIdStandIn;
import standin.StandInServer;

/** The OpenID login; the test plays the browser and, for the receiver, a build with the persona flag on. */
@RunWith(RobolectricTestRunner.class)
public class PersonaLoginTest
{
    /**
     * The email is checked both as the stored setting and as the login_hint the provider receives.
     */
    private static final String EMAIL = "pat@example.com";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception
    {
        // The server must be up before any screen asks for discovery or tokens; its address
        // appears in the authorize URL checked below.
        StandInServer.start();
        // Clears session state the singleton may still hold from an earlier test.
        AuthSessionManager.getInstance().reset();
        // AppAuth opens the login in a browser: install one.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        // The fake browser package is given a signature as well as a name and application info.
        browser.signatures = new Signature[] {new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName component = new ComponentName(browser.packageName, "org.example.browser.Main");
        // The filter matches what a browser declares (VIEW, BROWSABLE, DEFAULT, http and https),
        // so an http authorize URL resolves to this component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // The component is registered first, then the filter is attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void validEmailAndConsentEnableSubmit()
    {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        Button submit = consent.findViewById(R.id.consent_submit);
        ((EditText) consent.findViewById(R.id.consent_email_input_text)).setText("pat@");
        consent.findViewById(R.id.eula_checkbox).performClick();
        assertFalse(submit.isEnabled());
        assertEquals(android.view.View.VISIBLE, consent.findViewById(R.id.email_error).getVisibility());
        ((EditText) consent.findViewById(R.id.consent_email_input_text)).setText(EMAIL);
        assertTrue(submit.isEnabled());
        ((CheckBox) consent.findViewById(R.id.eula_checkbox)).performClick();
        assertFalse(submit.isEnabled());
    }

    @Test
    public void submitRunsDiscoveryAndAuthorization() throws Exception
    {
        Uri authorization = browserRequest(startAuthorization());
        assertEquals(EMAIL, DeviceSetting.EmailAddress.getValue(app));
        assertTrue(authorization.toString().startsWith("http://127.0.0.1:18080/openid/authorize"));
        assertEquals(EMAIL, authorization.getQueryParameter("login_hint"));
        assertEquals("S256", authorization.getQueryParameter("code_challenge_method"));
    }

    @Test
    public void redirectExchangesCodeAndProvisions() throws Exception
    {
        PersonaActivity persona = loginAndOpenPersona();
        // The code exchange and provisioning answer asynchronously, so the cellular screen is
        // awaited rather than read at once.
        Intent next = await(() -> shadowOf(persona).getNextStartedActivity());
        assertEquals(CellularScreenActivity.class.getName(), next.getComponent().getClassName());
        // Setup counts as completed and a device id is stored only once provisioning succeeds.
        assertEquals(true, DeviceSetting.SetupCompleted.getValue(app));
        assertNotNull(DeviceSetting.DeviceId.getValue(app));
    }

    @Test
    public void invalidTokenShowsMessageAndTryAgainRefreshes() throws Exception
    {
        // Makes the provider report the next access token as expired, so PersonaActivity shows the
        // token-invalid header.
        OpenIdStandIn.expireNextAccessToken();
        PersonaActivity persona = loginAndOpenPersona();
        TextView title = persona.findViewById(R.id.title);
        String expired = app.getString(R.string.provision_persona_token_invalid_error_header);
        // The supplier returns null until the header text matches, which keeps await polling.
        await(() -> expired.contentEquals(title.getText()) ? title : null);
        // A refused refresh ends in the error, with Try Again offered again.
        OpenIdStandIn.refuseNextRefresh();
        persona.findViewById(R.id.btn_try_again).performClick();
        String failed = app.getString(R.string.provision_generic_error_header);
        await(() -> failed.contentEquals(title.getText()) ? title : null);
        assertTrue(persona.findViewById(R.id.btn_try_again).isShown());
        persona.findViewById(R.id.btn_try_again).performClick();
        Intent next = await(() -> shadowOf(persona).getNextStartedActivity());
        assertEquals(CellularScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cancelledLoginClearsEmail() throws Exception
    {
        // The controller is kept so the management activity's lifecycle can be driven by hand.
        ActivityController<AuthorizationManagementActivity> management = startAuthorization();
        browserRequest(management);
        // The user leaves the browser without signing in.
        management.pause().resume();
        deliverResult();
        assertNull(DeviceSetting.EmailAddress.getValue(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsPopup()
    {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        ((EditText) consent.findViewById(R.id.consent_email_input_text)).setText(EMAIL);
        consent.findViewById(R.id.eula_checkbox).performClick();
        // A null active network means no connection. Submit shows the no-network popup instead of
        // starting discovery.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        consent.findViewById(R.id.consent_submit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_network_header), shadowOf(dialog).getTitle().toString());
        // The email is stored only on the path that goes on to authorization, so here it stays
        // unset.
        assertNull(DeviceSetting.EmailAddress.getValue(app));
    }

    /** Types the email, accepts, submits, and opens the authorization screen AppAuth starts. */
    private ActivityController<AuthorizationManagementActivity> startAuthorization() throws Exception
    {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        ((EditText) consent.findViewById(R.id.consent_email_input_text)).setText(EMAIL);
        consent.findViewById(R.id.eula_checkbox).performClick();
        consent.findViewById(R.id.consent_submit).performClick();
        // The consent screen starts AppAuth's management activity only after the discovery answer
        // arrives, so this polls.
        Intent start = await(() -> shadowOf(consent).getNextStartedActivity());
        // setup() runs create, start and resume, and during this the management activity fires the
        // browser intent.
        return Robolectric.buildActivity(AuthorizationManagementActivity.class, start).setup();
    }

    /** The page AppAuth asks the browser to open. */
    private static Uri browserRequest(ActivityController<AuthorizationManagementActivity> management)
    {
        // The first activity the management screen started is the browser VIEW intent; its data is
        // the authorize URL.
        return shadowOf(management.get()).getNextStartedActivity().getData();
    }

    /** Signs in at the provider as the browser would and opens the screen the redirect leads to. */
    private PersonaActivity loginAndOpenPersona() throws Exception
    {
        ActivityController<AuthorizationManagementActivity> management = startAuthorization();
        HttpURLConnection page = (HttpURLConnection) new URL(browserRequest(management).toString()).openConnection();
        // The redirect is not followed, so that the 302's Location can be read: the app's redirect
        // URI carrying the code.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Uri redirect = Uri.parse(page.getHeaderField("Location"));
        // create() is enough for the receiver to forward the redirect as a new intent aimed at the
        // management activity.
        RedirectUriReceiverActivity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, redirect)).create().get();
        // The forwarded intent is delivered between pause and resume, as when a browser returns.
        // On resume AppAuth finishes the flow and broadcasts the result.
        management.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        Intent persona = deliverResult();
        assertEquals(PersonaActivity.class.getName(), persona.getComponent().getClassName());
        return Robolectric.buildActivity(PersonaActivity.class, persona).setup().get();
    }

    /**
     * Hands AppAuth's result broadcast to OpenIDBroadcastReceiver as built with the persona flag on
     * (this build has it off), and returns the activity it started, if any.
     */
    private Intent deliverResult()
    {
        // Runs posted work so that AppAuth's broadcast has been sent before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The latest broadcast is AppAuth's result, addressed explicitly to the receiver class.
        Intent result = sent.get(sent.size() - 1);
        assertEquals(OpenIDBroadcastReceiver.class.getName(), result.getComponent().getClassName());
        Resources base = app.getResources();
        // This Resources reports the persona flag as true and defers to the real resources for
        // every other id.
        Resources personaOn = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration())
        {
            @Override
            public boolean getBoolean(int id)
            {
                return id == com.renratro.android.mediabackup.vault.sprint.R.bool.feature_persona_authenticate || super.getBoolean(id);
            }
        };
        // The receiver is called directly with a wrapper that swaps only getResources(), so it
        // reads the flag as on while everything else comes from the application.
        new OpenIDBroadcastReceiver().onReceive(new ContextWrapper(app)
        {
            @Override
            public Resources getResources()
            {
                return personaOn;
            }
        }, result);
        // Null when the receiver started nothing, as in the cancelled case.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper until the value appears (network answers arrive on it). */
    private static <T> T await(Supplier<T> value) throws InterruptedException
    {
        // 200 rounds with a 50 ms sleep give roughly ten seconds, plus idle time, before the test
        // fails.
        for(int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            if(found != null)
            {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
