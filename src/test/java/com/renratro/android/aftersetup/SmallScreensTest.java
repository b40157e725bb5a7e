/*
 * Robolectric tests of four small screens. They cover sharing the app link by chooser and
 * clipboard, the free-print promo and its hand-off to photo selection, picking two photos from the
 * device grid, and video playback with and without a URI. Each test builds its screens from
 * intents and clicks views. It then reads the started intents, results, toasts and finishing
 * state.
 */
package com.renratro.android.aftersetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AlbumSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.PhotoSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.PromoActivity;
import com.renratro.android.mediabackup.vault.activity.ShareAppActivity;
import com.renratro.android.mediabackup.vault.activity.VideoStreamingActivity;
import com.renratro.android.mediabackup.vault.model.FreePhotoPrint;
import com.renratro.android.obfuscated.MediaFileQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest
{
    /**
     * Extra key for the FreePhotoPrint. The promo reads it and passes the print on to photo
     * selection under the same key, where the test reads it back.
     */
    private static final String PRINT = "com.renratro.android.mediabackup.vault.activity.extra.FreePhotoPrint";

    @Test
    public void shareSendsTheInviteThroughTheChooserAndCopyPutsTheLinkOnTheClipboard()
    {
        ShareAppActivity activity = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        assertEquals("Share Media Backup", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        activity.findViewById(R.id.share_app_screen_button).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds a plain-text send intent, and
        // that intent's text ends with the app link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1:18080/app"));

        // Copy puts only the link on the clipboard and confirms with a toast.
        activity.findViewById(R.id.share_app_screen_copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:18080/app", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

        // The toolbar back button finishes the screen.
        activity.findViewById(R.id.toolbar_back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoShowsItsTextsAndGetStartedOpensPhotoSelectionWithThePrint()
    {
        FreePhotoPrint print = new FreePhotoPrint();
        print.fullScreenTitle = "A free print";
        print.fullScreenMessage = "Pick a photo";
        print.fullScreenCancelText = "Not now";
        print.fullScreenStartButtonText = "Get started";
        // The print goes in as a Serializable extra, and its text fields fill the promo's views.
        PromoActivity activity = Robolectric.buildActivity(PromoActivity.class, new Intent().putExtra(PRINT, print)).setup().get();
        assertEquals("A free print", ((TextView) activity.findViewById(R.id.activity_promo_title)).getText().toString());
        assertEquals("Not now", ((TextView) activity.findViewById(R.id.activity_promo_cancel)).getText().toString());

        activity.findViewById(R.id.activity_promo_button).performClick();
        // Clicks are answered through the main looper. Running 200 ms of it lets posted and
        // shortly delayed work finish before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSelectionActivity.class.getName(), next.getComponent().getClassName());
        // The same print, title included, reaches photo selection, and the promo finishes itself.
        assertEquals("A free print", ((FreePhotoPrint) next.getSerializableExtra(PRINT)).fullScreenTitle);
        assertTrue(activity.isFinishing());

        PromoActivity cancelled = Robolectric.buildActivity(PromoActivity.class, new Intent().putExtra(PRINT, print)).setup().get();
        // Cancel only finishes the promo; the test does not read any started intent.
        cancelled.findViewById(R.id.activity_promo_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(cancelled.isFinishing());
        // With no print extra, the promo finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(PromoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void getStartedOpensAGridOfTheDevicePhotosWhoseTwoPicksComeBack()
    {
        String[] names = {"old.jpg", "new.jpg", "clip.mp4"};
        // Three files go into MediaFileQuery: two JPEGs and one MP4, with creation dates 0, 1 and
        // 2 by index.
        for (int i = 0; i < names.length; i++)
        {
            MediaFile file = new MediaFile();
            file.id = i + 1;
            file.fileName = names[i];
            file.mimeType = i < 2 ? "image/jpeg" : "video/mp4";
            file.fileCreationDate = i;
            MediaFileQuery.getInstance(RuntimeEnvironment.getApplication()).save(file);
        }
        FreePhotoPrint print = new FreePhotoPrint();
        print.fullScreenTitle = "A free print";
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, new Intent().putExtra(PRINT, print)).setup().get();
        promo.findViewById(R.id.activity_promo_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The selection screen is built from the intent the promo started, so it receives the
        // print.
        PhotoSelectionActivity activity = Robolectric.buildActivity(PhotoSelectionActivity.class, shadowOf(promo).getNextStartedActivity()).setup().get();
        // Lets the grid's work posted to the main looper run before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A free print", ((TextView) activity.findViewById(R.id.activity_main_toolbar_title)).getText().toString());

        RecyclerView grid = activity.findViewById(R.id.selection_tracker_recycler_view);
        // Two tiles: the MP4 is left out, so only the two photos show.
        assertEquals(2, grid.getAdapter().getItemCount());
        activity.findViewById(R.id.activity_main_toolbar_title_right).performClick();
        // The grid is measured and laid out at 480 by 800, so its tiles exist as child views to
        // click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Newest first: new.jpg, with date 1, is child 0, and old.jpg, with date 0, is child 1.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // Closing multi-select returns RESULT_OK with the two picks, new.jpg then old.jpg, under
        // EXTRA_MEDIA_FILES, and finishes the screen.
        activity.findViewById(R.id.multi_select_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[] {"new.jpg", "old.jpg"}, shadowOf(activity).getResultIntent()
                .<MediaFile>getParcelableArrayListExtra(AlbumSelectionActivity.EXTRA_MEDIA_FILES).stream().map(f -> f.fileName).toArray());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoScreenPlaysTheGivenUriAndWithoutOneShowsItsErrorAndCloses()
    {
        Uri video = Uri.parse("file:///sdcard/DCIM/clip.mp4");
        // The intent's data URI is what the VideoView is given to play.
        VideoStreamingActivity activity = Robolectric.buildActivity(VideoStreamingActivity.class, new Intent(Intent.ACTION_VIEW, video)).setup().get();
        VideoView view = activity.findViewById(R.id.videoView);
        assertEquals(video.toString(), shadowOf(view).getVideoURIString());

        // Without a URI the screen shows its error toast and finishes.
        VideoStreamingActivity empty = Robolectric.buildActivity(VideoStreamingActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("This video can't be played.", ShadowToast.getTextOfLatestToast());
    }
}
