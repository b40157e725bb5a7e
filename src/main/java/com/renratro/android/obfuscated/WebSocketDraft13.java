package com.renratro.android.obfuscated;

import com.mixpanel.android.java_websocket.drafts.Draft;
import com.mixpanel.android.java_websocket.drafts.Draft_10;
import com.mixpanel.android.java_websocket.exceptions.InvalidHandshakeException;

public class WebSocketDraft13 extends Draft_10 {

    @Override
    public Draft a() {
        // Returns a new WebSocketDraft13 so copies keep the version-13 check instead of the
        // parent's behaviour.
        return new WebSocketDraft13();
    }

    @Override
    public HandshakeState a(final HandshakeRequest request) throws InvalidHandshakeException {
        int v = com.renratro.android.obfuscated.WebSocketDraft13.b (request);
        // Only a value of 13 matches; any other value rejects the handshake.
        if (v == 13) {
            return HandshakeState.MATCHED;
        }
        return HandshakeState.NOT_MATCHED;
    }

    @Override
    public HandshakeResponse a(final HandshakeResponse response) {
        super.a(response);
        // Added after the parent has filled in its headers.
        response.put("Sec-WebSocket-Version", "13");
        return response;
    }

}
