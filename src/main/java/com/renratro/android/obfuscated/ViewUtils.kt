package com.renratro.android.obfuscated

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

object ViewUtils {

    /**
     * Shared scratch buffer reused by every call, so calls must not overlap.
     */
    private val screenLocation = IntArray(2)

    /**
     * Returns the view's Y position on screen without its translationY, or 0 for a null view.
     */
    @JvmStatic
    @Suppress("unused")
    fun getScreenY(view: View?): Float {
        return view?.run {
            view.getLocationOnScreen(screenLocation)
            // Example: an on-screen top of 300 with translationY 20 gives 280.
            screenLocation[1] - translationY
        } ?: 0f
    }

    /**
     * Returns the view's screen bounds clipped to the window's visible frame. If they do not
     * overlap, Rect.intersect leaves the full bounds.
     */
    @JvmStatic
    @SuppressLint("CheckResult")
    @Suppress("MagicNumber")
    fun getVisibleRect(view: View): Rect {
        view.getLocationOnScreen(screenLocation)

        val viewRect = Rect(
            screenLocation[0],
            screenLocation[1],
            screenLocation[0] + view.width,
            screenLocation[1] + view.height
        )

        val screenRect = Rect()
        view.getWindowVisibleDisplayFrame(screenRect)

        viewRect.intersect(screenRect)
        return viewRect
    }

    @Suppress("unused")
    fun View.eachChild(recursive: Boolean = true, block: (View) -> Unit) {
        if (this is ViewGroup) {
            for (i in 0 until childCount) {
                getChildAt(i).also { child ->
                    block(child)
                    if (recursive) child.eachChild(block = block)
                }
            }
        }
    }

}
