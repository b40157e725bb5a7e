/*
 * Drives one bitmap request through Ion: computeKeys derives baseKey and cacheKey from the
 * builder, then load serves a disk-cache hit, or else lets a registered bitmap loader or a direct
 * file read claim the URI, falling back to a download or file write through the builder. The
 * loader's pendingLoads map is the shared state that suppresses duplicate work for the same
 * baseKey and holds the caching transform. computeKeys must run before load or toFuture, since
 * both read the keys it sets.
 */
package com.renratro.android.obfuscated;

import android.os.Handler;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ResponseServedFrom;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class ImageLoadRequest implements ImageRequestBuilder.UserCriteria {
    public BitmapInfo result;
    public ImageRequestBuilder builder;
    public int width;
    public int height;
    public boolean centerCrop;
    public boolean isFileUri;
    public ArrayList<BitmapCallback> callbacks;
    public boolean storeInCache;
    public ArrayList<RequestHeader> headers;
    public String baseKey;
    public String cacheKey;

    /**
     * Cheap exit first: with five or fewer pending keys the answer is false without scanning.
     * Otherwise only LoaderLoadTask entries count; e.g. eight pending keys of which six are loader
     * tasks return true on the sixth, while eight download tasks return false.
     */
    public static boolean hasTooManyPending(Ion loader) {
        if (loader.pendingLoads.keySet().size() <= 5)
            return false;

        int count = 0;
        for (String key: loader.pendingLoads.keySet()) {
            Object req = loader.pendingLoads.get(key);
            if (req instanceof LoaderLoadTask) {
                count++;
                if (count > 5)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true once the URI is claimed locally: either an unsupported file is handed straight
     * to a FileLoadTask, or the first bitmap loader that returns a non-null future gets its result
     * routed into a LoaderLoadTask.
     */
    public final boolean tryLoad(String urr) {
        Ion loader = builder.imageLoader;

        if (isFileUri) {
            // A file request whose URI is null or not a file: URI, or whose file does not exist,
            // is left unclaimed.
            if (urr == null || !urr.startsWith("file:/"))
                return false;

            File file = new File(URI.create(urr));
            if (!file.exists())
                return false;

            MediaFileInfo.Details exifInfo = MediaFileInfo.read(file.getAbsolutePath());
            // When the file's media details are missing or of an unsupported type, the raw file is
            // passed on as if served from cache instead of being offered to the bitmap loaders.
            if (exifInfo == null || !MediaFileInfo.isSupported(exifInfo.type)) {
                FileLoadTask request = new FileLoadTask(loader, baseKey, centerCrop, null);
                request.onCompleted(null, new LoadResponse<File>(null, ResponseServedFrom.LOADED_FROM_CACHE, null, null, file));
                return true;
            }
        }

        // A request that will not be stored in cache is marked as having a refine pass on its
        // loader task.
        boolean hasRefinePass = !storeInCache;
        for (BitmapLoader loaderFactory : loader.getLoaderRegistry().getLoaders()) {
            LoadFuture<BitmapInfo> loadCommand = loaderFactory.loadBitmap(builder.contextHolder.get(), loader, baseKey, urr, width, height, centerCrop);
            if (loadCommand == null)
                continue;
            BitmapLoadTask request = new LoaderLoadTask(loader, baseKey, hasRefinePass);
            loadCommand.setCallback(new LoadCallback<BitmapInfo>() {
                @Override
                public void onCompleted(Exception e, BitmapInfo result) {
                    request.onLoaded(e, result);
                }
            });
            return true;
        }

        return false;
    }

    public void computeKeys() {
        baseKey = CacheKeys.computeBaseKey(builder, width, height, centerCrop, isFileUri);
        cacheKey = CacheKeys.computeCacheKey(baseKey, headers);
    }

    public void load() {
        Ion loader = builder.imageLoader;
        DiskCache cacher = loader.storage.getDiskCache();

        // File URIs skip the disk cache even when the key is present, and noCache forces a fresh
        // load.
        if (!builder.noCache && cacher.contains(cacheKey) && !isFileUri) {
            BitmapLoadTask.loadFromCache(loader, cacheKey, callbacks);
            return;
        }

        // An existing pending entry for baseKey means the same bitmap is already loading, so only
        // the caching step below is added.
        if (loader.pendingLoads.get(baseKey) == null) {
            if (!tryLoad(builder.uri)) {
                // Fallback path: no loader claimed the URI, so the builder's handler is cleared
                // and this request is set as its bitmap request before it performs the transfer.
                builder.setHandler((Handler)null);
                builder.bitmapRequest = this;

                if (!isFileUri) {
                    builder.load(new ResponseParser(), new PostToServerRunnable(this, loader)).future()
                            .setCallback(new DownloadLoadTask(loader, baseKey, !storeInCache, width, height, centerCrop));
                } else {
                    // For file URIs the builder writes into a temp file from the disk cache, and
                    // that cache is handed to the FileLoadTask receiving the result.
                    File destination = cacher.createTempFile();
                    builder.write(destination).future().setCallback(new FileLoadTask(loader, baseKey, centerCrop, cacher));
                }
            }
        }

        scheduleCaching(loader);
    }

    public BitmapFuture toFuture() {
        BitmapFuture future = new BitmapFuture(builder.imageLoader, baseKey, this);
        scheduleCaching(builder.imageLoader);
        return future;
    }

    public final void scheduleCaching(Ion loader) {
        if (!storeInCache)
            return;

        // An entry already stored under cacheKey suppresses a second TransformLoadTask; the new
        // task is registered under baseKey.
        if (loader.pendingLoads.get(cacheKey) == null)
            loader.pendingLoads.add(baseKey, new TransformLoadTask(loader, cacheKey, baseKey, headers, callbacks));
    }

    /**
     * Lets the HTTP path proceed only when no local loader accepted the request's URI.
     */
    @Override
    public boolean shouldRequest(HttpRequest clientError) {
        return !tryLoad(clientError.getUri().toString());
    }
}
