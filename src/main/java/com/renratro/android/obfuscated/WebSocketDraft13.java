/*
 * Limits the Draft_10 WebSocket handshake to protocol version 13. As server it accepts only
 * requests announcing version 13, and as client it adds that version header after the parent's
 * processing.
 */
package com.renratro.android.obfuscated;

import com.mixpanel.android.java_websocket.drafts.Draft;
import com.mixpanel.android.java_websocket.drafts.Draft_10;
import com.mixpanel.android.java_websocket.exceptions.InvalidHandshakeException;
import com.mixpanel.android.java_websocket.handshake.ClientHandshake;
import com.mixpanel.android.java_websocket.handshake.ClientHandshakeBuilder;

public class WebSocketDraft13 extends Draft_10 {

    /**
     * Each copy is a fresh instance of this subclass, so the version-13 behaviour carries over.
     */
    @Override
    public Draft copyInstance() {
        return new WebSocketDraft13();
    }

    @Override
    public HandshakeState acceptHandshakeAsServer(final ClientHandshake request) throws InvalidHandshakeException {
        int version = readVersion(request);
        if (version == 13) {
            return HandshakeState.MATCHED;
        }
        return HandshakeState.NOT_MATCHED;
    }

    @Override
    public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(final ClientHandshakeBuilder response) {
        super.postProcessHandshakeRequestAsClient(response);
        // Set after the parent call so that this value replaces any version header the parent
        // wrote.
        response.put("Sec-WebSocket-Version", "13");
        return response;
    }

}
