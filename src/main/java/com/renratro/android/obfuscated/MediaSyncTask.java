/*
 * Runs as one sync step. A scan refreshes the media store, a query picks the device rows without a
 * cloud id, and each file is POSTed raw with its name and creation time in the query string. The
 * returned id is saved back, which takes the row out of the pending query. The store is read again
 * at the end to count what is left, and only a run without refusals or failures records its time.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the device (MediaFileScanner), then uploads its photos and/or videos that are not backed up
 * yet (mediaFlags: bit 1 photos, bit 2 videos) to the cloud, newest first, marks each uploaded file
 * with its cloud id in the media store and tells the screens (SyncItemUpdated). A file the cloud
 * refuses is skipped and the run reports SyncException; a connection failure ends the run.
 * Afterwards it stores how many photos and videos are still pending.
 */
public class MediaSyncTask implements SyncTaskItem
{
    private final Logger logger = LoggerFactory.getLogger(MediaSyncTask.class);
    /**
     * A bit set built with MediaTypeUtils. With 0 nothing is uploaded, but the store is still
     * scanned and counted, and the run reports Success.
     */
    private final int mediaFlags;

    public MediaSyncTask(int mediaFlags, ForegroundNotifier notifier)
    {
        this.mediaFlags = mediaFlags;
    }

    @Override
    public SyncResult run(Context context)
    {
        // The scan comes before the query, so the pending list reflects the store as just scanned.
        new MediaFileScanner(context).scan();
        MediaFileQuery store = MediaFileQuery.getInstance(context);
        List<MediaFile> uploads = new ArrayList<>();
        // Rows with a media-store id and no cloud id are the device files not uploaded yet.
        for(MediaFile file : store.query("MediaStoreId != 0 AND FileId IS NULL", null, "DateModified DESC", false))
        {
            // && binds tighter than ||, so a photo needs the photo bit and a video the video bit.
            // With flags 3 both kinds pass; with 2 only videos do.
            if(file.isPhoto() && MediaTypeUtils.hasPhotos(mediaFlags) || file.isVideo() && MediaTypeUtils.hasVideos(mediaFlags))
            {
                uploads.add(file);
            }
        }
        ProgressObservable progress = (ProgressObservable) ServiceLocator.getInstance().getService(R.id.sync_progress_observable);
        SyncResult result = SyncResult.Success;
        // Counts saved uploads only, while the total given to progress is the whole filtered list,
        // so skipped or refused files keep progress below the total.
        int done = 0;
        for(MediaFile file : uploads)
        {
            // A row with no path, or whose file is gone, is skipped without changing the result.
            if(file.path == null || !new File(file.path).isFile())
            {
                continue;
            }
            try
            {
                file.fileId = upload(context, file);
            }
            catch(InterruptedIOException e)
            {
                // An interruption is not counted as a network error: it is rethrown unchecked,
                // which ends run before the pending counts are stored.
                throw new RuntimeException(e);
            }
            catch(IOException e)
            {
                logger.warn("Upload of %s failed: %s", file.fileName, e);
                // Any other I/O failure stops the loop; the remaining files stay pending and are
                // counted below.
                result = SyncResult.NetworkError;
                break;
            }
            if(file.fileId == null)
            {
                logger.warn("The cloud refused %s", file.fileName);
                result = SyncResult.SyncException;
                // A refusal moves on to the next file but marks the run, so the success time is
                // not stored.
                continue;
            }
            // Once the cloud id is saved, the row no longer matches the pending query, here or in
            // later runs.
            store.save(file);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated")
                    .putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", file));
            done++;
            if(progress != null)
            {
                progress.notifyProgress(done, uploads.size());
            }
        }
        int photos = 0;
        int videos = 0;
        // Counted afresh from the store and without the mediaFlags filter, so kinds this run
        // skipped and files left by a break are included.
        for(MediaFile file : store.query("MediaStoreId != 0 AND FileId IS NULL", null, null, false))
        {
            photos += file.isPhoto() ? 1 : 0;
            videos += file.isVideo() ? 1 : 0;
        }
        SyncSetting.NumberPendingPhotos.setValue(context, photos);
        SyncSetting.NumberPendingVideos.setValue(context, videos);
        if(result == SyncResult.Success)
        {
            SyncSetting.LastSyncSuccessTime.setValue(context, System.currentTimeMillis());
            // Every device file is now in the account's records.
            FileSyncSetting.AccountFileRecordsFetched.setValue(context, true);
        }
        return result;
    }

    /** The file's cloud id, or null when the cloud refused it. */
    private String upload(Context context, MediaFile file) throws IOException
    {
        File local = new File(file.path);
        String deviceId = (String) DeviceSetting.DeviceId.getValue(context);
        // A null device id is sent as an empty parameter. The metadata rides in the query string
        // because the body is the raw file.
        Uri uri = Uri.parse(context.getString(R.string.api_upload_url)).buildUpon()
                .appendQueryParameter("deviceId", deviceId == null ? "" : deviceId)
                .appendQueryParameter("name", file.fileName)
                .appendQueryParameter("created", String.valueOf(file.fileCreationDate)).build();
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try
        {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", file.mimeType);
            // The body is streamed without being buffered whole, and exactly local.length() bytes
            // must be written.
            connection.setFixedLengthStreamingMode(local.length());
            try(InputStream in = new FileInputStream(local); OutputStream out = connection.getOutputStream())
            {
                StreamUtils.copy(in, out);
            }
            // Any status other than 200 counts as a refusal rather than a network failure, so the
            // loop continues with the next file.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            // A 200 body that is not JSON or lacks fileId also gives null, through the
            // JSONException handler.
            return new JSONObject(StreamUtils.readText(connection.getInputStream())).getString("fileId");
        }
        catch(JSONException e)
        {
            return null;
        }
        finally
        {
            // Runs on every path, including refusals and thrown IOExceptions.
            connection.disconnect();
        }
    }
}
