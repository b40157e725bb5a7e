package com.renratro.android.obfuscated;

import android.app.Activity;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;

/** Reports that a gallery screen was shown (when track is true and the screen is attached). */
public class GalleryEventTracker
{
    public GalleryEventTracker(Activity activity, boolean track, UIEventScreen screen)
    {
        if(activity != null && track)
        {
            Analytics.trackScreen(activity, screen);
        }
    }
}
