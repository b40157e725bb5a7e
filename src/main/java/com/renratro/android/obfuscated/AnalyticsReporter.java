/*
 * There are two channels. Mixpanel events carry the EventsModel header as super properties that
 * update registers. Logged events are enqueued as intents to EventDispatcherService, one job id
 * for all. start and logEvent both enqueue an intent carrying EXTRA_ADD_EVENT=false. logEvent does
 * so only once setup is completed, so before then its events are only queued until start runs.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renratro.android.home.common.event.EventDispatcherService;
import com.renratro.android.home.common.event.models.EventsModelHelper;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports app events: report* to Mixpanel, log* through the event pipeline
 * (EventDispatcherService), each event carrying the EventsModel header.
 */
public final class AnalyticsReporter
{
    static final String EXTRA_ADD_EVENT = "com.renratro.android.home.intent.local.extra.AddEventToDatabase";
    static final String EXTRA_PROPERTIES = "com.renratro.android.home.intent.local.extra.EventProperties";

    /** After onboarding: names the device in Mixpanel and sends the events held until now. */
    public static void start(Context context)
    {
        // A null id skips identify, but the super properties are still registered and the dispatch
        // still goes out.
        String deviceId = (String) DeviceSetting.DeviceId.getValue(context);
        if(deviceId != null)
        {
            MixpanelHelper.getInstance(context).identify(deviceId);
        }
        update(context);
        dispatch(context, new Intent().putExtra(EXTRA_ADD_EVENT, false));
    }

    /** Sends the current EventsModel header with every later Mixpanel event. */
    public static void update(Context context)
    {
        MixpanelAPI mixpanel = MixpanelHelper.getInstance(context);
        // The header is read once, when this runs. A later change to the model reaches Mixpanel
        // only through another call to update.
        mixpanel.registerSuperProperties(new JSONObject(EventsModelHelper.getEventModelInstance(context).toProperties()));
    }

    public static void reportEvent(Context context, AnalyticEvent event)
    {
        // The event is sent by name alone, with no properties of its own.
        MixpanelHelper.track(context, event.toString(), null);
    }

    /** How the last sync ended: BackupComplete, or Error with its result. */
    public static void reportSync(Context context)
    {
        // With no stored result, the property becomes "null" and FailBackup is sent, because only
        // Success picks SuccessBackup.
        SyncResult result = (SyncResult) SyncSetting.LastSyncResult.getValue(context);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("result", String.valueOf(result));
        MixpanelHelper.track(context, (result == SyncResult.Success ? AnalyticEvent.SuccessBackup : AnalyticEvent.FailBackup).toString(), properties);
    }

    public static void logEvent(Context context, AnalyticEvent event, Map<String, String> data)
    {
        // The order decides which value wins. Header fields come first, then data replaces any
        // that share a key, and eventName is put last, so a "eventName" entry in data never
        // survives.
        HashMap<String, Object> properties = EventsModelHelper.getEventModelInstance(context).toProperties();
        if(data != null)
        {
            properties.putAll(data);
        }
        properties.put("eventName", event.toString());
        dispatch(context, new Intent().putExtra(EXTRA_PROPERTIES, properties));
        // The cast unboxes the setting, so the setting must yield a Boolean, not null.
        if((boolean) DeviceSetting.SetupCompleted.getValue(context))
        {
            dispatch(context, new Intent().putExtra(EXTRA_ADD_EVENT, false));
        }
    }

    private static void dispatch(Context context, Intent work)
    {
        // Both intents of logEvent go to the same service and job id and are enqueued in order,
        // the properties before the follow-up.
        JobIntentService.enqueueWork(context, EventDispatcherService.class, JobSchedulerIds.EventDispatcherService.getJobId(), work);
    }
}
