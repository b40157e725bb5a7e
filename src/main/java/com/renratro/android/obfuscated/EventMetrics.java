/*
 * An immutable holder of four counts, made through of and turned by toProperties into a map keyed
 * "count", "size", "succeeded" and "failed" for an event's properties.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

/** Counts sent with an action event: how many files, their size in bytes, and two further counts. */
public final class EventMetrics
{
    final long count;
    final long size;
    final int succeeded;
    final int failed;

    private EventMetrics(long count, long size, int succeeded, int failed)
    {
        this.count = count;
        this.size = size;
        this.succeeded = succeeded;
        this.failed = failed;
    }

    public static EventMetrics of(long count, long size, int succeeded, int failed)
    {
        return new EventMetrics(count, size, succeeded, failed);
    }

    HashMap<String, Object> toProperties()
    {
        HashMap<String, Object> properties = new HashMap<>();
        // count and size go in as boxed Long, while succeeded and failed go in as Integer, so
        // readers see mixed number types.
        properties.put("count", count);
        properties.put("size", size);
        properties.put("succeeded", succeeded);
        properties.put("failed", failed);
        return properties;
    }
}
