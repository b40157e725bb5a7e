/*
 * Checks OptimizeCategoryActivity, which shows the images filed under a tag in
 * OptimizeStorageCache. One test fills the cache directly, one fills it by running
 * PreFetchOptimizeDataService against a test file server, and one opens the screen from a
 * notification with no network and expects a message that offers Wi-Fi settings.
 */
package com.renratro.android.media;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.service.PreFetchOptimizeDataService;
import com.renratro.android.obfuscated.OptimizeCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.FilesStandIn;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptimizeCategoryTest
{
    @Before
    public void setUp()
    {
        MediaTestSupport.setUpDevice();
    }

    /**
     * Builds the activity and runs it through setup, with the tag and the notification flag as
     * intent extras.
     */
    private OptimizeCategoryActivity open(String tag, boolean fromNotification)
    {
        Intent intent = new Intent().putExtra(OptimizeCategoryActivity.EXTRA_TAG, tag)
                .putExtra(OptimizeCategoryActivity.EXTRA_FROM_NOTIFICATION, fromNotification);
        return Robolectric.buildActivity(OptimizeCategoryActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheCachedImagesOfItsTag() throws Exception
    {
        // Puts one photo under the tag straight into the shared cache singleton before the
        // activity is created and reads it.
        OptimizeStorageCache.getInstance().put("blurry",
                Collections.singletonList(MediaTestSupport.deviceFile(5, "shaky.png", "image/png", 1651449600000L)));
        OptimizeCategoryActivity activity = open("blurry", false);
        RecyclerView gallery = activity.findViewById(R.id.gallery_view);
        assertEquals(2, gallery.getAdapter().getItemCount()); // the date header and the photo
        assertEquals(View.VISIBLE, gallery.getVisibility());
    }

    @Test
    public void thePrefetchFillsTheCacheTheScreenOpenedWithoutANotificationShows() throws Exception
    {
        // Starts the test server and files one uploaded photo under the SimilarImages category for
        // the service to fetch.
        StandInServer.start();
        String tag = UIView.SimilarImages.toString();
        FilesStandIn.addToCategory(tag, FilesStandIn.upload("twin.png", "image/png", 1651449600000L, MediaTestSupport.png()));
        // Under Robolectric, start() records the service intent without running the service, so
        // the intent is taken from the shadow application and the service is driven by hand.
        PreFetchOptimizeDataService.start();
        Intent started = shadowOf(MediaTestSupport.app()).getNextStartedService();
        PreFetchOptimizeDataService service = Robolectric.buildService(PreFetchOptimizeDataService.class, started).create().startCommand(0, 1).get();
        // The service stopping itself is taken as the sign that its fetch has filled the cache.
        MediaTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Opening without the notification flag shows what the service cached: one date header and
        // one photo.
        RecyclerView gallery = open(tag, false).findViewById(R.id.gallery_view);
        assertEquals(2, gallery.getAdapter().getItemCount());
    }

    @Test
    public void offlineFromANotificationOffersWifiSettings()
    {
        // A negative type clears the active network.
        MediaTestSupport.network(-1);
        OptimizeCategoryActivity activity = open("blurry", true);
        // Idling runs any work the activity posted to the main looper before the message views are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_layout).getVisibility());
        assertEquals(activity.getString(R.string.no_network_header), ((TextView) activity.findViewById(R.id.message_text)).getText().toString());
        // The message button is expected to launch the Wi-Fi settings screen.
        activity.findViewById(R.id.message_button).performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
