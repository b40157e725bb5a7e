/*
 * Brings the app's media table in line with MediaStore's image and video collections. scan reads
 * both collections and copies each stored row's cloud fields onto the fresh device row before
 * saving it. It then visits every stored device row whose id was not read in this pass. A static
 * counter shared by all instances tracks scans in progress for isScanning. After the loops finish,
 * the scan records that it is done and how many device files it saw in FileSyncSetting. All reads
 * and writes happen on the calling thread.
 */
package com.renratro.android.obfuscated;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;

import com.renratro.android.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the device's photos and videos from MediaStore into the app's media store (MediaFileQuery):
 * new files are added, changed ones updated, and files gone from the device lose their local part
 * (a file that was never backed up is dropped, and the screens are told: SyncItemDeleted).
 */
public class MediaFileScanner
{
    /**
     * A counter rather than a flag, so isScanning stays true until the last of several overlapping
     * scans has finished.
     */
    private static final AtomicInteger running = new AtomicInteger();
    private final Context context;

    public MediaFileScanner(Context context)
    {
        // Only the application context is kept, so a scanner built from an activity does not hold
        // that activity.
        this.context = context.getApplicationContext();
    }

    /** True while a scan is running somewhere in the app. */
    public static boolean isScanning()
    {
        return running.get() > 0;
    }

    public void scan()
    {
        // The increment comes before try and the decrement sits in finally, so a scan that throws
        // still releases its count.
        running.incrementAndGet();
        try
        {
            // Ids of every MediaStore row read in this pass, from both collections.
            Set<Long> seen = new HashSet<>();
            MediaFileQuery store = MediaFileQuery.getInstance(context);
            for(Uri uri : new Uri[] {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI})
            {
                for(MediaFile file : read(uri))
                {
                    seen.add(file.id);
                    // save overwrites FileId and FileFingerPrint with whatever the file holds, and
                    // read never sets them. Without this copy, a rescan would erase a file's link
                    // to its cloud copy.
                    MediaFile known = findLocal(store, file.id);
                    if(known != null)
                    {
                        file.fileId = known.fileId;
                        file.fileFingerPrint = known.fileFingerPrint;
                    }
                    store.save(file);
                }
            }
            // A stored device row missing from seen is treated as gone from the device. If read
            // returned nothing, for example without storage permission, every device row reaches
            // this branch.
            for(MediaFile gone : store.query("MediaStoreId != 0", null, null, false))
            {
                if(seen.contains(gone.id))
                {
                    continue;
                }
                // A file that was never uploaded has nothing left to keep, so its row is deleted
                // and screens get the removed MediaFile as a parcelable extra.
                if(gone.fileId == null)
                {
                    store.getWritableDatabase().delete(MediaFileQuery.TABLE, "MediaStoreId = ?", new String[] {String.valueOf(gone.id)});
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeleted")
                            .putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", gone));
                }
                else
                {
                    // An uploaded file stays as a cloud-only row. It gets device id 0 and no path,
                    // which is the shape that save later matches with "MediaStoreId = 0 AND
                    // FileId".
                    store.getWritableDatabase().execSQL("UPDATE " + MediaFileQuery.TABLE + " SET MediaStoreId = 0, FilePath = NULL WHERE MediaStoreId = ?",
                            new Object[] {gone.id});
                }
            }
            // These settings are written only when both loops complete. seen.size() counts
            // distinct device ids.
            FileSyncSetting.FirstScanDone.setValue(context, true);
            FileSyncSetting.FileCountAfterScan.setValue(context, seen.size());
        }
        finally
        {
            running.decrementAndGet();
        }
    }

    /** Paths of the device files not backed up yet. */
    public List<String> getPendingFiles()
    {
        List<String> paths = new ArrayList<>();
        // The same condition that toMediaFile reports as pending, ordered newest first.
        for(MediaFile file : MediaFileQuery.getInstance(context).query("MediaStoreId != 0 AND FileId IS NULL", null, "DateModified DESC", false))
        {
            paths.add(file.path);
        }
        return paths;
    }

    private static MediaFile findLocal(MediaFileQuery store, long id)
    {
        // save updates an existing row for this id instead of inserting, so normally only one row
        // matches.
        List<MediaFile> files = store.query("MediaStoreId = ?", new String[] {String.valueOf(id)}, null, false);
        return files.isEmpty() ? null : files.get(0);
    }

    private List<MediaFile> read(Uri uri)
    {
        List<MediaFile> files = new ArrayList<>();
        // Either storage permission is enough to read. Without both, the list is empty.
        if(!PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            return files;
        }
        // ContentResolver.query can return null, which is handled below as an empty result. The
        // cursor is closed by try-with-resources.
        try(Cursor cursor = context.getContentResolver().query(uri, null, null, null, null))
        {
            if(cursor == null)
            {
                return files;
            }
            // getColumnIndex returns -1 for an absent column, and each use below checks for that.
            int taken = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN);
            int modified = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            int duration = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
            while(cursor.moveToNext())
            {
                MediaFile file = new MediaFile();
                file.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                file.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                file.fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                file.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                file.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                // DATE_TAKEN is already in milliseconds, while DATE_MODIFIED is in seconds, so it
                // is multiplied. For example, 1600 seconds becomes 1600000 ms. With neither column
                // the date is 0.
                file.fileCreationDate = taken >= 0 && !cursor.isNull(taken) ? cursor.getLong(taken)
                        : modified >= 0 ? cursor.getLong(modified) * 1000 : 0;
                file.timeDuration = duration >= 0 ? cursor.getLong(duration) : 0;
                files.add(file);
            }
        }
        catch(SecurityException e)
        {
            // Only a warning is logged. The files read before the exception are still returned.
            LoggerFactory.getLogger(MediaFileScanner.class).warn("No access to %s", uri);
        }
        return files;
    }
}
