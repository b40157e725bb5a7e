package com.renratro.android.obfuscated;

import com.koushikdutta.async.AsyncServer;

public class PostToServerRunnable implements Runnable {
    public final ImageLoadRequest request;
    public final ImageLoader2 loader;

    public PostToServerRunnable(ImageLoadRequest request, ImageLoader2 loader) {
        this.request = request;
        this.loader = loader;
    }

    @Override
    public void run() {
        // Passes ImageLoader2.mainHandler and a CancelLoadRunnable to AsyncServer.a. That runnable
        // removes this request's pending-load entry.
        AsyncServer.a(ImageLoader2.mainHandler, new CancelLoadRunnable(PostToServerRunnable.this));
    }
}
