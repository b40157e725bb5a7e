/*
 * Opens the main screen with three stored media rows and settings that put the backup in progress,
 * then taps the toolbar backup icon. It checks the tooltip dialog that opens: the title reads
 * backing up and the counts show 2 and 1. A touch outside the dialog then closes it.
 */
package com.renratro.android.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.dialog.BackupProgressDialog;
import com.renratro.android.mediabackup.vault.manager.BackupProgressUiManager;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.MediaFileQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The toolbar backup icon's tooltip on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupTooltipTest
{
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Saves one media row. The test gives one row a fileId and leaves two null, and the tooltip
     * then expects the counts 2 and 1.
     */
    private void addFile(long id, String fileId)
    {
        MediaFile file = new MediaFile();
        file.id = id;
        file.fileId = fileId;
        file.fileName = "photo" + id + ".jpg";
        file.mimeType = "image/jpeg";
        MediaFileQuery.getInstance(context).save(file);
    }

    @Test
    public void tooltipOpensFromTheIconWithCountsAndClosesOnAnOutsideTap() throws Exception
    {
        // Empties the media table and resets the static lastFileCount, since both outlive a single
        // test and left-over values would change the counts.
        MediaFileQuery.getInstance(context).getWritableDatabase().delete(MediaFileQuery.TABLE, null, null);
        BackupProgressUiManager.lastFileCount = 0;
        addFile(1, "cloud-1");
        addFile(2, null);
        addFile(3, null);
        DeviceSetting.SetupCompleted.setValue(context, true);
        FileSyncSetting.FirstScanDone.setValue(context, true);
        SyncSetting.NumberPendingPhotos.setValue(context, 2);
        SyncDeviceSetting.BackupConnectionType.setValue(context, SyncConnectionType.Any);
        // With setup and the first scan done, two pending photos, any connection allowed and a
        // stored progress state of 2, the screen opens in the backing-up state.
        UISetting.LastBackupProgressState.setValue(context, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The real sleep lets work off the main thread run, which the looper's idleFor does not
        // drive. idleFor then runs the main-thread tasks that are posted or delayed up to two
        // seconds.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        main.findViewById(R.id.activity_main_toolbar_progress_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        BackupProgressDialog dialog = (BackupProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.backup_progress_title);
        assertEquals(main.getString(R.string.backup_state_backing_up), title.getText().toString());
        TextView counts = dialog.findViewById(R.id.backup_progress_counts);
        assertEquals(main.getString(R.string.backup_counts, 2, 1), counts.getText().toString());

        long now = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE touch at x 5, y 400 acts as a tap outside the dialog, and idle lets
        // the dismissal run before the check.
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 5, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
