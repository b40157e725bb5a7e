package com.renratro.android.obfuscated;

/**
 * A request made through an {@link ImageLoader2} for one url.
 */
public class BaseRequest {
    public final ImageLoader2 imageLoader;
    public final String url;
    public final boolean initResize;

    public BaseRequest(ImageLoader2 imageLoader, String url, boolean initResize) {
        this.imageLoader = imageLoader;
        this.url = url;
        this.initResize = initResize;
    }
}
