package com.renratro.android.obfuscated;

import com.koushikdutta.ion.Ion;

/**
 * {@link BaseRequest} with an additional {@link FlaggedRequest#enabled} flag.
 */
public class FlaggedRequest extends BaseRequest {
    public final boolean enabled;

    /**
     * The flag is fixed at construction; the other arguments pass straight to BaseRequest.
     */
    public FlaggedRequest(Ion imageLoader, String url, boolean initResize, boolean enabled) {
        super(imageLoader, url, initResize);
        this.enabled = enabled;
    }

}
