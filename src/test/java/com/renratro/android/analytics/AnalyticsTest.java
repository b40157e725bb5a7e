/*
 * Checks that analytics calls end up as JSON events at a local server's intake paths, which
 * StandInServer records and returns by path. The first test tracks a screen, a click and an app
 * event, flushes, and reads them from the /track intake. The second feeds one event to
 * EventDispatcherService before and after setup is marked complete, and reads the /events intake.
 * awaitEvent polls for the events that arrive asynchronously.
 */
package com.renratro.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.renratro.android.home.common.event.EventDispatcherService;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.Analytics;
import com.renratro.android.obfuscated.AnalyticsReporter;
import com.renratro.android.obfuscated.EventRepository;
import com.renratro.android.obfuscated.MixpanelHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
    private final Application context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startServer() throws Exception
    {
        // Clearing right after start means each test sees only its own events, so an earlier
        // test's event can't satisfy awaitEvent or break the isEmpty checks.
        server = StandInServer.start();
        server.clear();
    }

    /** Waits, a bounded time, until the intake has received an event of that name. */
    private JSONObject awaitEvent(String intake, String key, String name) throws Exception
    {
        // Polls up to 100 times with a 100 ms sleep, about ten seconds in all. optString keeps an
        // event that lacks the key from throwing, and such an event never matches.
        for(int i = 0; i < 100; i++)
        {
            for(JSONObject event : server.received(intake))
            {
                if(name.equals(event.optString(key)))
                {
                    return event;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(name + " never reached " + intake + ": " + server.received(intake));
    }

    @Test
    public void screensClicksAndAppEventsReachMixpanelIntake() throws Exception
    {
        Analytics.trackScreen(context, UIEventScreen.Welcome);
        Analytics.trackClick(context, UIView.BackupProgressIndicatorButton, UIEventScreen.Gallery);
        // The event reported as AnalyticEvent.SuccessFileUpload is awaited below under the name
        // FileUploadComplete.
        AnalyticsReporter.reportEvent(context, AnalyticEvent.SuccessFileUpload);
        // Asks MixpanelHelper to send what it has queued now, so the events can arrive within
        // awaitEvent's wait.
        MixpanelHelper.getInstance(context).flush();

        JSONObject screen = awaitEvent("/track", "event", "Screen").getJSONObject("properties");
        assertEquals("Welcome", screen.getString("screen"));
        assertEquals("media-backup-token", screen.getString("token"));
        JSONObject click = awaitEvent("/track", "event", "Click").getJSONObject("properties");
        // The view UIView.BackupProgressIndicatorButton arrives named BackupProgressIndicator.
        assertEquals("BackupProgressIndicator", click.getString("view"));
        assertEquals("Gallery", click.getString("screen"));
        awaitEvent("/track", "event", "FileUploadComplete");
    }

    @Test
    public void eventsWaitAsPendingUntilSetupThenReachTheEventIntake() throws Exception
    {
        EventDispatcherService service = Robolectric.setupService(EventDispatcherService.class);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("eventName", AnalyticEvent.OTPCodeRequested.toString());
        properties.put("channel", "sms");
        service.onHandleWork(new Intent().putExtra("com.renratro.android.home.intent.local.extra.EventProperties", properties));

        // After the event intent and a pass with a null intent, setup is still incomplete. The
        // event is neither in the repository's queue nor at /events, so it waits as pending.
        service.onHandleWork(null);
        assertTrue(EventRepository.getInstance(context).getQueued().isEmpty());
        assertTrue(server.received("/events").isEmpty());

        DeviceSetting.SetupCompleted.setValue(context, true);
        // With setup marked complete, this pass sends at once. /events is read right after it
        // without polling, so the send finishes inside onHandleWork.
        service.onHandleWork(new Intent().putExtra("com.renratro.android.home.intent.local.extra.AddEventToDatabase", false));
        List<JSONObject> sent = server.received("/events");
        assertEquals(1, sent.size());
        // The event put as AnalyticEvent.OTPCodeRequested arrives named OTPRequested and keeps its
        // channel property.
        assertEquals("OTPRequested", sent.get(0).getString("eventName"));
        assertEquals("sms", sent.get(0).getString("channel"));
        // A sent event is not left in the repository's queue.
        assertTrue(EventRepository.getInstance(context).getQueued().isEmpty());
    }
}
