/*
 * Runs album sync passes on one shared worker thread. onStartCommand queues a pass for each start
 * and, whether the pass succeeds or throws IOException, posts stopSelf(startId) to the main
 * thread. A pass GETs the albums and turns each JSON object into an Album with toAlbum. It carries
 * over the device-side id lists of stored albums with the same id, loads each album's media files
 * and replaces the repository's list. It then sets FirstAlbumSyncDone and, on the main thread,
 * sends Delete for stored albums the server no longer lists and Update for each returned one.
 */
package com.renratro.android.mediabackup.vault.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AlbumListAdapter;
import com.renratro.android.obfuscated.AlbumRepository;
import com.renratro.android.obfuscated.StreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * Brings the user's albums in step with the server's (api_albums_url).
 * Started once setup is complete (AppHelper.startBackgroundServices) and by the Explore tab; each start runs one
 * pass on a worker thread and the service stops itself when no start is left. A pass stores the server's albums,
 * keeping what the device knows of their files, marks the first album sync done and tells the album lists.
 */
public class AlbumSyncService extends Service
{
    /**
     * With one thread for all starts, passes never overlap; starts that arrive during a pass queue
     * behind it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void start(Context context)
    {
        context.startService(new Intent(context, AlbumSyncService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Context context = getApplicationContext();
        EXECUTOR.execute(() -> {
            try
            {
                sync(context);
            }
            catch(IOException e)
            {
                LoggerFactory.getLogger(AlbumSyncService.class).warn("Album sync failed: %s", e);
            }
            // stopSelf(startId) stops the service only if no later start has arrived, so a pass
            // queued by a newer start keeps the service alive.
            new Handler(Looper.getMainLooper()).post(() -> stopSelf(startId));
        });
        // Not sticky: if the process is killed, the system does not restart the service to rerun
        // lost passes.
        return START_NOT_STICKY;
    }

    /** One pass; blocks. */
    static void sync(Context context) throws IOException
    {
        // An empty path calls api_albums_url itself. A response without an albums array counts as
        // zero albums, so every stored album ends up in removed.
        JSONArray serverAlbums = request(context, "GET", "", null).optJSONArray("albums");
        AlbumRepository repository = AlbumRepository.getInstance();
        List<Album> stored = repository.getAlbums();
        List<Album> albums = new ArrayList<>();
        List<Album> removed = new ArrayList<>(stored);
        for(int i = 0; serverAlbums != null && i < serverAlbums.length(); i++)
        {
            Album album = toAlbum(serverAlbums.optJSONObject(i));
            for(Album old : stored)
            {
                // Albums are matched by id. The server's fileIds are kept, and the device-only
                // lists are taken by reference from the stored album.
                if(old.id == album.id)
                {
                    album.fileLocalIds = old.fileLocalIds;
                    album.fileAddLocalIds = old.fileAddLocalIds;
                    removed.remove(old);
                }
            }
            repository.loadMediaFiles(album);
            albums.add(album);
        }
        repository.setAlbums(albums);
        UISetting.FirstAlbumSyncDone.setValue(context, true);
        // Deletes are posted before updates, both in one main-thread task that runs after the
        // repository already holds the new list.
        new Handler(Looper.getMainLooper()).post(() -> {
            for(Album old : removed)
            {
                AlbumListAdapter.notifyOperationCompleted(Album.Operation.Delete, old);
            }
            for(Album album : albums)
            {
                AlbumListAdapter.notifyOperationCompleted(Album.Operation.Update, album);
            }
        });
    }

    /** The server's album JSON ({"id", "name", "fileIds"}) as an album. */
    public static Album toAlbum(JSONObject json)
    {
        Album album = new Album();
        // optLong and optString do not throw, so an object without an id still becomes an album,
        // with id 0.
        album.id = json.optLong("id");
        album.name = json.optString("name");
        album.fileIds = new ArrayList<>();
        JSONArray fileIds = json.optJSONArray("fileIds");
        for(int i = 0; fileIds != null && i < fileIds.length(); i++)
        {
            // Each entry is read as a string, so a numeric id in the JSON arrives as its text; for
            // example 42 becomes "42".
            album.fileIds.add(fileIds.optString(i));
        }
        return album;
    }

    /** A call to the albums API as this device: path is appended to api_albums_url; body may be null. Blocks. */
    public static JSONObject request(Context context, String method, String path, JSONObject body) throws IOException
    {
        String deviceId = (String) DeviceSetting.DeviceId.getValue(context);
        // The device id is always sent as a query parameter, with an empty value when none is
        // stored. It is added after the path, so path "/7" gives api_albums_url + "/7?deviceId=…".
        Uri uri = Uri.parse(context.getString(R.string.api_albums_url) + path).buildUpon()
                .appendQueryParameter("deviceId", deviceId == null ? "" : deviceId).build();
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try
        {
            // Connecting waits up to 10 s and each read up to 15 s; a timeout reaches the caller
            // as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if(body != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try(OutputStream out = connection.getOutputStream())
                {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, including other 2xx codes, becomes an IOException that
            // names the method, the path and the code.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("Albums " + method + " " + path + " answered " + connection.getResponseCode());
            }
            return new JSONObject(StreamUtils.readText(connection.getInputStream()));
        }
        catch(JSONException e)
        {
            // A body that is not JSON is also reported as an IOException, so callers handle only
            // one exception type.
            throw new IOException(e);
        }
        finally
        {
            // Runs on success and on failure alike and releases the connection.
            connection.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound.
        return null;
    }
}
