/*
 * Hosts one optimize category in a single fragment. onCreate passes the tag and the notification
 * flag to the fragment as arguments and sets the capitalised tag as the title. The fragment then
 * calls onAdapterReady, and after that each data load puts the photo count in the action bar
 * subtitle. Back presses go to the fragment first.
 */
package com.renratro.android.obfuscated

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renratro.android.mediabackup.vault.R

/**
 * Shows one optimize-storage category (extra OptimizationImageTag, e.g. "blurry") in an
 * OptimizeCategoryFragment. Opened from the Optimize screen, or from a notification
 * (IsLaunchedFromPushNotification), in which case the photos are fetched from the cloud.
 */
class OptimizeCategoryActivity : AppCompatActivity(), OptimizeCategoryHost.OnSelectionChangeListener, ZoomModeChangeListener {
    /**
     * Set in onCreate and null until then, so the later calls use safe access.
     */
    private var fragment: OptimizeCategoryFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_optimize_category)
        // For example, "blurry" becomes the title "Blurry".
        val tag = intent.getStringExtra(EXTRA_TAG) ?: ""
        title = tag.replaceFirstChar { it.uppercase() }
        // A recreated activity gets its fragment back from the fragment manager. Reusing it avoids
        // adding a second one, and the listener is set again on this new activity.
        val existing = supportFragmentManager.findFragmentById(R.id.optimize_category_container) as? OptimizeCategoryFragment
        val shown = existing ?: OptimizeCategoryFragment().also {
            it.arguments = Bundle().apply {
                putString(EXTRA_TAG, tag)
                putBoolean(EXTRA_FROM_NOTIFICATION, intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false))
            }
        }
        shown.setListener(this)
        fragment = shown
        if (existing == null) {
            // commitNow adds it at once rather than on a later pass.
            supportFragmentManager.beginTransaction().add(R.id.optimize_category_container, shown).commitNow()
        }
    }

    /** The subtitle counts the category's photos. */
    override fun onAdapterReady() {
        fragment?.getAdapter()?.addListener(object : GalleryAdapterListener {
            override fun onHeaderRefresh() {}
            override fun onDataLoaded(count: Int) {
                supportActionBar?.subtitle = resources.getQuantityString(R.plurals.optimize_category_count, count, count)
            }
            override fun onSelectionChanged(selectionMode: Boolean) {}
            override fun onItemChanged(fromPosition: Int, position: Int) {}
        })
    }

    override fun onBackPressed() {
        // Only a true from the fragment consumes the press; false, or no fragment, falls through
        // to the default.
        if (fragment?.handleBackPress() != true) {
            super.onBackPressed()
        }
    }

    companion object {
        const val EXTRA_TAG = "com.renratro.android.mediabackup.vault.fragment.extra.OptimizationImageTag"
        const val EXTRA_FROM_NOTIFICATION = "com.renratro.android.mediabackup.vault.fragment.extra.IsLaunchedFromPushNotification"
    }
}
