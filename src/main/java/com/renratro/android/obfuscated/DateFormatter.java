package com.renratro.android.obfuscated;

import android.content.Context;

import java.util.Calendar;

public class DateFormatter
{
    public DateFormatter(Context context)
    {
    }

    /** The year the copyright line names: this year. */
    public int getCopyrightYear()
    {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
