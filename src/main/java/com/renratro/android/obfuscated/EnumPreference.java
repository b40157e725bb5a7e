package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.PrefManger;

/**
 * A preference class for making code more readable
 *
 * @param <T> An Enum object that is set/returned by the methods of this class.
 */
public class EnumPreference<T extends Enum> extends BasePreference<String>
{
    public EnumPreference(@NonNull PrefManger.b config)
    {
        super(config, PrefManger.TYPE.ENUM);
    }

    public EnumPreference(@NonNull PrefManger.c config)
    {
        this(config.getConfig());
    }

    /**
     * Get the preference value
     * @return value of preference
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public T getValue()
    {
        // The enum type comes from the runtime class of config.b, so config.b must be a non-null
        // constant.
        final Class type = config.b.getClass();
        try
        {
            // Enum.valueOf throws IllegalArgumentException when the stored name matches no
            // constant. getValue then returns config.b instead of failing.
            return (T) Enum.valueOf(type, (String) PrefManger.a(preferenceType, config));
        }
        catch (IllegalArgumentException ex)
        {
            return (T) config.b;
        }
    }

    /**
     * Set the preference value
     * @param value value to set
     */
    public void setValue(T value)
    {
        PrefManger.a(preferenceType, config, value);
    }

}
