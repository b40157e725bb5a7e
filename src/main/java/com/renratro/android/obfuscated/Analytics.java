/*
 * Every public method funnels into track, which builds a fresh property map and passes it with an
 * event kind to MixpanelHelper.track. The overloads differ only in the kind they send, the key for
 * the subject ("view" or "action") and whether extras come along. The class holds no state, so
 * calls can come from any thread that may call MixpanelHelper. Several pairs, such as trackPopup
 * and trackPopupView, send identical events.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI analytics. Each call reports one event named after its kind (Screen, Click, Error, ...),
 * with the screen, the view or action, and any extra properties.
 */
public final class Analytics
{
    /**
     * Property keys. The subject of every event goes under VIEW or ACTION, and the screen goes
     * under SCREEN.
     */
    static final String SCREEN = "screen";
    static final String VIEW = "view";
    static final String ACTION = "action";

    /**
     * Extras are copied first, then the subject and the screen are put over them, so an extra
     * named "view", "action" or "screen" is replaced. For example, extras {"view":"x"} with a view
     * subject send the view's toString. A null subject or screen is left out, and null extras add
     * nothing.
     */
    private static void track(Context context, String kind, String key, Object subject, UIEventScreen screen, Map<String, ?> extras)
    {
        HashMap<String, Object> properties = new HashMap<>();
        if(extras != null)
        {
            properties.putAll(extras);
        }
        if(subject != null)
        {
            // The subject is stored as its toString: the enum constant's text, or the string
            // itself for the text-named trackView.
            properties.put(key, subject.toString());
        }
        if(screen != null)
        {
            properties.put(SCREEN, screen.toString());
        }
        MixpanelHelper.track(context, kind, properties);
    }

    public static void trackScreen(Context context, UIEventScreen screen)
    {
        track(context, "Screen", VIEW, null, screen, null);
    }

    public static void trackScreenWithProperties(Context context, UIEventScreen screen, Map<String, String> properties)
    {
        track(context, "Screen", VIEW, null, screen, properties);
    }

    public static void trackClick(Context context, UIView view, UIEventScreen screen)
    {
        track(context, "Click", VIEW, view, screen, null);
    }

    public static void trackTap(Context context, UIView view, UIEventScreen screen)
    {
        track(context, "Tap", VIEW, view, screen, null);
    }

    public static void trackTapWithExtras(Context context, UIView view, UIEventScreen screen, Map<String, String> extras)
    {
        track(context, "Tap", VIEW, view, screen, extras);
    }

    public static void trackLinkClick(Context context, UIView view, UIEventScreen screen)
    {
        track(context, "LinkClick", VIEW, view, screen, null);
    }

    public static void trackError(Context context, UIView view, UIEventScreen screen)
    {
        track(context, "Error", VIEW, view, screen, null);
    }

    public static void trackMessage(Context context, UIView view, UIEventScreen screen)
    {
        track(context, "Message", VIEW, view, screen, null);
    }

    public static void trackPopup(Context context, UIView view, UIEventScreen screen, Map<String, String> extras)
    {
        track(context, "Popup", VIEW, view, screen, extras);
    }

    public static void trackPopupView(Context context, UIView view, UIEventScreen screen, Map<String, String> extras)
    {
        track(context, "Popup", VIEW, view, screen, extras);
    }

    public static void trackUIEvent(Context context, UIView view, UIEventScreen screen)
    {
        track(context, "UIEvent", VIEW, view, screen, null);
    }

    public static void trackUIView(Context context, UIView view, UIEventScreen screen)
    {
        track(context, "View", VIEW, view, screen, null);
    }

    public static void trackView(Context context, UIView view)
    {
        // With no screen, the event has no "screen" property at all.
        track(context, "View", VIEW, view, null, null);
    }

    public static void trackView(Context context, UIView view, UIEventScreen screen)
    {
        track(context, "View", VIEW, view, screen, null);
    }

    /** A view named by text; with flushNow, the queued events are sent right away. */
    public static void trackView(Context context, String view, UIEventScreen screen, Map<String, String> extras, boolean flushNow)
    {
        track(context, "View", VIEW, view, screen, extras);
        // Flushing after track means the event just queued goes out with the rest.
        if(flushNow)
        {
            MixpanelHelper.getInstance(context).flush();
        }
    }

    public static void trackScreenView(Context context, UIView view, UIEventScreen screen)
    {
        track(context, "View", VIEW, view, screen, null);
    }

    public static void trackScreenViewEvent(Context context, UIView view, UIEventScreen screen, Map<String, String> extras)
    {
        track(context, "View", VIEW, view, screen, extras);
    }

    public static void trackEvent(Context context, UIView view, UIEventScreen screen)
    {
        track(context, "Event", VIEW, view, screen, null);
    }

    /**
     * Overload resolution picks this method or the one below by the second argument's type, and
     * with it the property key. A literal null there does not compile without a cast.
     */
    public static void trackEvent(Context context, UIView view, UIEventScreen screen, HashMap<String, String> extras)
    {
        track(context, "Event", VIEW, view, screen, extras);
    }

    public static void trackEvent(Context context, UIEventAction action, UIEventScreen screen, HashMap<String, String> extras)
    {
        track(context, "Event", ACTION, action, screen, extras);
    }

    /**
     * This method sends kind "Action", while trackEvent with an action sends kind "Event", so the
     * two reach different event names.
     */
    public static void trackUiEvent(Context context, UIEventAction action, UIEventScreen screen, Map<String, String> extras)
    {
        track(context, "Action", ACTION, action, screen, extras);
    }

    /** An action on several items: the list's values are reported as one comma-separated property. */
    public static void trackUiEvent(Context context, UIEventAction action, UIEventScreen screen, List<?> values)
    {
        // The map is always created and passed, so with no values the event simply lacks a
        // "values" key.
        HashMap<String, String> extras = new HashMap<>();
        if(values != null && !values.isEmpty())
        {
            // TextUtils.join uses each element's toString, so [3, 7] is sent as "3,7".
            extras.put("values", android.text.TextUtils.join(",", values));
        }
        track(context, "Action", ACTION, action, screen, extras);
    }

    public static void trackAction(Context context, UIEventAction action, UIEventScreen screen, EventMetrics metrics)
    {
        // A null metrics object sends the action with no extra properties.
        track(context, "Action", ACTION, action, screen, metrics == null ? null : metrics.toProperties());
    }

    public static void logAction(Context context, UIEventAction action, UIEventScreen screen, Map<String, String> properties)
    {
        track(context, "Action", ACTION, action, screen, properties);
    }

    public static void logView(Context context, UIView view, UIEventScreen screen, Map<String, String> properties)
    {
        track(context, "View", VIEW, view, screen, properties);
    }

    public static void trackBackupProgressDialog(Context context, int state)
    {
        HashMap<String, Object> properties = new HashMap<>();
        // The state goes in as an Integer, not as text like the other properties. The view and
        // screen are fixed for this event.
        properties.put("state", state);
        track(context, "BackupProgressDialog", VIEW, UIView.BackupProgressIndicator, UIEventScreen.Gallery, properties);
    }
}
