/*
 * HTTP request type whose method string is always GET; the URI passes unchanged to
 * BaseHttpRequest.
 */
package com.renratro.android.obfuscated;

public class GetRequest extends BaseHttpRequest {
    public GetRequest(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
