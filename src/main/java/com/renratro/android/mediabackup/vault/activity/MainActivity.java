package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.manager.BackupProgressUiManager;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.ExploreFragment;

/**
 * The launcher and main screen: a toolbar with the backup progress button and the Explore tab's
 * content (main_content). Until setup is complete it hands over to the welcome screen.
 */
public class MainActivity extends AppCompatActivity
{
    private final ErrorHandler errorHandler = new ErrorHandler();
    private boolean inForeground;
    private boolean contentShown = true;
    private BackupProgressUiManager backupProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (!((Boolean) DeviceSetting.SetupCompleted.getValue(this)))
        {
            AppHelper.launchMainActivity(this, false);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        backupProgress = new BackupProgressUiManager();
        backupProgress.attach(this);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new ExploreFragment(), ExploreFragment.class.getName()).commit();
        AppHelper.startBackgroundServices();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        inForeground = true;
        if (backupProgress != null)
        {
            backupProgress.restoreState();
            backupProgress.updateIndicatorIcon();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (backupProgress != null)
        {
            backupProgress.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        inForeground = false;
        super.onPause();
    }

    /** The Explore tab shows content (true) or its empty state (false), which covers the screen. */
    public void setContentShown(boolean shown)
    {
        contentShown = shown;
    }

    /** True while the empty state covers the screen, so no backup dialog pops up over it. */
    public boolean isShowingOverlay()
    {
        return !contentShown;
    }

    public boolean isInForeground()
    {
        return inForeground;
    }

    /** The main screen has no multi-select. */
    public boolean isInSelectionMode()
    {
        return false;
    }

    /** The main screen has no search. */
    public boolean isInSearchMode()
    {
        return false;
    }

    public ErrorHandler getErrorHandler()
    {
        return errorHandler;
    }

    /** A finished sync reloads the Explore tab (the fragment in main_content). */
    public void onSyncFinished()
    {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (f instanceof ExploreFragment)
            ((ExploreFragment) f).onSyncFinished();
    }

    /** Tells the user about errors of the background backup. */
    public class ErrorHandler
    {
        public void showSyncError()
        {
            Toast.makeText(MainActivity.this, R.string.main_sync_error, Toast.LENGTH_LONG).show();
        }
    }
}
