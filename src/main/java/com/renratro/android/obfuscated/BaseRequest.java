package com.renratro.android.obfuscated;

import com.koushikdutta.ion.Ion;

/**
 * A request made through an {@link Ion} for one url.
 */
public class BaseRequest {
    public final Ion imageLoader;
    public final String url;
    public final boolean initResize;

    public BaseRequest(Ion imageLoader, String url, boolean initResize) {
        this.imageLoader = imageLoader;
        this.url = url;
        this.initResize = initResize;
    }
}
