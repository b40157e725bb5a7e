package com.renratro.android.obfuscated;

import android.widget.ImageView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.sprint.R;

import java.io.File;

/**
 * Picks what a grid cell shows: the file itself when it is on the device, else its cached preview,
 * else a placeholder; the picture is loaded at thumbnail size.
 */
public class MediaItemImageLoader
{
    public void load(MediaFile file, ImageView view, MediaThumbnailLoader thumbnails)
    {
        String path = file.isOnDevice() ? file.path : null;
        if(path == null)
        {
            File cached = CacheFileResolver.getCacheFile(view.getContext(), file);
            path = cached != null && cached.exists() ? cached.getAbsolutePath() : null;
        }
        if(path == null)
        {
            thumbnails.cancel(file);
            view.setImageResource(R.drawable.media_grid_placeholder);
            return;
        }
        thumbnails.load(file, path, view);
    }
}
