/*
 * Single-method callback that receives one message string per call.
 */
package com.renratro.android.obfuscated;

public interface MessageCallback {
    void onMessage(String msg);
}
