package com.renratro.android.obfuscated;

/** The screen that hosts an optimize-storage category. */
public interface OptimizeCategoryHost
{
    interface OnSelectionChangeListener
    {
        /** The category's adapter exists, so its selection can be followed. */
        void onAdapterReady();
    }
}
