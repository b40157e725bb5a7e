package com.renratro.android.obfuscated;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The handlers of a named extension point: the components of the string-array of that name. */
public class HandlerRegistry
{
    private static final HandlerRegistry INSTANCE = new HandlerRegistry();

    public static HandlerRegistry getInstance()
    {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getHandlers(String name)
    {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        int arrayId = context.getResources().getIdentifier(name, "array", context.getPackageName());
        return arrayId == 0 ? new ArrayList<>() : (List<T>) ComponentRegistry.getInstance().getComponents(arrayId);
    }
}
