/*
 * Represents why the application was reset as a string value, and converts that value to and from
 * a stored form. Known reasons are enum constants whose value is their own name. The converter
 * stores that string and maps it back. An unrecognized stored value is wrapped as-is, so it
 * round-trips unchanged.
 */
package com.renratro.android.home.common;

import android.content.Context;

import com.renratro.android.obfuscated.ValueConverter;

public interface ApplicationResetReason
{
    String getValue();

    enum Type implements ApplicationResetReason
    {
        AccountLocked;

        @Override
        public String getValue()
        {
            return name();
        }
    }

    class ReasonConverter implements ValueConverter<ApplicationResetReason>
    {
        @Override
        public Object toStored(Context context, ApplicationResetReason value)
        {
            return value.getValue();
        }

        @Override
        public ApplicationResetReason fromStored(Context context, Object object)
        {
            if(object == null)
            {
                return null;
            }

            for(ApplicationResetReason value : Type.values())
            {
                // Matching uses equality against each constant's value, so a stored
                // "AccountLocked" returns Type.AccountLocked rather than a new wrapper.
                if(object.equals(value.getValue()))
                {
                    return value;
                }
            }

            // Unknown values are kept as-is
            return new ApplicationResetReason()
            {
                @Override
                public String getValue()
                {
                    return ((String)object);
                }
            };
        }
    }
}
