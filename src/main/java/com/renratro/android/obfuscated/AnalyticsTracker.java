package com.renratro.android.obfuscated;

import android.app.Activity;

import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;

import java.util.HashMap;

/** Reports an action taken in a view of a screen (e.g. a pinch to the Month view of the gallery). */
public final class AnalyticsTracker
{
    public static void trackEvent(Activity activity, UIEventAction action, UIView view, UIEventScreen screen)
    {
        HashMap<String, String> extras = new HashMap<>(1);
        extras.put("view", view.toString());
        Analytics.trackEvent(activity, action, screen, extras);
    }
}
