/*
 * Drives the Explore tab inside MainActivity: the top list of server tags, the bottom list that
 * switches between device folders and albums, the response to a cache-reset broadcast, and what
 * the fragment shows when its view is rebuilt. setUp gives the server one Paris file and the
 * device two folders, resets the singleton repository and marks device setup as completed. The
 * data loads on worker threads, so tests poll with waitFor instead of asserting at once. Each
 * opened activity is kept in opened and torn down after the test so its receivers stop listening.
 */
package com.renratro.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.obfuscated.AlbumListAdapter;
import com.renratro.android.obfuscated.ExploreFragment;
import com.renratro.android.obfuscated.ExploreGridAdapter;
import com.renratro.android.obfuscated.ExploreRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ExploreStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest
{
    private static final long MAY_2024 = 1715000000000L;

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by openMain and emptied of live screens by closeScreens.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /** Closed screens stop hearing the cache-reset broadcast. */
    @After
    public void closeScreens()
    {
        for (ActivityController<MainActivity> controller : opened)
            controller.pause().stop().destroy();
    }

    private MainActivity openMain()
    {
        // setup() takes the activity through create, start and resume, so the Explore fragment
        // exists before any lookup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Runs the main thread's work until the condition holds (the Explore data loads on worker threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // The deadline is ten seconds from now. Each pass first idles the main looper so results
        // posted by worker threads are applied, then tests the condition; past the deadline it
        // fails with "timed out", and otherwise it sleeps 20 ms so the workers can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The tile at position, after a layout pass. */
    public static View tile(RecyclerView list, int position)
    {
        // An exact 1080 by 4000 measure and layout makes the RecyclerView bind its children; a
        // position that is not laid out gets a null holder, and reading its itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(RecyclerView list, int position, int id)
    {
        // Lays out the list, then reads the text of the TextView with that id inside the tile at
        // that position.
        return ((TextView) tile(list, position).findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception
    {
        StandInServer.start();
        ExploreStandIn.clear();
        // A single Paris file still produces four tags, since the empty categories appear as
        // placeholders.
        ExploreStandIn.addFile("c1", "paris.jpg", "image/jpeg", MAY_2024, "Paris", null, false);
        ExploreCacheTest.DeviceMedia.rows.clear();
        ExploreCacheTest.DeviceMedia.add(1, "Camera", "image/jpeg");
        ExploreCacheTest.DeviceMedia.add(2, "Screenshots", "image/png");
        Robolectric.buildContentProvider(ExploreCacheTest.DeviceMedia.class).create("media");
        ExploreRepository.getInstance().init(context);
        ExploreRepository.getInstance().reset();
        // Marks setup as completed before any test opens MainActivity.
        DeviceSetting.SetupCompleted.setValue(context, true);
    }

    @Test
    public void exploreTabShowsServerTagsAndDeviceFolders() throws Exception
    {
        MainActivity main = openMain();
        RecyclerView tags = main.findViewById(R.id.fragment_explore_top_recycler_view);
        RecyclerView folders = main.findViewById(R.id.fragment_explore_bottom_recycler_view);
        // The folders adapter can still be null when the tags arrive, so it is checked for null
        // before its count.
        waitFor(() -> tags.getAdapter().getItemCount() == 4 && folders.getAdapter() != null && folders.getAdapter().getItemCount() == 2);

        assertEquals("Places", text(tags, 0, R.id.explore_tag_item_title));
        assertEquals("Selfies", text(tags, 3, R.id.explore_tag_item_title));
        assertEquals(View.VISIBLE, folders.getVisibility());
        // The bottom loading view is hidden once the folders are shown.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_explore_bottom_loading).getVisibility());
        assertEquals("Camera", text(folders, 0, R.id.explore_grid_item_title));
        assertEquals("Screenshots", text(folders, 1, R.id.explore_grid_item_title));
    }

    @Test
    public void albumsAndDeviceFoldersTabsSwitch() throws Exception
    {
        MainActivity main = openMain();
        RecyclerView bottom = main.findViewById(R.id.fragment_explore_bottom_recycler_view);
        waitFor(() -> bottom.getAdapter() != null && bottom.getAdapter().getItemCount() == 2);
        // AlbumListAdapter.albums is static; clearing it leaves the albums tab empty, which is
        // what brings up the overlay.
        AlbumListAdapter.albums.clear();

        main.findViewById(R.id.explore_tab_albums).performClick();
        assertTrue(bottom.getAdapter() instanceof AlbumListAdapter);
        assertTrue(main.findViewById(R.id.explore_tab_albums).isSelected());
        assertTrue(main.isShowingOverlay()); // no albums: the empty state covers the tab

        main.findViewById(R.id.explore_tab_device_folders).performClick();
        // An exact class check, so an adapter that merely extends ExploreGridAdapter would not
        // pass.
        assertSame(ExploreGridAdapter.class, bottom.getAdapter().getClass());
        assertEquals(2, bottom.getAdapter().getItemCount());
        assertTrue(!main.isShowingOverlay());
    }

    @Test
    public void cacheResetEmptiesAndReloads() throws Exception
    {
        MainActivity main = openMain();
        RecyclerView tags = main.findViewById(R.id.fragment_explore_top_recycler_view);
        waitFor(() -> tags.getAdapter().getItemCount() == 4);
        // Added after the first load, so a Christmas group can appear only if the reset makes the
        // screen fetch from the server again.
        ExploreStandIn.addFile("c2", "xmas.jpg", "image/jpeg", MAY_2024, null, "Christmas", false);

        // sendBroadcastSync runs the receivers on this thread before returning, so the tag list is
        // already empty on the next line.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset"));
        assertEquals(0, tags.getAdapter().getItemCount());

        ExploreRepository repository = ExploreRepository.getInstance();
        waitFor(() -> tags.getAdapter().getItemCount() == 4);
        // Holidays sits at index 1, and its first group being Christmas shows the reload picked up
        // the file added after the first load.
        assertEquals("Christmas", repository.getSnapshot().serverTags.get(1).groups.get(0).tagName);
    }

    /** The Explore fragment's view is destroyed and made again, the fragment itself kept (as on a detach and attach). */
    private static void recreateView(MainActivity main)
    {
        FragmentManager fragments = main.getSupportFragmentManager();
        ExploreFragment explore = (ExploreFragment) fragments.findFragmentById(R.id.main_content);
        fragments.beginTransaction().detach(explore).commitNow();
        fragments.beginTransaction().attach(explore).commitNow();
    }

    @Test
    public void aRecreatedViewStillShowsTheEmptyStateOfARefresh() throws Exception
    {
        MainActivity main = openMain();
        RecyclerView tags = main.findViewById(R.id.fragment_explore_top_recycler_view);
        waitFor(() -> tags.getAdapter().getItemCount() == 4);
        // The view is rebuilt before the refresh, so the empty state that follows has to reach the
        // new view and not the one that was destroyed.
        recreateView(main);
        assertTrue(!main.isShowingOverlay());

        ExploreCacheTest.DeviceMedia.rows.clear(); // the device folders are gone by the next refresh
        // Triggers a new refresh, which now finds no device folders.
        main.onSyncFinished();
        waitFor(() -> !ExploreRepository.getInstance().getSnapshot().deviceRoot.hasSubItems());
        assertTrue(main.isShowingOverlay());
    }

    @Test
    public void aSelectionOpensItsItemOnceNotOnEveryNewView() throws Exception
    {
        MainActivity main = openMain();
        RecyclerView tags = main.findViewById(R.id.fragment_explore_top_recycler_view);
        waitFor(() -> tags.getAdapter().getItemCount() == 4);
        // Empties Robolectric's queue of started activities so only starts caused by the selection
        // are seen.
        shadowOf(context).clearNextStartedActivities();

        ((ExploreFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).setSelection("Places", null);
        recreateView(main);
        assertNotNull(shadowOf(context).getNextStartedActivity());
        recreateView(main);
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
