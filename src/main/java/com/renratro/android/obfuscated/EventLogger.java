package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/** Logs events, holds them while the device is not set up, and sends the queue to the event intake. */
public final class EventLogger
{
    private static final Logger logger = LoggerFactory.getLogger(EventLogger.class);

    public static void log(Context context, HashMap<String, Object> event)
    {
        logger.debug("[EVENT] %s", event);
    }

    public static void savePending(Context context, HashMap<String, Object> event)
    {
        EventRepository.getInstance(context).addPending(event);
    }

    /**
     * Once setup is complete, queues the pending events, then sends the queue to the event intake
     * as one JSON array. Sent events leave the queue; on failure they stay for the next flush.
     */
    public static void flush(Context context)
    {
        EventRepository repository = EventRepository.getInstance(context);
        if((boolean) DeviceSetting.SetupCompleted.getValue(context))
        {
            repository.releasePending();
        }
        List<String[]> events = repository.getQueued();
        if(events.isEmpty())
        {
            return;
        }
        StringBuilder body = new StringBuilder("[");
        for(String[] event : events)
        {
            body.append(body.length() > 1 ? "," : "").append(event[1]);
        }
        body.append(']');
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.api_events_url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try(OutputStream out = connection.getOutputStream())
            {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if(code / 100 == 2)
            {
                repository.removeSent(events.get(events.size() - 1)[0]);
            }
            else
            {
                logger.warn("Event intake answered %d; %d events kept", code, events.size());
            }
        }
        catch(IOException e)
        {
            logger.warn("Events not sent: %s", e);
        }
    }
}
