package com.renratro.android.obfuscated;

/**
 * An HTTP request to one URI; subclasses name the method.
 */
public abstract class BaseHttpRequest {
    public final String uri;

    public BaseHttpRequest(String uri) {
        this.uri = uri;
    }

    public abstract String getMethod();
}
