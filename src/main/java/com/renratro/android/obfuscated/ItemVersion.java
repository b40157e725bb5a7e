/*
 * Exposes a three-part version number as major, minor and patch integers.
 */
package com.renratro.android.obfuscated;

public interface ItemVersion {
    int getMajor();

    int getMinor();

    int getPatch();
}
