/*
 * Unit tests for ThrowbackItem's derived values: its title from the range or a custom title, its
 * id and campaign group built from the range value and unit, and the removal of a media file
 * matched by server file id.
 */
package com.renratro.android.mediabackup.vault.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renratro.android.home.sync.file.model.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThrowbackItemTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Minimal MediaFile with only a local id and a server file id, the two fields the removal test
     * sets.
     */
    private static MediaFile file(long id, String fileId) {
        MediaFile file = new MediaFile();
        file.id = id;
        file.fileId = fileId;
        return file;
    }

    @Test
    public void titleUsesSingularOnlyForOne() {
        // Only a value of exactly 1 gives the singular wording; 0 takes the plural like any other
        // count.
        ThrowbackItem item = new ThrowbackItem();
        item.rangeUnit = OfferRangeUnit.M;
        item.rangeValue = 1;
        assertEquals("A month ago", item.getTitle(context));
        item.rangeValue = 0;
        item.rangeUnit = OfferRangeUnit.Y;
        assertEquals("0 years ago", item.getTitle(context));
        // useTitle with a title set overrides the range wording.
        item.useTitle = true;
        item.title = "Summer";
        assertEquals("Summer", item.getTitle(context));
    }

    @Test
    public void serverItemsAreKeyedByCollectionAndDeviceItemsByDate() {
        ThrowbackItem item = new ThrowbackItem();
        item.date = "2020-06-01";
        item.rangeValue = 2;
        item.rangeUnit = OfferRangeUnit.Y;
        item.photoCollectionId = "pc1";
        item.photoCollectionCode = "code";
        item.origin = ThrowbackItem.Origin.Device;
        // Device items join date, value and unit with underscores; server items use the collection
        // id in place of the date, and the campaign group uses the collection code.
        assertEquals("2020-06-01_2_Y", item.getId());
        item.origin = ThrowbackItem.Origin.Server;
        assertEquals("pc1_2_Y", item.getId());
        assertEquals("code_2_Y", item.getCampaignGroup());
    }

    @Test
    public void removeFallsBackToTheServerFileId() {
        ThrowbackItem item = new ThrowbackItem();
        item.fileIds = new ArrayList<>(Arrays.asList("srv1", "7"));
        item.mediaFiles = new ArrayList<>(Arrays.asList(file(1, "srv1"), file(7, null)));
        // The argument shares only the server id srv1 with the first entry, and its local id 99
        // matches nothing, yet removal succeeds and drops both that id and that file.
        assertTrue(item.removeMediaFile(file(99, "srv1")));
        assertEquals(Arrays.asList("7"), item.fileIds);
        assertEquals(1, item.mediaFiles.size());
        assertEquals(7, item.mediaFiles.get(0).id);
    }
}
