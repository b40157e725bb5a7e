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

    /** A date as the media screens show it, e.g. "Mar 5, 2021". */
    public String format(long millis)
    {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.Date(millis));
    }
}
