/*
 * Builds a new Logger on each call, tagged with the class's simple name or the given name.
 */
package com.renratro.android.lib.log;

public class LoggerFactory
{
    public static Logger getLogger(Class<?> klass)
    {
        return new Logger(klass.getSimpleName());
    }

    public static Logger getLogger(String name)
    {
        return new Logger(name);
    }
}
