package com.renratro.android.mediabackup.vault.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.obfuscated.GalleryAdapter;
import com.renratro.android.obfuscated.NetworkUtils;
import com.renratro.android.obfuscated.ServiceLocator;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches the photos of each optimize-storage category ahead of the category screen.
 * Started once setup is complete (AppHelper.startBackgroundServices); each start fetches, on a worker
 * thread and only when online, every category into OptimizeStorageCache under its tag, and the service
 * stops itself when no start is left.
 */
public class PreFetchOptimizeDataService extends Service
{
    private static final Logger logger = LoggerFactory.getLogger(PreFetchOptimizeDataService.class);
    private static final UIView[] CATEGORIES = {UIView.BlurryImages, UIView.SimilarImages, UIView.IdenticalImages};

    public static void start()
    {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        context.startService(new Intent(context, PreFetchOptimizeDataService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Context context = getApplicationContext();
        new Thread(() -> {
            if (NetworkUtils.isNetworkAvailable(context))
            {
                for (UIView category : CATEGORIES)
                {
                    String tag = category.toString();
                    try
                    {
                        OptimizeStorageCache.getInstance().put(tag, GalleryAdapter.fetchImages(context, tag));
                    }
                    catch (IOException | JSONException e)
                    {
                        logger.warn("Optimize images for %s not prefetched: %s", tag, e);
                    }
                }
            }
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
