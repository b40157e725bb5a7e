/*
 * Exercises the swipe viewer with a single file, checking what its SyncItemViewerFragment shows
 * once the page's load task finishes. A device photo shows in place; a cloud photo is downloaded
 * only on Wi-Fi and only when its fingerprint matches, with the broken-image drawable shown
 * otherwise. Videos open in an external player through an ACTION_VIEW intent. Cloud files come
 * from a test server started in each test that needs one, and the network type is set through
 * MediaTestSupport before the viewer opens.
 */
package com.renratro.android.media;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.obfuscated.LocalFileLocator;
import com.renratro.android.obfuscated.SyncItemViewerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.FilesStandIn;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncItemViewerTest
{
    private SyncItemSwipeViewerActivity activity;
    private SyncItemViewerFragment page;

    @Before
    public void setUp() throws Exception
    {
        MediaTestSupport.setUpDevice();
    }

    /**
     * The file list goes in through the static pendingMediaFiles before the activity is built,
     * because the intent carries only the index.
     */
    private void open(MediaFile file) throws Exception
    {
        SyncItemSwipeViewerActivity.pendingMediaFiles = Collections.singletonList(file);
        activity = Robolectric.buildActivity(SyncItemSwipeViewerActivity.class,
                new Intent().putExtra(SyncItemSwipeViewerActivity.EXTRA_CURRENT_ITEM, 0)).setup().visible().get();
        // Waits until the fragment exists, has started its load and has a finished load task; page
        // is assigned inside the condition so the tests can use it afterwards.
        MediaTestSupport.waitFor(() -> (page = (SyncItemViewerFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SyncItemViewerFragment).findFirst().orElse(null)) != null && page.loadStarted
                && page.loadTask != null && page.loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
    }

    /**
     * The cloud file has a server fileId and no path set; a null fingerprint takes the server's
     * real one, and any other value is used as given so that a mismatch can be forced.
     */
    private MediaFile cloudPhoto(String fingerprint) throws Exception
    {
        StandInServer.start();
        byte[] bytes = MediaTestSupport.png();
        MediaFile file = new MediaFile();
        file.fileId = FilesStandIn.upload("cloud.png", "image/png", 1651449600000L, bytes);
        file.fileName = "cloud.png";
        file.mimeType = "image/png";
        file.fileSize = bytes.length;
        file.fileFingerPrint = fingerprint == null ? FilesStandIn.fingerprint(file.fileId) : fingerprint;
        return file;
    }

    private int shownResource()
    {
        // Reports which drawable resource the full view shows, using the shadow's record of the
        // resource id it was created from.
        Drawable drawable = ((ImageView) page.getView().findViewById(R.id.sync_item_viewer_full_view)).getDrawable();
        assertNotNull(drawable);
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsADevicePhotoInPlace() throws Exception
    {
        open(MediaTestSupport.deviceFile(7, "here.png", "image/png", 1651449600000L));
        // Any resource other than the broken image counts as the photo being shown.
        assertNotEquals(R.drawable.ic_broken_image, shownResource());
        assertEquals(View.GONE, page.getView().findViewById(R.id.sync_item_viewer_loading).getVisibility());
        page.onPageSelected(0); // swiped back to: nothing more to load, no spinner
        assertEquals(View.GONE, page.getView().findViewById(R.id.sync_item_viewer_loading).getVisibility());
    }

    @Test
    public void downloadsACloudPhotoOnWifi() throws Exception
    {
        MediaTestSupport.network(ConnectivityManager.TYPE_WIFI);
        MediaFile file = cloudPhoto(null);
        open(file);
        // png() is called again here, relying on it producing the same bytes that were uploaded.
        File downloaded = LocalFileLocator.MediaDownloader.getDownloadedFile(activity, file, false);
        assertArrayEquals(MediaTestSupport.png(), Files.readAllBytes(downloaded.toPath()));
        assertNotEquals(R.drawable.ic_broken_image, shownResource());
    }

    @Test
    public void showsTheBrokenImageOffWifi() throws Exception
    {
        // On mobile data the cloud photo is not downloaded, so the broken image shows and no file
        // is left behind.
        MediaTestSupport.network(ConnectivityManager.TYPE_MOBILE);
        MediaFile file = cloudPhoto(null);
        open(file);
        assertEquals(R.drawable.ic_broken_image, shownResource());
        assertFalse(LocalFileLocator.MediaDownloader.getDownloadedFile(activity, file, false).exists());
    }

    @Test
    public void dropsADownloadWhoseFingerprintDoesNotMatch() throws Exception
    {
        MediaTestSupport.network(ConnectivityManager.TYPE_WIFI);
        // A fingerprint that differs from the server's must make the viewer discard the download
        // rather than keep or show it.
        MediaFile file = cloudPhoto("0000");
        open(file);
        assertEquals(R.drawable.ic_broken_image, shownResource());
        assertFalse(LocalFileLocator.MediaDownloader.getDownloadedFile(activity, file, false).exists());
    }

    @Test
    public void aCloudVideoTappedAfterItsLoadIsDownloadedThenPlayed() throws Exception
    {
        // Mobile data first, so the load skips the download; switching to Wi-Fi before tapping
        // play lets the tap start it.
        MediaTestSupport.network(ConnectivityManager.TYPE_MOBILE);
        MediaFile file = cloudPhoto(null);
        file.fileName = "cloud.mp4";
        file.mimeType = "video/mp4";
        open(file); // not downloaded off Wi-Fi
        MediaTestSupport.network(ConnectivityManager.TYPE_WIFI);
        page.getView().findViewById(R.id.sync_item_viewer_play_video_water_mark).performClick();
        // The tap runs loadTask again, so waiting for its status covers both the download and the
        // player launch.
        MediaTestSupport.waitFor(() -> page.loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
    }

    @Test
    public void aVideoOpensThePlayer() throws Exception
    {
        open(MediaTestSupport.deviceFile(8, "clip.mp4", "video/mp4", 1651449600000L));
        View play = page.getView().findViewById(R.id.sync_item_viewer_play_video_water_mark);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("video/*", started.getType());
    }
}
