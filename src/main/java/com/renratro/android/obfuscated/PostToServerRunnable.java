package com.renratro.android.obfuscated;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.ion.Ion;

public class PostToServerRunnable implements Runnable {
    public final ImageLoadRequest request;
    public final Ion loader;

    public PostToServerRunnable(ImageLoadRequest request, Ion loader) {
        this.request = request;
        this.loader = loader;
    }

    @Override
    public void run() {
        // Passes Ion.mainHandler and a CancelLoadRunnable to AsyncServer.a. That runnable
        // removes this request's pending-load entry.
        AsyncServer.a(Ion.mainHandler, new CancelLoadRunnable(PostToServerRunnable.this));
    }
}
