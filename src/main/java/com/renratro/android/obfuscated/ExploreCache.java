/*
 * refresh sets the repository's fetching flag and builds a snapshot from the server tags and the
 * MediaStore folders. It writes the snapshot as JSON to a file in the app's files directory,
 * publishes it, and reports a failure when the tags could not be fetched. load installs that
 * file's snapshot only when its tags and device groups are all present. clear deletes the file.
 * The shared state is this one file and the ExploreRepository singleton.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fills ExploreRepository. load reads the snapshot stored by the last refresh; refresh fetches the
 * server tags (api_explore_tags_url) and groups the device's photos and videos (MediaStore) by
 * folder, then stores and publishes the result. Both block: call them on a worker thread.
 */
public final class ExploreCache
{
    private static final Logger logger = LoggerFactory.getLogger(ExploreCache.class);
    /**
     * load, save and clear all reach this name through cacheFile, so they always act on the same
     * file.
     */
    private static final String CACHE_FILE = "explore_cache.json";
    private static final Gson GSON = new Gson();

    /**
     * The shape of the server's JSON body: an object whose "tags" array is parsed into ExploreItem
     * objects.
     */
    static class TagsResponse
    {
        @SerializedName("tags")
        List<ExploreItem> tags;
    }

    public static void load(Context context)
    {
        File file = cacheFile(context);
        // A missing file, as on first run or after clear, leaves the repository unchanged.
        if (!file.exists())
            return;
        try
        {
            ExploreRepository.ExploreSnapshot cached = GSON.fromJson(StreamUtils.readText(new FileInputStream(file)), ExploreRepository.ExploreSnapshot.class);
            // A snapshot that lacks any of these parts is dropped, so load never installs null
            // tags or null device groups.
            if (cached != null && cached.serverTags != null && cached.deviceRoot != null && cached.deviceRoot.groups != null)
                ExploreRepository.getInstance().setCachedSnapshot(cached);
        }
        catch (IOException | JsonParseException e)
        {
            // An unreadable or corrupt file is only logged, and the repository keeps whatever it
            // already had.
            logger.warn("Explore cache unreadable: " + e);
        }
    }

    public static void refresh(Context context)
    {
        ExploreRepository repository = ExploreRepository.getInstance();
        // The finally block clears this flag on every exit, including the early return on
        // interrupt and any thrown exception.
        repository.setFetching(true);
        try
        {
            ExploreRepository.ExploreSnapshot snapshot = new ExploreRepository.ExploreSnapshot();
            List<ExploreItem> tags = fetchServerTags(context);
            // A failed fetch (null) keeps the previous tags so the list does not go blank; an
            // empty list from a reachable server does replace them.
            snapshot.serverTags = tags != null ? tags : repository.getSnapshot().serverTags;
            snapshot.deviceRoot.groups = loadDeviceFolders(context);
            // If the worker thread was interrupted, nothing is saved or published, but fetching is
            // still cleared.
            if (Thread.currentThread().isInterrupted())
                return;
            save(context, snapshot);
            repository.publish(snapshot);
            // Failure is reported after the fallback snapshot is published, so the screen has data
            // and also learns that the tags are stale.
            if (tags == null)
                repository.publishFailure();
        }
        finally
        {
            repository.setFetching(false);
        }
    }

    static void clear(Context context)
    {
        cacheFile(context).delete();
    }

    /** The server's tags, or null when the server cannot be reached. */
    private static List<ExploreItem> fetchServerTags(Context context)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(context.getString(R.string.api_explore_tags_url)).openConnection();
            // With these limits (10 s to connect, 15 s to read), an unresponsive server ends in an
            // IOException instead of holding the worker thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Any status other than 200, including other 2xx codes, counts as unreachable and
            // leads to the fallback tags.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream())
            {
                TagsResponse response = GSON.fromJson(StreamUtils.readText(in), TagsResponse.class);
                // A reachable server with an empty or tagless body yields an empty list, not null,
                // so no failure is published.
                return response == null || response.tags == null ? new ArrayList<>() : response.tags;
            }
        }
        catch (IOException | JsonParseException e)
        {
            logger.warn("Explore tags not fetched: " + e);
            return null;
        }
        finally
        {
            // This runs on every path, including the non-200 return and the parse failures.
            if (connection != null)
                connection.disconnect();
        }
    }

    /** One group per device folder that holds photos or videos, in name order. */
    private static List<ExploreItem> loadDeviceFolders(Context context)
    {
        // Case-insensitive keys merge "Camera" and "camera" into one group and sort the groups by
        // name regardless of case, for example "alpha", "Beta", "camera".
        Map<String, ExploreItem> folders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, "datetaken", "bucket_display_name", "duration"};
        // Only rows whose media type is image or video are selected from the external Files table.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        // Rows arrive newest first by datetaken, so each folder's file list is also newest first.
        try (Cursor cursor = context.getContentResolver().query(uri, columns, selection, args, "datetaken DESC"))
        {
            while (cursor != null && cursor.moveToNext())
            {
                MediaFile file = new MediaFile();
                file.id = cursor.getLong(0);
                file.path = cursor.getString(1);
                file.fileName = cursor.getString(2);
                file.mimeType = cursor.getString(3);
                file.fileSize = cursor.getLong(4);
                file.fileCreationDate = cursor.getLong(5);
                // Indices follow the columns array: 5 is datetaken, 6 is the bucket name and 7 is
                // the duration.
                file.timeDuration = cursor.getLong(7);
                String bucket = cursor.getString(6);
                // A file with no bucket name belongs to no folder and is skipped.
                if (bucket == null)
                    continue;
                ExploreItem folder = folders.get(bucket);
                if (folder == null)
                {
                    folder = new ExploreItem(bucket, bucket);
                    folders.put(bucket, folder);
                }
                folder.fileIds.add(String.valueOf(file.id));
                folder.files.add(file);
            }
        }
        catch (RuntimeException e)
        {
            // A query that fails with a runtime exception is logged, and the folders gathered so
            // far are still returned.
            logger.warn("Device media not readable: " + e);
        }
        // Copying the map's values keeps the TreeMap's name order.
        return new ArrayList<>(folders.values());
    }

    private static void save(Context context, ExploreRepository.ExploreSnapshot snapshot)
    {
        try
        {
            // The whole file is overwritten; if the write fails it is only logged, and refresh
            // still publishes the snapshot.
            try (OutputStream out = new FileOutputStream(cacheFile(context)))
            {
                out.write(GSON.toJson(snapshot).getBytes(StandardCharsets.UTF_8));
            }
        }
        catch (IOException e)
        {
            logger.warn("Explore cache not saved: " + e);
        }
    }

    private static File cacheFile(Context context)
    {
        return new File(context.getFilesDir(), CACHE_FILE);
    }
}
