/*
 * Owns a single-table SQLite database through one process-wide instance, which getInstance creates
 * lazily under the class lock. query pastes caller-supplied WHERE and ORDER BY text into a raw
 * SELECT with bound arguments and turns each row into a MediaFile through toMediaFile. findById
 * and the scanner build on query. save inserts a row or updates it, matching first by device id
 * and then by server id. The count helpers read the same table through
 * DatabaseUtils.queryNumEntries.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's media store: one row per photo or video, on the device (MediaStoreId, FilePath), in the
 * cloud (FileId) or both. DateModified is the creation date in milliseconds. MediaFileScanner fills
 * it from the device's media.
 */
public final class MediaFileQuery extends SQLiteOpenHelper
{
    public static final String TABLE = "MediaFile";
    /**
     * Shared by every caller and set only inside the synchronized getInstance, so concurrent first
     * calls cannot create two helpers.
     */
    private static MediaFileQuery instance;

    private MediaFileQuery(Context context)
    {
        // onCreate runs only when the database file does not exist yet.
        super(context, "media_files.db", null, 1);
    }

    public static synchronized MediaFileQuery getInstance(Context context)
    {
        if(instance == null)
        {
            // Holding the application context means the singleton keeps no reference to whatever
            // shorter-lived context was passed in.
            instance = new MediaFileQuery(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Two column conventions drive every query here: MediaStoreId 0 means there is no device
        // copy, and a NULL FileId means the file is not in the cloud.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, MediaStoreId INTEGER NOT NULL DEFAULT 0,"
                + " FileId TEXT, FilePath TEXT, FileName TEXT, MimeType TEXT, FileFingerPrint TEXT, FileSize INTEGER NOT NULL DEFAULT 0,"
                + " DateModified INTEGER NOT NULL DEFAULT 0, Duration INTEGER NOT NULL DEFAULT 0,"
                + " FileState INTEGER NOT NULL DEFAULT 0, FileOperation INTEGER NOT NULL DEFAULT 0)");
        // These indexes serve the lookups by MediaStoreId and FileId made in save, findById and
        // the scanner.
        db.execSQL("CREATE INDEX MediaFileStoreId ON " + TABLE + " (MediaStoreId)");
        db.execSQL("CREATE INDEX MediaFileFileId ON " + TABLE + " (FileId)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /** uploadedOnly: only files that are in the cloud. orderByAndLimit may end with " LIMIT n". */
    public List<MediaFile> query(String selection, String[] args, String orderByAndLimit, boolean uploadedOnly)
    {
        String where = selection;
        // The parentheses keep an OR inside the caller's selection from binding to the added
        // clause. A null selection gives just "FileId IS NOT NULL".
        if(uploadedOnly)
        {
            where = (selection == null ? "" : "(" + selection + ") AND ") + "FileId IS NOT NULL";
        }
        List<MediaFile> files = new ArrayList<>();
        // The number of args must equal the number of ? in the selection. orderByAndLimit is
        // pasted verbatim, so "DateModified DESC LIMIT 10" becomes "ORDER BY DateModified DESC
        // LIMIT 10". try-with-resources closes the cursor even if conversion throws.
        try(Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + (where == null ? "" : " WHERE " + where)
                + (orderByAndLimit == null ? "" : " ORDER BY " + orderByAndLimit), args))
        {
            while(cursor.moveToNext())
            {
                files.add(toMediaFile(cursor));
            }
        }
        return files;
    }

    /** The file with this server id, or null. */
    public MediaFile findById(String fileId)
    {
        // With no ORDER BY, if several rows share a FileId, whichever row SQLite returns first is
        // used.
        List<MediaFile> files = query("FileId = ?", new String[] {fileId}, null, false);
        return files.isEmpty() ? null : files.get(0);
    }

    /** Photos and videos on the device. */
    public long getTotalCount()
    {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "MediaStoreId != 0");
    }

    /** Every file the store knows, on the device or in the cloud. */
    public long getFileCount()
    {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /** Files on the device that are backed up. */
    public long getUploadedCount()
    {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "MediaStoreId != 0 AND FileId IS NOT NULL");
    }

    /** Adds the file or updates its row (matched by local id, else by server id). */
    public void save(MediaFile file)
    {
        ContentValues values = new ContentValues();
        values.put("MediaStoreId", file.id);
        values.put("FileId", file.fileId);
        values.put("FilePath", file.path);
        values.put("FileName", file.fileName);
        values.put("MimeType", file.mimeType);
        values.put("FileFingerPrint", file.fileFingerPrint);
        values.put("FileSize", file.fileSize);
        values.put("DateModified", file.fileCreationDate);
        values.put("Duration", file.timeDuration);
        SQLiteDatabase db = getWritableDatabase();
        // A file with a device id updates the row with that MediaStoreId. A cloud-only file
        // updates the row with MediaStoreId 0 and the same FileId. With neither id, nothing is
        // matched. FileState and FileOperation are not written, so an update keeps their stored
        // values and an insert gets the default 0.
        int updated = file.id != 0
                ? db.update(TABLE, values, "MediaStoreId = ?", new String[] {String.valueOf(file.id)})
                : file.fileId != null ? db.update(TABLE, values, "MediaStoreId = 0 AND FileId = ?", new String[] {file.fileId}) : 0;
        // update returns the number of affected rows, so 0 means no row matched and one is
        // inserted.
        if(updated == 0)
        {
            db.insert(TABLE, null, values);
        }
    }

    static MediaFile toMediaFile(Cursor cursor)
    {
        MediaFile file = new MediaFile();
        // getColumnIndexOrThrow throws if a column is absent. The SELECT * in query supplies all
        // of them.
        file.id = cursor.getLong(cursor.getColumnIndexOrThrow("MediaStoreId"));
        file.fileId = cursor.getString(cursor.getColumnIndexOrThrow("FileId"));
        file.path = cursor.getString(cursor.getColumnIndexOrThrow("FilePath"));
        file.fileName = cursor.getString(cursor.getColumnIndexOrThrow("FileName"));
        file.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("MimeType"));
        file.fileFingerPrint = cursor.getString(cursor.getColumnIndexOrThrow("FileFingerPrint"));
        file.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("FileSize"));
        file.fileCreationDate = cursor.getLong(cursor.getColumnIndexOrThrow("DateModified"));
        file.timeDuration = cursor.getLong(cursor.getColumnIndexOrThrow("Duration"));
        // Pending means the file is on the device but has no server id yet.
        file.pending = file.id != 0 && file.fileId == null;
        return file;
    }
}
