package com.renratro.android.mediabackup.vault.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renratro.android.obfuscated.ExploreCache;
import com.renratro.android.obfuscated.ServiceLocator;

/**
 * Fetches the Explore tags and device folders ahead of the Explore tab.
 * Started once setup is complete (AppHelper.startBackgroundServices); each start runs one refresh of
 * the Explore cache on a worker thread, and the service stops itself when no start is left.
 */
public class PreFetchExploreDataService extends Service
{
    public static void start()
    {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        context.startService(new Intent(context, PreFetchExploreDataService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        new Thread(() -> {
            ExploreCache.refresh(getApplicationContext());
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
