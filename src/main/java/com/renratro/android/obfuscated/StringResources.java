package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

public final class StringResources
{
    public static final int app_name = R.string.app_name;
}
