/*
 * Sits between sync broadcasts and a MediaGridAdapter: onReceive either queues an intent or
 * delivers it, and deliver turns it into a reload or into a list of parcelables for onItemsRemoved
 * or onItemsChanged. The waiting list and the loaded flag are shared state. The owner must call
 * onAdapterLoaded to flush the queue and release to detach the adapter, after which every
 * broadcast is dropped.
 */
package com.renratro.android.mediabackup.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.renratro.android.obfuscated.MediaGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the sync broadcasts (a file scanned, updated or deleted; a scan done) to a media grid.
 * Broadcasts that arrive while the grid is still loading wait until it has loaded.
 */
public class AdapterBroadcastReceiver<T extends Parcelable> extends BroadcastReceiver
{
    /**
     * EXTRA_LIST is a boolean flag that says whether EXTRA_ITEM holds an ArrayList or a single
     * parcelable.
     */
    private static final String EXTRA_LIST = "com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList";
    private static final String EXTRA_ITEM = "com.renratro.android.home.intent.sync.extra.ParcelableSyncItem";

    private MediaGridAdapter<T, ?> adapter;
    private final List<Intent> waiting = new ArrayList<>();
    private boolean loaded;

    public AdapterBroadcastReceiver(MediaGridAdapter<T, ?> adapter)
    {
        this.adapter = adapter;
    }

    public void release()
    {
        adapter = null;
        waiting.clear();
    }

    public void onAdapterLoaded()
    {
        loaded = true;
        // The queue is copied and cleared first, so the loop delivers a stable snapshot of the
        // queued intents in arrival order.
        List<Intent> intents = new ArrayList<>(waiting);
        waiting.clear();
        for(Intent intent : intents)
        {
            deliver(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(adapter == null)
        {
            return;
        }
        // Intents wait in the queue until onAdapterLoaded has been called, and also whenever the
        // adapter reports that it is loading.
        if(!loaded || adapter.isLoading())
        {
            waiting.add(intent);
            return;
        }
        deliver(intent);
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent)
    {
        if(adapter == null)
        {
            return;
        }
        String action = String.valueOf(intent.getAction());
        // A scan-done broadcast carries no items and means a full reload; matching on the suffix
        // accepts any action prefix.
        if(action.endsWith(".ScanDone"))
        {
            adapter.reload();
            return;
        }
        List<T> files = new ArrayList<>();
        if(intent.getBooleanExtra(EXTRA_LIST, false))
        {
            ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(EXTRA_ITEM);
            if(list != null)
            {
                for(Parcelable item : list)
                {
                    files.add((T) item);
                }
            }
        }
        else if(intent.getParcelableExtra(EXTRA_ITEM) != null)
        {
            files.add((T) intent.getParcelableExtra(EXTRA_ITEM));
        }
        // A broadcast with neither form of item, or with an empty list, is ignored.
        if(files.isEmpty())
        {
            return;
        }
        // Only a deleted action removes items; every other action that carries items, such as
        // scanned or updated, goes through onItemsChanged.
        if(action.endsWith(".SyncItemDeleted"))
        {
            adapter.onItemsRemoved(files);
        }
        else
        {
            adapter.onItemsChanged(files);
        }
    }
}
