package com.renratro.android.home.common.event.models;

import java.util.HashMap;

/** The common header of every logged event: who sends it, from which device and app. */
public class EventsModel
{
    public String deviceId;
    public String externalReferenceId;
    public String userType;
    public String uniqueId;
    public String simCompatible;
    public String deviceModel;
    public String vendor;
    public String os;
    public String packageName;
    public String sourceType;
    public String formFactor;
    public String appName;
    public String omniChannel;

    /** The header as event properties; unset fields are left out. */
    public HashMap<String, Object> toProperties()
    {
        HashMap<String, Object> properties = new HashMap<>();
        for(java.lang.reflect.Field field : EventsModel.class.getFields())
        {
            try
            {
                Object value = field.get(this);
                if(value != null)
                {
                    properties.put(field.getName(), value);
                }
            }
            catch(IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return properties;
    }
}
