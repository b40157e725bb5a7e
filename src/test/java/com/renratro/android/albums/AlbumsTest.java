/*
 * Robolectric tests of albums: the Explore tab's Albums list, the create-album dialog, an album's
 * own screen and add-to-album mode. They also cover how backed-up and deleted files reach albums
 * through sync broadcasts. Albums are seeded on the server under one device id, and the tests run
 * the app's album sync service by hand. Before reading any list, they wait on
 * UISetting.FirstAlbumSyncDone. AlbumListAdapter keeps its albums, listeners and dataTask in
 * static fields, so setUp resets them, and every screen opened through open is destroyed after
 * each test.
 */
package com.renratro.android.albums;

import static com.renratro.android.explore.ExploreFragmentTest.text;
import static com.renratro.android.explore.ExploreFragmentTest.tile;
import static com.renratro.android.explore.ExploreFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AlbumSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.AlbumViewActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.service.AlbumSyncService;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AlbumListAdapter;
import com.renratro.android.obfuscated.CreateAlbumDialog;
import com.renratro.android.obfuscated.ExploreRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.AlbumsStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest
{
    /**
     * Stored as the device id in setUp. The server albums added under it are the ones the app's
     * album sync brings in.
     */
    private static final String DEVICE = "device-albums";
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each method, so this list holds only the current test's
     * screens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closed screens stop hearing the sync broadcasts. */
    @After
    public void closeScreens()
    {
        for (ActivityController<?> controller : opened)
            controller.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent)
    {
        // setup() runs create, start and resume, so the screen is live when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @Before
    public void setUp() throws Exception
    {
        StandInServer.start();
        // Removes server albums left by earlier tests.
        AlbumsStandIn.clear();
        // The album list is shared by every list of the process; each test starts with none.
        AlbumListAdapter.albums.clear();
        AlbumListAdapter.listeners.clear();
        // Set to null along with the lists, so no task from an earlier test carries over.
        AlbumListAdapter.dataTask = null;
        ExploreRepository.getInstance().init(context);
        // The repository gets the context before it is reset.
        ExploreRepository.getInstance().reset();
        // The device id and a finished setup are stored before any screen opens.
        DeviceSetting.DeviceId.setValue(context, DEVICE);
        DeviceSetting.SetupCompleted.setValue(context, true);
    }

    /** The album sync the app started, run to its end. */
    private void runAlbumSync() throws Exception
    {
        // Robolectric records a started service without running it. So the test checks that a
        // service intent was sent, then builds AlbumSyncService and delivers one start command
        // itself, with flags 0 and start id 1.
        assertNotNull(shadowOf(context).getNextStartedService());
        Robolectric.buildService(AlbumSyncService.class).create().startCommand(0, 1);
        // Lists are read only once FirstAlbumSyncDone turns true.
        waitFor(() -> (Boolean) UISetting.FirstAlbumSyncDone.getValue(context));
    }

    /** The main screen's Explore tab, showing Albums once the album sync is done. */
    private RecyclerView albumsTab(int tiles) throws Exception
    {
        MainActivity main = open(MainActivity.class, null);
        // The main screen starts the album sync when it opens, so the sync is run only after the
        // screen is up.
        runAlbumSync();
        main.findViewById(R.id.explore_tab_albums).performClick();
        RecyclerView list = main.findViewById(R.id.fragment_explore_bottom_recycler_view);
        // The count includes the create tile: two albums give three tiles.
        waitFor(() -> list.getAdapter().getItemCount() == tiles);
        return list;
    }

    private static MediaFile file(long id, String fileId)
    {
        MediaFile file = new MediaFile();
        file.id = id;
        file.fileId = fileId;
        file.mimeType = "image/jpeg";
        return file;
    }

    private void broadcast(String action, MediaFile file)
    {
        // Every action shares one prefix; the action argument is the suffix, such as
        // SyncItemUpdated or SyncItemDeleted.
        Intent intent = new Intent("com.renratro.android.home.intent.sync.action." + action);
        intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", file);
        // sendBroadcastSync delivers to registered receivers before it returns, so open screens
        // react before the next line runs.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    @Test
    public void albumsTabListsAlbumsByNameWithCountsAfterCreateTile() throws Exception
    {
        AlbumsStandIn.addAlbum(DEVICE, "trip", "c1", "c2");
        AlbumsStandIn.addAlbum(DEVICE, "Beach", "c3");
        // Three tiles: the create tile and the two seeded albums.
        RecyclerView list = albumsTab(3);

        // Names sort ignoring case, so Beach comes before trip. Counts read "1 item" and "2
        // items".
        assertEquals("Create album", text(list, 0, R.id.explore_grid_item_title));
        assertEquals("Beach", text(list, 1, R.id.explore_grid_item_title));
        assertEquals("1 item", text(list, 1, R.id.explore_grid_item_count));
        assertEquals("trip", text(list, 2, R.id.explore_grid_item_title));
        assertEquals("2 items", text(list, 2, R.id.explore_grid_item_count));

        Album renamed = new Album(); // Beach renamed: it moves after trip, under its new name
        // albums index 0 is Beach, the first album after sorting. The create tile is not in this
        // list, so each album sits one tile lower than its index.
        renamed.id = AlbumListAdapter.albums.get(0).id;
        renamed.name = "zoo";
        renamed.fileIds = AlbumListAdapter.albums.get(0).fileIds;
        AlbumListAdapter.notifyOperationCompleted(Album.Operation.Update, renamed);
        // The tiles are read right after the call, with no wait.
        assertEquals("trip", text(list, 1, R.id.explore_grid_item_title));
        assertEquals("zoo", text(list, 2, R.id.explore_grid_item_title));
    }

    @Test
    public void emptyStateAndCreateTileOpenCreateDialogAndNewAlbumsAppearInPlace() throws Exception
    {
        RecyclerView list = albumsTab(1);
        // With no albums, the only tile shows the empty-state button, and it opens
        // CreateAlbumDialog.
        tile(list, 0).findViewById(R.id.album_empty_layout_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CreateAlbumDialog);
        dialog.findViewById(R.id.create_album_create).performClick(); // no name yet
        // An empty name sets an error on the field and leaves the dialog open.
        assertNotNull(((EditText) dialog.findViewById(R.id.create_album_name)).getError());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.create_album_name)).setText("Mountains");
        dialog.findViewById(R.id.create_album_create).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Mountains", text(list, 1, R.id.explore_grid_item_title));

        // Tile 0 is still the create tile once albums exist.
        tile(list, 0).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_album_name)).setText("alps");
        dialog.findViewById(R.id.create_album_create).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Ordering ignores case: alps sorts before Mountains, although uppercase M has a lower
        // character code than lowercase a.
        assertEquals("alps", text(list, 1, R.id.explore_grid_item_title));
        assertEquals("Mountains", text(list, 2, R.id.explore_grid_item_title));
        // A new album starts on the server with no files.
        assertEquals(new ArrayList<>(), AlbumsStandIn.fileIds(DEVICE, "alps"));
    }

    @Test
    public void tappingAnAlbumOpensItWithItsFiles() throws Exception
    {
        AlbumsStandIn.addAlbum(DEVICE, "trip", "c1", "c2");
        RecyclerView list = albumsTab(2);
        // Tile 1 is the only album, trip.
        tile(list, 1).performClick();

        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(AlbumViewActivity.class.getName(), intent.getComponent().getClassName());
        AlbumViewActivity album = open(AlbumViewActivity.class, intent);
        // One bar: the screen's own toolbar, no theme action bar above it.
        assertNull(album.getSupportActionBar());
        assertEquals("trip", ((TextView) album.findViewById(R.id.activity_main_toolbar_title)).getText().toString());
        // The album's two server files, c1 and c2, fill its grid.
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.selection_tracker_recycler_view)).getAdapter().getItemCount());
    }

    /** Add-to-album mode, opened for the given files after the album sync. */
    private AlbumSelectionActivity selectAlbumFor(MediaFile file) throws Exception
    {
        // No main screen is open here, so the sync service is run straight away, without checking
        // for a started intent.
        Robolectric.buildService(AlbumSyncService.class).create().startCommand(0, 1);
        waitFor(() -> (Boolean) UISetting.FirstAlbumSyncDone.getValue(context));
        // The List.of result is wrapped in an ArrayList, because putParcelableArrayListExtra takes
        // one.
        ArrayList<MediaFile> files = new ArrayList<>(List.of(file));
        Intent intent = new Intent(context, AlbumSelectionActivity.class).putParcelableArrayListExtra(AlbumSelectionActivity.EXTRA_MEDIA_FILES, files);
        AlbumSelectionActivity selection = open(AlbumSelectionActivity.class, intent);
        RecyclerView list = selection.findViewById(R.id.album_selection_recycler_view);
        // Two tiles: the create tile and the one seeded album.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // In this mode, tapping an album adds the passed files to it.
        tile(list, 1).performClick();
        return selection;
    }

    @Test
    public void inAddToAlbumModeATapAddsTheFiles() throws Exception
    {
        AlbumsStandIn.addAlbum(DEVICE, "trip", "c1");
        AlbumSelectionActivity selection = selectAlbumFor(file(9, "c9"));

        assertTrue(selection.isFinishing());
        // The add reaches the server only after the tap, so the test waits for two ids; c9 follows
        // c1.
        waitFor(() -> AlbumsStandIn.fileIds(DEVICE, "trip").size() == 2);
        assertEquals(List.of("c1", "c9"), AlbumsStandIn.fileIds(DEVICE, "trip"));
    }

    @Test
    public void updatedAndDeletedFilesReachTheirAlbums() throws Exception
    {
        AlbumsStandIn.addAlbum(DEVICE, "trip", "c1");
        AlbumSelectionActivity selection = selectAlbumFor(file(7, null)); // not backed up yet: it waits
        RecyclerView list = selection.findViewById(R.id.album_selection_recycler_view);
        // The count rises to 2 on the device while the server still holds only c1.
        waitFor(() -> "2 items".equals(text(list, 1, R.id.explore_grid_item_count)));
        assertEquals(List.of("c1"), AlbumsStandIn.fileIds(DEVICE, "trip"));

        broadcast("SyncItemUpdated", file(7, "c7")); // backed up now: it joins the album on the server
        // The adapter's album takes c7 before the server list is checked.
        waitFor(() -> AlbumListAdapter.albums.get(0).fileIds.contains("c7"));
        assertEquals(List.of("c1", "c7"), AlbumsStandIn.fileIds(DEVICE, "trip"));

        broadcast("SyncItemDeleted", file(7, null)); // deleted: it leaves the album
        // The delete broadcast carries id 7 and no fileId, yet c7 leaves the server album, and the
        // tile count drops back to "1 item".
        waitFor(() -> AlbumsStandIn.fileIds(DEVICE, "trip").size() == 1);
        waitFor(() -> "1 item".equals(text(list, 1, R.id.explore_grid_item_count)));
        assertEquals(List.of("c1"), AlbumsStandIn.fileIds(DEVICE, "trip"));
    }
}
