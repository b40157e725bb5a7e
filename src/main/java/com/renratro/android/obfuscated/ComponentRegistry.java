/*
 * Lists are cached per array resource id. The first call builds the list, and later calls return
 * that same unmodifiable list. Because the method is synchronized, concurrent first calls build it
 * only once.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The components of an extension point: a string-array resource lists their class names, and
 * each is made once, with a no-argument constructor, in the array's order.
 */
public class ComponentRegistry
{
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();

    private final SparseArray<List<Object>> components = new SparseArray<>();

    public static ComponentRegistry getInstance()
    {
        return INSTANCE;
    }

    public synchronized List<Object> getComponents(int arrayId)
    {
        List<Object> list = components.get(arrayId);
        if(list == null)
        {
            // The "AppContext" entry must be registered in ServiceLocator before the first call
            // for an array.
            Context context = (Context) ServiceLocator.getInstance().get("AppContext");
            list = new ArrayList<>();
            for(String className : context.getResources().getStringArray(arrayId))
            {
                try
                {
                    list.add(Class.forName(className).getDeclaredConstructor().newInstance());
                }
                catch(ReflectiveOperationException e)
                {
                    // One class that fails aborts the whole array and nothing is cached, so the
                    // next call tries every class again.
                    throw new IllegalStateException("Cannot create component " + className, e);
                }
            }
            list = Collections.unmodifiableList(list);
            components.put(arrayId, list);
        }
        return list;
    }
}
