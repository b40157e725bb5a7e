package com.renratro.android.obfuscated;

/**
 * One end of an {@link IntervalNode} range.
 */
public class Endpoint {
    public int position;

    public Endpoint(int position) {
        this.position = position;
    }
}
