package com.renratro.android.obfuscated;

import android.content.Context;
import android.widget.ImageView;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads grid thumbnails at a fixed size (photos and video frames, decoded by Ion) and keeps the
 * loads in flight so a recycled cell can cancel its own.
 */
public class MediaThumbnailLoader
{
    private final Context context;
    private final Map<MediaFile, Future<?>> pending = new ConcurrentHashMap<>();
    private int width;
    private int height;

    public MediaThumbnailLoader(Context context)
    {
        this.context = context;
    }

    public void setThumbnailSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void load(MediaFile file, String path, ImageView view)
    {
        cancel(file);
        if(width <= 0 || height <= 0)
        {
            return;
        }
        Future<?> future = Ion.with(view).resize(width, height).centerCrop().load("file://" + path);
        pending.put(file, future);
    }

    public void cancel(MediaFile file)
    {
        Future<?> future = file == null ? null : pending.remove(file);
        if(future != null)
        {
            future.cancel();
        }
    }

    public void cancelAll()
    {
        for(MediaFile file : pending.keySet())
        {
            cancel(file);
        }
    }
}
