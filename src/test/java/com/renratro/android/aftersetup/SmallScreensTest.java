package com.renratro.android.aftersetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.PhotoSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.PromoActivity;
import com.renratro.android.mediabackup.vault.activity.ShareAppActivity;
import com.renratro.android.mediabackup.vault.activity.VideoStreamingActivity;
import com.renratro.android.mediabackup.vault.model.FreePhotoPrint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest
{
    private static final String PRINT = "com.renratro.android.mediabackup.vault.activity.extra.FreePhotoPrint";

    @Test
    public void shareSendsTheInviteThroughTheChooserAndCopyPutsTheLinkOnTheClipboard()
    {
        ShareAppActivity activity = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        assertEquals("Share Media Backup", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        activity.findViewById(R.id.share_app_screen_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1:18080/app"));

        activity.findViewById(R.id.share_app_screen_copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:18080/app", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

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
        PromoActivity activity = Robolectric.buildActivity(PromoActivity.class, new Intent().putExtra(PRINT, print)).setup().get();
        assertEquals("A free print", ((TextView) activity.findViewById(R.id.activity_promo_title)).getText().toString());
        assertEquals("Not now", ((TextView) activity.findViewById(R.id.activity_promo_cancel)).getText().toString());

        activity.findViewById(R.id.activity_promo_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A free print", ((FreePhotoPrint) next.getSerializableExtra(PRINT)).fullScreenTitle);
        assertTrue(activity.isFinishing());

        PromoActivity cancelled = Robolectric.buildActivity(PromoActivity.class, new Intent().putExtra(PRINT, print)).setup().get();
        cancelled.findViewById(R.id.activity_promo_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(cancelled.isFinishing());
        assertTrue(Robolectric.buildActivity(PromoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void videoScreenPlaysTheGivenUriAndWithoutOneShowsItsErrorAndCloses()
    {
        Uri video = Uri.parse("file:///sdcard/DCIM/clip.mp4");
        VideoStreamingActivity activity = Robolectric.buildActivity(VideoStreamingActivity.class, new Intent(Intent.ACTION_VIEW, video)).setup().get();
        VideoView view = activity.findViewById(R.id.videoView);
        assertEquals(video.toString(), shadowOf(view).getVideoURIString());

        VideoStreamingActivity empty = Robolectric.buildActivity(VideoStreamingActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("This video can't be played.", ShadowToast.getTextOfLatestToast());
    }
}
