package com.renratro.android.obfuscated;

public class GetRequest extends BaseHttpRequest {
    public GetRequest(String anURI) {
        super(anURI);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
