/*
 * Checks that ExploreCache.refresh fills the shared ExploreRepository with server tags from
 * ExploreStandIn and with device folders from a content provider registered under the "media"
 * authority, and that a reset clears both the data and what the refresh stored. DeviceMedia serves
 * rows from a static list, so each test fills that list before registering the provider, and
 * ExploreFragmentTest reuses it. After each refresh the test idles the main looper before it reads
 * the repository's snapshot.
 */
package com.renratro.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.ExploreCache;
import com.renratro.android.obfuscated.ExploreRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ExploreStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExploreCacheTest
{
    private static final long MAY_2024 = 1715000000000L;

    private final Application context = RuntimeEnvironment.getApplication();

    /** The device's media store: rows of photos and videos by column name. */
    public static class DeviceMedia extends ContentProvider
    {
        /**
         * Static, so it outlives each test and is shared with every provider instance and with
         * ExploreFragmentTest; callers clear it before adding rows. Each entry maps a column name
         * to its value.
         */
        static final List<Map<String, Object>> rows = new ArrayList<>();

        /**
         * Builds one row from id and bucket; datetaken is MAY_2024 plus the id, so every row gets
         * a distinct time (id 3 gives MAY_2024 + 3). bucket_display_name is the folder the device
         * groups count by: ids 1 and 2 in "Camera" give "Camera:2" below.
         */
        static void add(long id, String bucket, String mimeType)
        {
            Map<String, Object> row = new HashMap<>();
            row.put("_id", id);
            row.put("_data", "/sdcard/DCIM/" + bucket + "/" + id + ".jpg");
            row.put("_display_name", id + ".jpg");
            row.put("mime_type", mimeType);
            row.put("datetaken", MAY_2024 + id);
            row.put("bucket_display_name", bucket);
            rows.add(row);
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            // Ignores the uri, selection, arguments and sort order, and returns every row in the
            // order it was added, with the columns in projection order. A column missing from a
            // row comes back null, and the projection must be non-null because its length sizes
            // each row.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows)
            {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    /**
     * Formats each item as name, "(empty)" for a placeholder, a colon and the file count, so an
     * empty Holidays tag gives "Holidays(empty):0" and the assertions can compare plain strings.
     */
    private static List<String> names(List<ExploreItem> items)
    {
        List<String> names = new ArrayList<>();
        for (ExploreItem item : items)
            names.add(item.tagName + (item.isPlaceHolder ? "(empty)" : "") + ":" + item.getFileCount());
        return names;
    }

    @Test
    public void refreshBringsServerTagsAndDeviceFoldersAndCachesThem() throws Exception
    {
        StandInServer.start();
        ExploreStandIn.clear();
        // The expected tags follow from these files: both Paris files give Places:2, the one video
        // gives Videos:1, the only file with the last flag set gives Selfies:1, and no file names
        // a holiday, so Holidays comes back as an empty placeholder.
        ExploreStandIn.addFile("c1", "paris.jpg", "image/jpeg", MAY_2024, "Paris", null, false);
        ExploreStandIn.addFile("c2", "me.jpg", "image/jpeg", MAY_2024, "Paris", null, true);
        ExploreStandIn.addFile("c3", "clip.mp4", "video/mp4", MAY_2024, null, null, false);
        DeviceMedia.rows.clear();
        DeviceMedia.add(1, "Camera", "image/jpeg");
        DeviceMedia.add(2, "Camera", "video/mp4");
        DeviceMedia.add(3, "Screenshots", "image/png");
        // Registering under "media" makes the repository's media queries reach DeviceMedia; the
        // rows are static, so they can be added before or after this.
        Robolectric.buildContentProvider(DeviceMedia.class).create("media");

        ExploreRepository repository = ExploreRepository.getInstance();
        repository.init(context);
        // The repository is a singleton, so it is reset here to drop whatever an earlier test left
        // in it.
        repository.reset();
        ExploreCache.refresh(context);
        shadowOf(Looper.getMainLooper()).idle();

        ExploreRepository.ExploreSnapshot snapshot = repository.getSnapshot();
        // The four categories come back in a fixed order, and an empty one is kept as a
        // placeholder rather than dropped.
        assertEquals(List.of("Places:2", "Holidays(empty):0", "Videos:1", "Selfies:1"), names(snapshot.serverTags));
        assertEquals(List.of("Paris:2"), names(snapshot.serverTags.get(0).groups));
        // The video tag's single group is named by year, holding the one video.
        assertEquals(List.of("2024:1"), names(snapshot.serverTags.get(2).groups));
        // Device folders group by bucket and count both images and videos: Camera holds ids 1 and
        // 2, Screenshots holds id 3.
        assertEquals(List.of("Camera:2", "Screenshots:1"), names(snapshot.deviceRoot.groups));

        // A reset drops the data and the cache a refresh wrote, so a later load finds nothing.
        ExploreCache.refresh(context);
        shadowOf(Looper.getMainLooper()).idle();
        repository.reset();
        assertTrue(repository.getSnapshot().serverTags.isEmpty());
        ExploreCache.load(context);
        assertTrue(repository.getSnapshot().serverTags.isEmpty());
    }
}
