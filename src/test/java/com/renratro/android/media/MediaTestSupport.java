/*
 * Provides the device side of the media tests: setUpDevice installs a content provider under the
 * MediaStore authority and grants storage permissions, deviceFile writes a real file to the cache
 * directory and records a MediaStore row for it, network sets or clears the active connection, and
 * waitFor pumps the main looper. The images and videos lists are static state shared by the
 * provider and deviceFile, so setUpDevice has to run before files are added in each test to clear
 * rows left by earlier tests.
 */
package com.renratro.android.media;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.renratro.android.home.sync.file.model.MediaFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The device's part in the media tests: files in the cache dir, MediaStore rows, the network. */
public final class MediaTestSupport
{
    /**
     * Each row is {id, path, display name, mime type, size, date taken}, the order that query
     * reads them in.
     */
    public static final List<Object[]> images = new ArrayList<>();
    static final List<Object[]> videos = new ArrayList<>();

    /** The device's MediaStore, answering from the rows a test added. */
    public static class DeviceMediaProvider extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // Columns the provider answers with; bucket name and duration are not stored per row
            // and are filled in below.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DATE_TAKEN, "bucket_display_name", MediaStore.MediaColumns.DURATION});
            // The files table (the device's folders) holds both; every file is in the camera folder.
            List<Object[]> rows = new ArrayList<>(uri.getPath().contains("video") ? videos : images);
            // For a files-table URI the rows start from images and then get the videos appended,
            // so one query sees both kinds.
            if(uri.getPath().endsWith("/file"))
                rows.addAll(videos);
            for(Object[] row : rows)
                cursor.addRow(new Object[] {row[0], row[1], row[2], row[3], row[4], row[5], "Camera", 0L});
            return cursor;
        }

        /**
         * Type lookups, inserts, deletes and updates change nothing and return null or zero.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    public static void setUpDevice()
    {
        // Clearing first drops rows from an earlier test, since both lists are static.
        images.clear();
        videos.clear();
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore queries to
        // DeviceMediaProvider.
        Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
        // Storage permissions are granted up front so code that reads MediaStore takes its
        // permitted path.
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static byte[] png()
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // An 8x8 ARGB bitmap compressed to PNG gives real, decodable image bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A file on the device, listed in MediaStore; returns it as the app's model. */
    public static MediaFile deviceFile(long id, String name, String mimeType, long taken) throws IOException
    {
        File file = new File(app().getCacheDir(), name);
        // Images get real PNG bytes; any other type gets eight bytes ending in the characters
        // ftyp.
        byte[] bytes = mimeType.startsWith("image") ? png() : new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // The stream is closed before the row is listed, and the row records the written byte
        // count as the file's size.
        try(FileOutputStream out = new FileOutputStream(file))
        {
            out.write(bytes);
        }
        (mimeType.startsWith("video") ? videos : images).add(new Object[] {id, file.getPath(), name, mimeType, (long) bytes.length, taken});
        // The returned model mirrors the MediaStore row so tests can compare it with what the app
        // loads.
        MediaFile media = new MediaFile();
        media.id = id;
        media.path = file.getPath();
        media.fileName = name;
        media.mimeType = mimeType;
        media.fileSize = bytes.length;
        media.fileCreationDate = taken;
        return media;
    }

    /** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1 for no network. */
    static void network(int type)
    {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network so the app sees no connection; otherwise the
        // type is reported as a connected network.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds (background work finishing meanwhile). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 200 rounds of idling plus a 25 ms sleep, about five seconds, give background
        // threads time to post results; if the condition never holds it just returns, and the
        // caller's assertions then fail.
        for(int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One final idle runs whatever became due after the condition turned true, so an
        // always-true condition means exactly one idle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
