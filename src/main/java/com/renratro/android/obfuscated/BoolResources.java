package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

public final class BoolResources
{
    public static final int isTablet = R.bool.isTablet;
    public static final int feature_batch_preprovisioning_events = R.bool.feature_batch_preprovisioning_events;
}
