package com.renratro.android.obfuscated;

/**
 * The value a {@link PayloadWrapper} holds.
 */
public interface PayloadValue {
}
