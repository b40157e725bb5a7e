package com.renratro.android.obfuscated;

import java.util.concurrent.ConcurrentHashMap;

/** The app-wide objects, registered by the Application under a name or a resource id. */
public class ServiceLocator
{
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final ConcurrentHashMap<Object, Object> services = new ConcurrentHashMap<>();

    public static ServiceLocator getInstance()
    {
        return INSTANCE;
    }

    public void register(Object key, Object service)
    {
        services.put(key, service);
    }

    public Object get(String name)
    {
        return services.get(name);
    }

    public Object getService(int id)
    {
        return services.get(id);
    }
}
