/*
 * Shows a photo grid for one optimization tag, with a floating date header and a no-network
 * message. onCreateView reads the arguments and builds the GalleryAdapter on the RecyclerView. A
 * push launch then loads over the network; any other launch fills the grid from
 * OptimizeStorageCache and finishes the activity if nothing is cached. The adapter calls back
 * through GalleryAdapterListener, and onDataLoaded swaps the message for the grid. ScrollListener
 * records firstVisiblePosition, which the header rebinds share, while onPause, onResume and
 * onDestroyView cancel, retry or release the adapter's loading.
 */
package com.renratro.android.obfuscated

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renratro.android.home.sync.file.MediaType
import com.renratro.android.mediabackup.vault.R
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache
import com.renratro.android.mediabackup.vault.customfonts.CustomFontButton
import com.renratro.android.mediabackup.vault.customfonts.CustomFontTextView
import com.renratro.android.mediabackup.vault.sprint.R as SprintR

/**
 * Shows a photo gallery for one optimization tag. When launched from a push notification, images
 * are loaded over the network. Otherwise they are read from OptimizeStorageCache under
 * optimizationTag.
 */
class OptimizeCategoryFragment : BaseFragment(), GalleryAdapterListener {
    /**
     * Created in onCreateView. Several methods dereference it with !!, so they must not run before
     * the view exists.
     */
    private var galleryAdapter: GalleryAdapter? = null
    private var messageLayout: ScrollView? = null
    private var galleryView: RecyclerView? = null
    /**
     * Nothing in this class sets it to false, so onCreateView registers the adapter's receivers
     * and onDestroyView unregisters them.
     */
    private var shouldRegisterReceivers: Boolean = true
    /**
     * Works once: onDataLoaded enters selection mode a single time, then clears this flag.
     */
    private var openMediaSelection: Boolean = false
    /**
     * If the tag argument is missing, toString on the null result stores the text "null" as the
     * tag.
     */
    private var optimizationTag: String = ""
    private var selectionChangeListener: OptimizeCategoryHost.OnSelectionChangeListener? = null
    private var dateHeader: DateHeader? = null
    private var headerViewHolder: DateHeader.HeaderViewHolder? = null
    /**
     * Adapter position of the first visible row, set by ScrollListener. It stays -1 until the
     * first scroll, and header binds skip while it is -1.
     */
    private var firstVisiblePosition = -1
    /**
     * True while the no-network message is up. It gates the cancel in onPause and the retry in
     * onResume, and onDataLoaded resets it.
     */
    private var isNoNetworkShown: Boolean = false
    /**
     * The argument defaults to true when absent, so a bundle without it takes the network path.
     */
    private var isLaunchedFromPushNotification: Boolean = false

    /**
     * Reads galleryView and optimizationTag as they are at the call, so onCreateView sets both
     * before calling this. The grid is limited to photos.
     */
    fun createAdapter(): GalleryAdapter {
        val mediaType = arrayListOf(MediaType.Photo)
        return GalleryAdapter(
            requireActivity(),
            galleryView,
            mediaType,
            isLaunchedFromPushNotification,
            optimizationTag
        )
    }

    fun getSelectableAdapter(): SelectableMediaAdapter? = galleryAdapter

    fun getAdapter(): GalleryAdapter? = galleryAdapter

    /**
     * Consumes the back press only to leave selection mode; it returns false otherwise so the host
     * handles it.
     */
    fun handleBackPress(): Boolean {
        val adapter = galleryAdapter
        if (adapter != null && adapter.isSelectionMode()) {
            galleryAdapter?.exitSelectionMode()
            return true
        }
        return false
    }

    /**
     * Binds only after a scroll has recorded a position and while the adapter holds items.
     */
    private fun updateHeader() {
        if (firstVisiblePosition != -1 && galleryAdapter!!.itemCount > 0) {
            dateHeader?.bind(headerViewHolder, firstVisiblePosition, galleryAdapter)
        }
    }

