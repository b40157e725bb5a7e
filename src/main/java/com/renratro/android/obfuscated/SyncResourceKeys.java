package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/** The registry keys the sync service looks its collaborators up by. */
public final class SyncResourceKeys
{
    public static final int sync_main_activity = R.id.sync_main_activity;
    public static final int sync_progress_observable = R.id.sync_progress_observable;
}
