/*
 * Removes the pending-load entry keyed by the wrapped request's base key from that request's Ion
 * loader when run.
 */
package com.renratro.android.obfuscated;

public class CancelLoadRunnable implements Runnable {
    public final PostToServerRunnable outer;

    public CancelLoadRunnable(PostToServerRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.loader.pendingLoads.remove(this.outer.request.baseKey);
    }
}