    /**
     * Does nothing once the fragment is detached. It hides the header, spinner and grid, and shows
     * the message with a button that opens Wi-Fi settings. Setting isNoNetworkShown lets onResume
     * retry the load.
     */
    private fun showNoNetworkState() {
        activity ?: return
        headerViewHolder?.itemView?.visibility = View.GONE
        messageLayout?.visibility = View.VISIBLE
        if (view?.findViewById<ProgressBar>(R.id.sync_loading_items_progress_bar) != null) {
            view?.findViewById<ProgressBar>(R.id.sync_loading_items_progress_bar)?.visibility = View.GONE
        }
        galleryView?.visibility = View.GONE
        showMessage(
            SprintR.drawable.ic_empty_state_no_wifi,
            R.string.no_network_header,
            R.string.images_network_unavailable_message,
            R.string.blurry,
            R.string.launch_settings_button
        )
        val button = messageLayout?.findViewById<CustomFontButton>(R.id.message_button)
        button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
        })
        isNoNetworkShown = true
    }

    /**
     * Refreshes a non-empty adapter, then re-reads the message image's top margin from resources
     * so it follows the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val adapter = galleryAdapter
        if (adapter != null) {
            if (adapter.itemCount > 0) {
                adapter.refresh()
            }
        }
        val layout = messageLayout
        if (layout != null) {
            if (layout.findViewById<ImageView>(R.id.message_image) != null) {
                // Applies the margin only when the params are RelativeLayout params; the safe cast
                // leaves any other type untouched.
                val layoutParams = (view?.findViewById<View>(R.id.message_image) as ImageView).layoutParams as? RelativeLayout.LayoutParams
                if (layoutParams != null) {
                    layoutParams.setMargins(
                        0,
                        resources.getDimension(SprintR.dimen.no_blurry_images_image_marginTop).toInt(),
                        0,
                        0
                    )
                    (view?.findViewById<View>(R.id.message_image) as ImageView).layoutParams = layoutParams
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        // The !! calls require an arguments bundle and throw without one.
        openMediaSelection = arguments!!.getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.OpenMediaSelection", false)
        optimizationTag = arguments?.getString("com.renratro.android.mediabackup.vault.fragment.extra.OptimizationImageTag").toString()
        isLaunchedFromPushNotification = arguments!!.getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.IsLaunchedFromPushNotification", true)
        val enableMediaSelection = arguments!!.getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true)
        GalleryEventTracker(activity, true, UIEventScreen.Gallery)
        val view = inflater.inflate(SprintR.layout.fragment_optimize_category, viewGroup, false)
        messageLayout = view.findViewById<View>(R.id.message_layout) as ScrollView
        galleryView = view.findViewById<View>(R.id.gallery_view) as RecyclerView
        galleryAdapter = createAdapter()
        // The header title starts empty; ScrollListener sets it from the adapter once scrolling
        // begins.
        dateHeader = galleryAdapter!!.createDateHeader("")
        headerViewHolder = DateHeader.HeaderViewHolder(view.findViewById(R.id.floating_header))
        galleryAdapter?.addListener(this)
        galleryAdapter?.setSelectable(enableMediaSelection)
        // The header-enabled flag comes from the RestrictMultiSelect key and defaults to true.
        galleryAdapter?.setHeaderEnabled(arguments?.getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", true)!!)
        if (shouldRegisterReceivers) {
            galleryAdapter?.registerReceivers()
        }
        galleryView?.adapter = galleryAdapter
        galleryView?.addOnScrollListener(ScrollListener())
        // Zoom changes go to the host activity only when it implements ZoomModeChangeListener.
        if (activity is ZoomModeChangeListener) {
            galleryAdapter?.addZoomListener(activity as ZoomModeChangeListener)
        }
        // Reaches the host only if setListener was called before the view was created.
        selectionChangeListener?.onAdapterReady()
        // A push launch either loads now or shows the no-network message. Otherwise the cache must
        // hold an image list for the tag, or the host activity finishes.
        if (isLaunchedFromPushNotification) {
            if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                // The message's views are found through the fragment's view, which is set only after this returns.
                view.post { showNoNetworkState() }
            } else {
                galleryAdapter?.loadData()
            }
        } else {
            val loadedData = OptimizeStorageCache.getInstance().getOptimizedImagesData(optimizationTag)
            if (loadedData != null && loadedData.getImages() != null) {
                galleryAdapter?.setImages(loadedData.getImages())
            } else {
                requireActivity().finish()
            }
        }
        return view
    }

    /**
     * Stops any pending load and the receivers registered in onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val adapter = galleryAdapter
        if (adapter != null) {
            adapter.cancelLoad()
            adapter.unregisterReceivers()
        }
    }

    override fun onPause() {
        super.onPause()
        // The cancel applies only to a push launch showing the no-network message.
        if (isLaunchedFromPushNotification && isNoNetworkShown) {
            galleryAdapter?.cancelLoad()
        }
    }

    override fun onResume() {
        super.onResume()
        // If the network returned while the fragment was paused, for example after the Wi-Fi
        // settings button, this reloads. onDataLoaded then clears the message.
        if (isLaunchedFromPushNotification && isNoNetworkShown) {
            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                galleryAdapter?.loadData()
            }
        }
    }

    override fun onHeaderRefresh() {
        updateHeader()
    }

    /**
     * Returns on an empty adapter. It rebinds the floating header when the changed item's header
     * row is the first visible row, then redraws that header row. E.g. item 12 under header 8,
     * with firstVisiblePosition 8, rebinds and notifies 8.
     */
    fun refreshItem(position: Int) {
        if (galleryAdapter!!.itemCount == 0) {
            return
        }
        if (firstVisiblePosition == galleryAdapter!!.findHeaderPosition(position)) {
            dateHeader?.bind(headerViewHolder, firstVisiblePosition, galleryAdapter)
        }
        galleryAdapter!!.notifyItemChanged(galleryAdapter!!.findHeaderPosition(position))
    }

    /**
     * Fills the message views with the icon tinted dark gray through SRC_ATOP, the title, the
     * details formatted with detailsArgRes's string as argument, and the button text. It looks the
     * views up through the fragment's view, so it needs onCreateView to have returned.
     */
    private fun showMessage(drawableRes: Int, titleRes: Int, detailsRes: Int, detailsArgRes: Int, buttonTextRes: Int) {
        val drawable = ContextCompat.getDrawable(requireContext(), drawableRes)
        drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextCompat.getColor(requireContext(), SprintR.color.dark_gray_color),
            BlendModeCompat.SRC_ATOP
        )
        val imageView = view?.findViewById<View>(R.id.message_image) as ImageView
        imageView.setImageDrawable(drawable)
        val titleView = view?.findViewById<CustomFontTextView>(R.id.message_text) as TextView
        titleView.setText(titleRes)
        val detailsView = view?.findViewById<CustomFontTextView>(R.id.message_details_text) as TextView
        detailsView.text = getString(detailsRes, getString(detailsArgRes))
        (view?.findViewById<CustomFontButton>(R.id.message_button) as Button).setText(buttonTextRes)
    }

    /**
     * Returns if detached. It otherwise tells the cache, hides the spinner and message, and shows
     * the grid. With a positive count it gives the adapter the cached data for the tag and rebinds
     * the header once a position is known. It also opens selection mode if the arguments asked.
     * isNoNetworkShown is cleared even when the count is zero.
     */
    override fun onDataLoaded(count: Int) {
        activity ?: return
        OptimizeStorageCache.getInstance().onImagesLoaded()
        if (view?.findViewById<ProgressBar>(R.id.sync_loading_items_progress_bar) != null) {
            view?.findViewById<ProgressBar>(R.id.sync_loading_items_progress_bar)?.visibility = View.GONE
        }
        galleryView?.visibility = View.VISIBLE
        messageLayout?.visibility = View.GONE
        if (count > 0) {
            val adapter = galleryAdapter
            if (adapter != null) {
                adapter.setOptimizedImagesData(OptimizeStorageCache.getInstance().getOptimizedImagesData(optimizationTag))
                if (firstVisiblePosition != -1 && galleryAdapter!!.itemCount > 0) {
                    dateHeader!!.bind(headerViewHolder, firstVisiblePosition, galleryAdapter)
                }
                if (openMediaSelection) {
                    adapter.enterSelectionMode()
                    openMediaSelection = false
                }
            }
        }
        isNoNetworkShown = false
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    fun setListener(listener: OptimizeCategoryHost.OnSelectionChangeListener) {
        selectionChangeListener = listener
    }

    //region GalleryAdapterListener
    override fun onSelectionChanged(selectionMode: Boolean) {
        // Rebinds the floating header at the current first visible row after selection mode
        // toggles.
        updateHeader()
    }

    /**
     * Only the new position is used; fromPosition is ignored.
     */
    override fun onItemChanged(fromPosition: Int, position: Int) {
        refreshItem(position)
    }
    //endregion GalleryAdapterListener

    //region Inner classes
    inner class ScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Records whether this listener made the header visible, so a return to row 0 hides it
         * only after it was shown.
         */
        private var headerShown: Boolean = false
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            activity ?: return
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val position = layoutManager.findFirstVisibleItemPosition()
            if (position == -1) {
                return
            }
            // Skips the work when the first row is unchanged and the first completely visible row
            // is 0 or none.
            if (position == firstVisiblePosition && layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                return
            }
            firstVisiblePosition = position
            val headerPosition = getAdapter()?.findHeaderPosition(position)
            // Stops when the adapter reports no header row for this position.
            if (headerPosition != null && headerPosition == -1) {
                return
            }
            // The header shows once the list leaves the very top. E.g. row 0 partly scrolled off,
            // with row 1 the first complete row, counts. At position 0 the header turns invisible
            // only if this listener had shown it.
            if (position > 0 || layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                this.headerShown = true
                dateHeader?.setTitle(getAdapter()!!.getTitle(headerPosition!!))
                dateHeader?.bind(headerViewHolder, headerPosition!!, getAdapter())
                headerViewHolder?.itemView?.visibility = View.VISIBLE
            } else if (position == 0 && this.headerShown) {
                headerViewHolder?.itemView?.visibility = View.INVISIBLE
                this.headerShown = false
            }
        }
    }
    //endregion Inner classes
}
