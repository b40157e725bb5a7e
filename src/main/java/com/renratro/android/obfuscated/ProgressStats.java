package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.util.AnalyticEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Backup progress facts for the event pipeline. */
public final class ProgressStats
{
    /** Logs that the given pending files cannot be uploaded for now, and why. */
    public static void recordPausedEvent(Context context, List<String> files, String errorCode)
    {
        Map<String, String> data = new HashMap<>();
        data.put("fileCount", String.valueOf(files.size()));
        data.put("errorCode", errorCode);
        AnalyticsReporter.logEvent(context, AnalyticEvent.FileUploadPaused, data);
    }
}
