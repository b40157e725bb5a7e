/*
 * Wraps one tag and sends each level's message to the matching android.util.Log call, passing the
 * throwable along when one is given. exception logs its message without any formatting.
 */
package com.renratro.android.lib.log;

import android.util.Log;

/** Formats its messages with String.format when arguments are given and hands them to android.util.Log. */
public class Logger
{
    private final String tag;

    Logger(String tag)
    {
        // A tag is cut to its first 23 characters, the tag length older Android releases accept; a
        // 30-character class name keeps only its first 23.
        this.tag = tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public void debug(String format, Object... args)
    {
        Log.d(tag, format(format, args));
    }

    public void debug(String format, Throwable throwable, Object... args)
    {
        Log.d(tag, format(format, args), throwable);
    }

    public void info(String format, Object... args)
    {
        Log.i(tag, format(format, args));
    }

    public void warn(String format, Object... args)
    {
        Log.w(tag, format(format, args));
    }

    public void error(String format, Object... args)
    {
        Log.e(tag, format(format, args));
    }

    public void error(String format, Throwable throwable, Object... args)
    {
        Log.e(tag, format(format, args), throwable);
    }

    public void exception(String message, Throwable throwable)
    {
        Log.e(tag, message, throwable);
    }

    private static String format(String format, Object[] args)
    {
        // With no arguments the text goes out unchanged, so a literal percent sign in a plain
        // message is never parsed.
        if(args == null || args.length == 0)
        {
            return format;
        }
        try
        {
            return String.format(format, args);
        }
        catch(java.util.IllegalFormatException e)
        {
            // A bad pattern does not throw. The pattern is logged followed by the arguments:
            // format "%d" with "x" gives "%d [x]".
            return format + " " + java.util.Arrays.toString(args);
        }
    }
}
