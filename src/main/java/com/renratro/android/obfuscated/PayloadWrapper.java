/*
 * ValueHolder fixed to PayloadValue; the constructor passes the value straight to ValueHolder.
 */
package com.renratro.android.obfuscated;

public class PayloadWrapper extends ValueHolder<PayloadValue> {
    public PayloadWrapper(PayloadValue value) {
        super(value);
    }
}
