package com.renratro.android.mediabackup.vault.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;


/**
 * Brings the user's albums in step with the server's.
 * Started once setup is complete (AppHelper.startBackgroundServices); each start runs one pass and the
 * service stops itself when no start is left. What a pass fetches comes with the issue that owns it.
 */
public class AlbumSyncService extends Service
{
    public static void start(Context context)
    {
        context.startService(new Intent(context, AlbumSyncService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
