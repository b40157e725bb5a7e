/*
 * Drives MediaFileGridAdapter in a real RecyclerView inside a Robolectric activity, over three
 * device files: two photos an hour apart on one day and a video three days later. Each test starts
 * from setUp, which fills the device MediaStore through MediaTestSupport, loads the adapter and
 * waits until five rows are bound as views (two date headers and three files). The tests then
 * cover ordering, zooming out, selection by long press and by header tap, broadcasts of newly
 * scanned files, and opening the swipe viewer on a tap.
 */
package com.renratro.android.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.obfuscated.DateHeader;
import com.renratro.android.obfuscated.MediaFileGridAdapter;
import com.renratro.android.obfuscated.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaGridTest
{
    /**
     * Milliseconds in one day, used to push files onto later dates.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final long MAY_2 = 1651449600000L; // 2022-05-02 00:00 UTC
    private Activity activity;
    private RecyclerView grid;
    private MediaFileGridAdapter adapter;
    private MediaFile video;

    @Before
    public void setUp() throws Exception
    {
        MediaTestSupport.setUpDevice();
        // Offsets of one and two hours keep both photos on the same UTC day, with b.png newer than
        // a.png.
        MediaTestSupport.deviceFile(1, "a.png", "image/png", MAY_2 + 3600_000);
        MediaTestSupport.deviceFile(2, "b.png", "image/png", MAY_2 + 7200_000);
        // Three days after the photos, so the video is the newest file and gets its own date
        // header.
        video = MediaTestSupport.deviceFile(3, "c.mp4", "video/mp4", MAY_2 + 3 * DAY + 3600_000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new RecyclerView(activity);
        activity.setContentView(grid);
        adapter = new MediaFileGridAdapter(activity, grid, Arrays.asList(MediaType.Photo, MediaType.Video));
        grid.setAdapter(adapter);
        adapter.loadData();
        // Both counts are needed because the item count settles after background loading, while
        // the assertions use child views, which exist only after layout.
        MediaTestSupport.waitFor(() -> adapter.getItemCount() == 5 && grid.getChildCount() == 5);
    }

    @Test
    public void devicePhotosAndVideosAreGroupedByDateNewestFirst()
    {
        // Expected order is header, video, header, b.png (id 2), a.png (id 1), so files are newest
        // first both across days and within a day.
        assertTrue(adapter.items.get(0) instanceof DateHeader);
        assertEquals(video, ((MediaItem) adapter.items.get(1)).getValue());
        assertTrue(adapter.items.get(2) instanceof DateHeader);
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(((MediaFile) adapter.items.get(3).getValue()).id, ((MediaFile) adapter.items.get(4).getValue()).id));
        // Child 1 is the video cell, and its watermark must be visible to mark it as a video.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(com.renratro.android.mediabackup.vault.R.id.media_grid_item_watermark).getVisibility());
        // the thumbnail is requested at the cell's size
        assertNotNull(((ImageView) grid.getChildAt(3).findViewById(com.renratro.android.mediabackup.vault.R.id.media_grid_item_image)).getDrawable());
    }

    @Test
    public void zoomingOutOfDaysShowsMoreColumnsAndMonthGroups() throws Exception
    {
        // Span count before zooming, kept to compare with the count afterwards.
        int columns = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        adapter.zoomIn();
        // With an always-true condition, waitFor skips its loop and idles the main looper once,
        // letting the regrouping post its changes.
        MediaTestSupport.waitFor(() -> true);
        assertTrue(((GridLayoutManager) grid.getLayoutManager()).getSpanCount() > columns);
        assertEquals(4, adapter.getItemCount()); // both days fall in one month: one header, three files
    }

    @Test
    public void longPressEntersSelectionAndTapsToggle()
    {
        // Selection works only after setSelectable(true); a long press on child 3 (b.png) then
        // turns on selection mode and selects that file.
        adapter.setSelectable(true);
        assertTrue(grid.getChildAt(3).performLongClick());
        assertTrue(adapter.isSelectionMode());
        // In selection mode a tap toggles selection instead of opening the viewer: tapping a.png
        // makes 2 selected, and tapping b.png again brings it back to 1.
        grid.getChildAt(4).performClick();
        assertEquals(2, adapter.getSelectedCount());
        grid.getChildAt(3).performClick();
        assertEquals(1, adapter.getSelectedCount());
        // The file deselected is b.png, the value at item position 3.
        assertFalse(adapter.getSelectedItems().contains(adapter.items.get(3).getValue()));
    }

    @Test
    public void tappingADateHeaderInSelectionModeChecksItsGroup() throws Exception
    {
        adapter.setSelectable(true);
        // Headers take part in selection only when enabled, which is what lets a header tap select
        // its group.
        adapter.setHeaderEnabled(true);
        adapter.enterSelectionMode();
        MediaTestSupport.waitFor(() -> true);
        // Child 2 is the header for the photos' day, so both photos become selected and the
        // header's check shows as selected.
        grid.getChildAt(2).performClick();
        MediaTestSupport.waitFor(() -> true);
        assertEquals(2, adapter.getSelectedCount());
        assertTrue(grid.getChildAt(2).findViewById(com.renratro.android.mediabackup.vault.R.id.media_date_header_check).isSelected());
    }

    @Test
    public void syncBroadcastsReachTheGridAgainAfterThePauseAndResume() throws Exception
    {
        // Registering, unregistering and registering again mimics a pause and resume, and the
        // broadcast below must still reach the adapter.
        adapter.registerBroadcastReceiver();
        adapter.unregisterBroadcastReceiver();
        adapter.registerBroadcastReceiver();
        // Reloading and waiting for loading to end makes sure no pending load replaces the item
        // inserted below.
        adapter.reload();
        MediaTestSupport.waitFor(() -> !adapter.isLoading());
        // Starts at the current count (5) and adds every inserted range the adapter reports, so it
        // matches the item count only if inserts are announced to observers.
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override public void onItemRangeInserted(int start, int count) { told[0] += count; }
        });
        MediaFile scanned = new MediaFile();
        // Ten days after the first photos, so the file lands on a new date and needs a header of
        // its own.
        scanned.id = 4;
        scanned.mimeType = "image/png";
        scanned.fileCreationDate = MAY_2 + 10 * DAY;
        // sendBroadcastSync delivers the intent on this thread, so the counts can be checked right
        // after it returns.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("com.renratro.android.home.intent.sync.action.NewItemScanned")
                .putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", scanned));
        assertEquals(7, adapter.getItemCount()); // its date header and the file join the grid
        // The observer saw two inserted rows on top of the starting 5.
        assertEquals(7, told[0]);
    }

    @Test
    public void tapOpensTheViewerAtThatFile()
    {
        // Child 4 is a.png, the third file in display order, so the viewer should open at index 2.
        grid.getChildAt(4).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SyncItemSwipeViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(SyncItemSwipeViewerActivity.EXTRA_CURRENT_ITEM, -1));
        // All three files reach the viewer through its static pendingMediaFiles list.
        assertEquals(3, SyncItemSwipeViewerActivity.pendingMediaFiles.size());
    }
}
