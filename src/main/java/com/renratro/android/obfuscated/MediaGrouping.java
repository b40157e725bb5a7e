package com.renratro.android.obfuscated;

import android.app.Activity;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * How the media grid groups files: newest first, by day at one column, by month at two and by year
 * at three or more (the zoom levels).
 */
public class MediaGrouping
{
    private final String pattern;

    private MediaGrouping(String pattern)
    {
        this.pattern = pattern;
    }

    /** Newest first; files of the same date by local id, newest first. */
    public void sort(List<MediaFile> files)
    {
        Collections.sort(files, (a, b) -> a.fileCreationDate != b.fileCreationDate
                ? Long.compare(b.fileCreationDate, a.fileCreationDate) : Long.compare(b.id, a.id));
    }

    public String keyOf(MediaFile file)
    {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(file.fileCreationDate));
    }

    public static class MediaGroupingFactory
    {
        public static MediaGrouping create(Activity activity, int columnCount)
        {
            return new MediaGrouping(columnCount <= 1 ? "EEE, MMM d, yyyy" : columnCount == 2 ? "MMMM yyyy" : "yyyy");
        }

        /** The groups in date order, newest first; each holds its files in sorted order. */
        public static Map<String, List<MediaFile>> groupByKey(MediaGrouping grouping, List<MediaFile> files)
        {
            List<MediaFile> sorted = new ArrayList<>(files);
            grouping.sort(sorted);
            Map<String, List<MediaFile>> groups = new LinkedHashMap<>();
            for(MediaFile file : sorted)
            {
                groups.computeIfAbsent(grouping.keyOf(file), key -> new ArrayList<>()).add(file);
            }
            return groups;
        }
    }
}
