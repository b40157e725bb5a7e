/*
 * Fetches the storage figures with one GET to the storage URL, with the stored device id as a
 * query parameter, and returns the parsed JSON.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.Uri;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** The account's data on the cloud server, asked for as this device. Blocking: call off the main thread. */
public class RemoteFileSource
{
    private final Context context;

    public RemoteFileSource(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /** The account's storage: {"limit": bytes, "used": bytes, "displayName": text}. */
    public JSONObject getStorageInfo() throws IOException
    {
        String deviceId = (String) DeviceSetting.DeviceId.getValue(context);
        Uri uri = Uri.parse(context.getString(R.string.api_account_storage_url)).buildUpon()
                .appendQueryParameter("deviceId", deviceId == null ? "" : deviceId).build();
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try
        {
            // Any status other than 200, other 2xx codes included, becomes an IOException.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("Storage info answered " + connection.getResponseCode());
            }
            return new JSONObject(StreamUtils.readText(connection.getInputStream()));
        }
        catch(JSONException e)
        {
            // Malformed JSON is rethrown as an IOException, so callers handle one exception type.
            throw new IOException(e);
        }
        finally
        {
            // Runs on every path, including the ones that throw.
            connection.disconnect();
        }
    }
}
