package com.renratro.android.obfuscated;

import android.content.Context;

/** Stores an enum setting as its constant's name; an unknown or missing name reads as null. */
public class EnumConverter<E extends Enum<E>> implements ValueConverter<E>
{
    private final Class<E> type;

    public EnumConverter(Class<E> type)
    {
        this.type = type;
    }

    @Override
    public Object toStored(Context context, E value)
    {
        return value == null ? null : value.name();
    }

    @Override
    public E fromStored(Context context, Object object)
    {
        for(E value : type.getEnumConstants())
        {
            if(value.name().equals(object))
            {
                return value;
            }
        }
        return null;
    }
}
