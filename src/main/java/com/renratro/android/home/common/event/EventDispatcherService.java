/*
 * Background work handler that routes analytics events. An intent carrying a property map logs the
 * event. It then stores the event in the repository or saves it as pending, depending on a
 * batching feature flag and whether setup has completed. A null intent, or an add flag of false,
 * flushes the logger instead.
 */
package com.renratro.android.home.common.event;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.EventLogger;
import com.renratro.android.obfuscated.EventRepository;
import com.renratro.android.obfuscated.FeatureFlags;

import java.util.HashMap;

public class EventDispatcherService extends JobIntentService
{
    @Override
    public void onHandleWork(Intent intent)
    {
        // The add flag defaults to true, so an intent without that extra is treated as an event to
        // record.
        if(intent != null && intent.getBooleanExtra("com.renratro.android.home.intent.local.extra.AddEventToDatabase", true))
        {
            HashMap<String, Object> eventProperties = (HashMap<String, Object>) intent.getSerializableExtra("com.renratro.android.home.intent.local.extra.EventProperties");
            // If the map is missing, nothing is recorded and nothing is flushed.
            if (eventProperties != null)
            {
                EventLogger.log(this, eventProperties);
                if(FeatureFlags.isEnabled(this, R.bool.feature_batch_preprovisioning_events) ||
                   (boolean)DeviceSetting.SetupCompleted.getValue(this))
                {
                    EventRepository.getInstance(this).add(eventProperties);
                }
                else
                {
                    EventLogger.savePending(this, eventProperties);
                }
            }
        }
        else
        {
            EventLogger.flush(this);
        }
    }
}
