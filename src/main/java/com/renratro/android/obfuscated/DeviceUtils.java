package com.renratro.android.obfuscated;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceUtils
{
    /** True when the device has a SIM that is ready to use. */
    public static boolean isSimCompatible(Context context)
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
