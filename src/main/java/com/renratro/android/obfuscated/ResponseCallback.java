/*
 * Declares a callback for a received response, which may throw IOException, and for a failure
 * carrying the IOException.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public interface ResponseCallback {
    void onResponse(cq1 call, yq1 response) throws IOException;

    void onFailure(cq1 call, IOException e);
}
