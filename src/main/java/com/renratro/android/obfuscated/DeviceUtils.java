/*
 * Static helpers that each read from or act on the given Context or Activity: whether the SIM is
 * ready, hiding or showing the soft keyboard, the capitalised manufacturer name and whether the
 * screen is landscape. They share no state and need no call order.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class DeviceUtils
{
    /** True when the device has a SIM that is ready to use. */
    public static boolean isSimCompatible(Context context)
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // When the telephony service is unavailable the manager is null, and the result is false
        // rather than an exception.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void hideKeyboard(Activity activity)
    {
        // hideSoftInputFromWindow needs the window token of a focused view, so with nothing
        // focused the keyboard is left as it is.
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(focus != null && manager != null)
        {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity)
    {
        // This sets the window's soft input mode instead of targeting a view, so it needs no
        // focused view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /** The maker's name as the device gives it, with a capital first letter. */
    public static String getDeviceMake(Context context)
    {
        String make = android.os.Build.MANUFACTURER;
        // For example "samsung" becomes "Samsung"; a null or empty maker gives "".
        return make == null || make.isEmpty() ? "" : Character.toUpperCase(make.charAt(0)) + make.substring(1);
    }

    public static boolean isLandscape(Activity activity)
    {
        return activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }
}
