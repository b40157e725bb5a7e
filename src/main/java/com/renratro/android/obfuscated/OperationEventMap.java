/*
 * Registers accessor classes for the clarity, sharpness and adjust operations in the event
 * library's shared class-to-accessor map when this class is first initialized.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.events.$EventAccessorMap;
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;

public final class OperationEventMap {
    /**
     * This field refers to the same map object as the library field, so puts here are visible
     * through it. A put replaces any earlier accessor for that operation class.
     */
    public static final HashMap<Class<?>, Class<?>> accessors = $EventAccessorMap.a;
    static {
        accessors.size();

        accessors.put(RoxClarityOperation.class, ClarityOperationAccessor.class);
        accessors.put(RoxSharpnessOperation.class, SharpnessOperationAccessor.class);
        accessors.put(RoxAdjustOperation.class, AdjustOperationAccessor.class);
    }
}
