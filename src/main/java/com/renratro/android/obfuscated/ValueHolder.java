/*
 * Holds one value set at construction, in a final field.
 */
package com.renratro.android.obfuscated;

public class ValueHolder<T> {
    public final T value;

    public ValueHolder(T value) {
        this.value = value;
    }
}
