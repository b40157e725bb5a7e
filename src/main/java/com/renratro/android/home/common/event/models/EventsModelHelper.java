/*
 * Builds the common event model that describes this device and app. A new instance is filled on
 * each call from device settings, build properties and app resources.
 */
package com.renratro.android.home.common.event.models;

import android.content.Context;
import android.os.Build;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.DeviceUtils;

public class EventsModelHelper
{
    public static EventsModel getEventModelInstance(Context context)
    {
        EventsModel eventsModel = new EventsModel();

        // The device ID and external reference ID are set only once setup has completed. Before
        // that, they keep the model's default values.
        if((boolean)DeviceSetting.SetupCompleted.getValue(context))
        {
            eventsModel.deviceId = (String)DeviceSetting.DeviceId.getValue(context);
            eventsModel.externalReferenceId = (String)DeviceSetting.ExternalReferenceId.getValue(context);
        }

        eventsModel.userType = (String)DeviceSetting.NewUser.getValue(context);
        eventsModel.uniqueId = (String)DeviceSetting.DeviceUniqueId.getValue(context);
        // Stored as the string "true" or "false".
        eventsModel.simCompatible = String.valueOf(DeviceUtils.isSimCompatible(context));
        eventsModel.deviceModel = Build.MODEL;
        eventsModel.vendor = Build.MANUFACTURER;
        eventsModel.os = "Android";
        eventsModel.packageName = context.getPackageName();
        eventsModel.sourceType = "Device";
        // The isTablet resource is resolved for the running device's configuration, so resource
        // qualifiers decide between "Tablet" and "Mobile".
        eventsModel.formFactor = context.getResources().getBoolean(R.bool.isTablet) ? "Tablet" : "Mobile";
        eventsModel.appName = context.getResources().getString(R.string.app_name);
        eventsModel.omniChannel = "App";

        return eventsModel;
    }
}
