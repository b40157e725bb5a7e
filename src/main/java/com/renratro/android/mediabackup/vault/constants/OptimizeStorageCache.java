package com.renratro.android.mediabackup.vault.constants;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The photos of each optimize-storage category (tag), as last fetched from the cloud, for this run of the app. */
public final class OptimizeStorageCache
{
    private static final OptimizeStorageCache instance = new OptimizeStorageCache();
    private final Map<String, OptimizedImagesData> categories = new ConcurrentHashMap<>();

    public static OptimizeStorageCache getInstance()
    {
        return instance;
    }

    public OptimizedImagesData getOptimizedImagesData(String tag)
    {
        return categories.get(tag);
    }

    public void put(String tag, List<MediaFile> images)
    {
        categories.put(tag, new OptimizedImagesData(images));
    }

    /** A category screen showed freshly loaded images; nothing in the app keeps when. */
    public void onImagesLoaded()
    {
    }

    public static final class OptimizedImagesData
    {
        private final List<MediaFile> images;

        OptimizedImagesData(List<MediaFile> images)
        {
            this.images = new ArrayList<>(images);
        }

        public List<MediaFile> getImages()
        {
            return images;
        }
    }
}
