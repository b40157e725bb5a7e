package com.renratro.android.obfuscated;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renratro.android.mediabackup.vault.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Hands analytics events to mixpanel-android. The token is the string resource mixpanel_token;
 * where the events go is set by the MPConfig meta-data in the manifest.
 */
public final class MixpanelHelper
{
    public static MixpanelAPI getInstance(Context context)
    {
        return MixpanelAPI.getInstance(context.getApplicationContext(), context.getString(R.string.mixpanel_token), false);
    }

    public static void track(Context context, String eventName, Map<String, ?> properties)
    {
        JSONObject json = new JSONObject();
        if(properties != null)
        {
            for(Map.Entry<String, ?> entry : properties.entrySet())
            {
                try
                {
                    json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                }
                catch(JSONException e)
                {
                    // A key is never null here; a value JSON cannot hold is left out.
                }
            }
        }
        getInstance(context).track(eventName, json);
    }
}
