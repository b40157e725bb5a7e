/*
 * Four named scale choices, with no fields or behaviour of their own.
 */
package com.renratro.android.obfuscated;

public enum ScaleMode {
    FitXY,
    CenterCrop,
    FitCenter,
    CenterInside
}
