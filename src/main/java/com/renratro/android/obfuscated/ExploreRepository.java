package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renratro.android.mediabackup.vault.model.ExploreItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process-wide Explore data: the latest snapshot of the server tags and the device root (whose
 * groups are the device folders). ExploreCache fills it; observers and listeners are told on the
 * main thread.
 */
public class ExploreRepository extends Observable
{
    public static final String ROOT_TAG = "DeviceFolders";

    private static final ExploreRepository INSTANCE = new ExploreRepository();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private volatile ExploreSnapshot snapshot = new ExploreSnapshot();
    private volatile boolean loaded;
    private volatile boolean fetching;
    private ExploreListener snapshotListener;
    private ExploreListener loadListener;

    public interface ExploreListener
    {
        /** reportEmpty: the data changed in a way whose empty state should be reported. */
        void onUpdate(boolean reportEmpty);
    }

    public static class ExploreSnapshot
    {
        public List<ExploreItem> serverTags = new ArrayList<>();
        public ExploreItem deviceRoot = newRoot();

        static ExploreItem newRoot()
        {
            ExploreItem root = new ExploreItem(ROOT_TAG, ROOT_TAG);
            root.groups = new ArrayList<>();
            return root;
        }
    }

    public static ExploreRepository getInstance()
    {
        return INSTANCE;
    }

    public void init(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public boolean isFetching()
    {
        return fetching;
    }

    void setFetching(boolean fetching)
    {
        this.fetching = fetching;
    }

    public ExecutorService getExecutor()
    {
        return executor;
    }

    public String getRootTag()
    {
        return ROOT_TAG;
    }

    public ExploreSnapshot getSnapshot()
    {
        return snapshot;
    }

    public void setSnapshotListener(ExploreListener listener)
    {
        snapshotListener = listener;
    }

    public void setLoadListener(ExploreListener listener)
    {
        loadListener = listener;
    }

    /** The cached snapshot, read on a worker thread before it is rendered. */
    void setCachedSnapshot(ExploreSnapshot cached)
    {
        snapshot = cached;
        loaded = true;
    }

    /** A fresh snapshot from a refresh: observers re-render, then the snapshot listener is told. */
    void publish(ExploreSnapshot fresh)
    {
        mainHandler.post(() -> {
            snapshot = fresh;
            loaded = true;
            setChanged();
            notifyObservers();
            if (snapshotListener != null)
                snapshotListener.onUpdate(false);
        });
    }

    /** A refresh could not reach the server: the load listener reports what is (not) shown. */
    void publishFailure()
    {
        mainHandler.post(() -> {
            if (loadListener != null)
                loadListener.onUpdate(true);
        });
    }

    /** Drops the data and the stored cache; the next refresh starts from nothing. */
    public void reset()
    {
        snapshot = new ExploreSnapshot();
        loaded = false;
        if (context != null)
            ExploreCache.clear(context);
    }
}
