package com.renratro.android.obfuscated;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.manager.BackupProgressUiManager;
import com.renratro.android.mediabackup.vault.ui.UISetting;

/**
 * The backup tooltip's body for the stored backup state (UISetting.LastBackupProgressState): what
 * the backup is doing, and how many files are pending and backed up.
 */
public class BackupProgressContentFactory
{
    private static final int[] STATE_TEXTS = {R.string.backup_state_scanning, R.string.backup_state_backing_up,
            R.string.backup_state_complete, R.string.backup_state_waiting_network, R.string.backup_state_quota_exceeded,
            R.string.backup_state_low_battery, R.string.backup_state_waiting_wifi};

    private final Activity activity;

    public BackupProgressContentFactory(Activity activity)
    {
        this.activity = activity;
    }

    public View createContentView()
    {
        View view = activity.getLayoutInflater().inflate(R.layout.backup_progress_content, null);
        int state = (int) UISetting.LastBackupProgressState.getValue(activity);
        TextView title = view.findViewById(R.id.backup_progress_title);
        if(!BackupProgressUiManager.isUnknownState(state))
        {
            title.setText(STATE_TEXTS[state - 1]);
        }
        // Read from the store now: files on the device not backed up, and the rest the store knows.
        MediaFileQuery store = MediaFileQuery.getInstance(activity);
        long pending = store.getTotalCount() - store.getUploadedCount();
        TextView countsView = view.findViewById(R.id.backup_progress_counts);
        countsView.setText(activity.getString(R.string.backup_counts, pending, store.getFileCount() - pending));
        return view;
    }
}
