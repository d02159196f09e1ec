/*
 * Shows the titles already downloaded to the device in a grid, for use while the network is
 * unavailable. It lets the user toggle a stored kids-mode flag, retry the connection, and host a
 * mini player. The controller is handed this activity in onResume and released in onPause; between
 * those calls it reports back through onDownloadedContents, onBrandingDataLoaded, onError and the
 * retry callbacks. OfflineTitleAdapter puts a header at position 0 and shifts every title down by
 * one. The grid's span lookup and OfflineItemDecoration both treat that position as special, so
 * all three must change together.
 */
package com.soldavo.android.ui.activity

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.BrandingData
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.controller.OfflineController
import com.soldavo.android.controller.OfflineControllerImpl
import com.soldavo.android.ui.miniplayer.MiniPlayerDelegate
import com.soldavo.android.ui.widget.SpinnerButton
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.util.UIBuilder.ClearDownloadClickListener
import com.soldavo.android.util.updateMaxLinesForHoopla
import java.io.File
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.network.NetworkInfo
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.listener.OnTitleClickedListener
import com.soldavo.android.ui.miniplayer.MiniPlayerHost
import com.soldavo.android.ui.util.WindowUtils
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.ui.util.getIconResourceIdForKind
import androidx.core.view.WindowCompat

/**
 * Acts as the controller's callback and as the mini player's host. Every cast of controller to
 * OfflineControllerImpl below holds because the field is a val that is always given that
 * implementation.
 */
class OfflineActivity : BaseActivity(), OfflineController.Callback, MiniPlayerHost {
    override fun getContext(): Context = this

    /**
     * Dismissed and set to null by clearAlertDialog on pause and before an error snackbar is
     * shown.
     */
    @JvmField
    var alertDialog: AlertDialog? = null

    /**
     * Created together with the activity; onResume and onPause connect it to and disconnect it
     * from this activity.
     */
    @JvmField
    val controller: OfflineController = OfflineControllerImpl()

    private lateinit var bottomBar: View
    private lateinit var header: View
    /**
     * Stays null until the options menu is inflated, so updateKidsModeMenuItem changes no icon
     * before then.
     */
    private var kidsModeMenuIcon: ImageView? = null
    private var kidsModeMenuItem: MenuItem? = null
    private lateinit var miniPlayerDelegate: MiniPlayerDelegate
    private lateinit var recyclerView: RecyclerView
    private lateinit var retryButton: SpinnerButton

    fun clearAlertDialog() {
        try {
            // The !! throws when no dialog is set, and that throw, like any failure in dismiss, is
            // swallowed by the empty catch.
            alertDialog!!.dismiss()
        } catch (_: Throwable) {
        }

        // Reached in every case, so the field is always null after this call.
        alertDialog = null
    }

    /**
     * Returns the same bottom bar that the snackbars in this activity anchor to.
     */
    override fun getAnchorView(): View = bottomBar

    /**
     * Applies the downloads title and the branding to the toolbar when the controller delivers
     * branding data; nothing happens when the toolbar is null.
     */
    override fun onBrandingDataLoaded(brandingData: BrandingData) {
        headerToolbar?.apply {
            configureForNoMenu(R.string.downloads_label, brandingData = brandingData)

            // Inside apply, background is the toolbar's own background, so in phone landscape the
            // status bar shim takes the toolbar's colour.
            if (Framework.deviceConfiguration.isSmartphone(false) && this@OfflineActivity.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this@OfflineActivity.findViewById<View>(R.id.status_bar_shim)?.background = background
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        
        // The layout draws under the system bars, so the insets are applied by hand further down.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.offline)
        
        // Used both as the grid's span count and as the width of the header row.
        val homeCardsPerRow = (frameworkService as FrameworkService).deviceConfiguration.getHomeCardsPerRow()
        
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(this, homeCardsPerRow).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Position 0 is the adapter's header and fills a whole row; each title takes
                    // one span. With 3 cards per row, the header uses all 3 spans and the titles
                    // then fill rows of 3.
                    return if (position == 0) homeCardsPerRow else 1
                }
            }
        }
        // Mode 0 gives every item except position 0 the start/end and bottom offsets, so the
        // header sits flush.
        recyclerView.addItemDecoration(OfflineItemDecoration(resources, 0))
        bottomBar = findViewById(R.id.bottom_bar)
        
        retryButton = findViewById<SpinnerButton>(R.id.retry_button).apply {
            setOnClickListener {
                // The spinner is hidden only in onRetryNetworkConnectionError; when the retry
                // succeeds the activity finishes instead.
                showSpinner()
                (controller as OfflineControllerImpl).retryNetworkConnection(true)
            }
        }

        recyclerView.apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            // With clipping off, cards scroll through the bottom padding instead of being cut off
            // above it.
            setClipToPadding(false)
            // Begins with the padding for the case without a mini player; attachMiniPlayer and
            // detachMiniPlayer switch between the two values.
            updateRecyclerViewPadding(false)
            layoutParams = params
        }
        
        header = findViewById(R.id.offline_header_container)
        
        miniPlayerDelegate = MiniPlayerDelegate(this, DisplayTermsDialogsUseCase { supportFragmentManager })
        
        val container = findViewById<ConstraintLayout>(R.id.offline_container)
        val framework = Framework.instance

        // Phones in landscape get side shims that take the side insets. Every other case pads only
        // the top and bottom.
        if (Framework.deviceConfiguration.isSmartphone(false) && WindowUtils.isLandscapeOrientation(this)) {
            WindowUtils.applyWindowInsetsWithSideShims(
                container,
                findViewById(R.id.status_bar_shim),
                findViewById(R.id.nav_bar_shim),
                findViewById(R.id.side_shim_start),
                findViewById(R.id.side_shim_end)
            )
        } else {
            val toolbar: View = headerToolbar
            // Pads the header and the container by the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Only the top padding changes, so the toolbar's other padding values are kept.
                toolbar.setPadding(toolbar.paddingLeft, systemBars.top, toolbar.paddingRight, toolbar.paddingBottom)
                // The bottom inset goes to the container so that the bottom bar sits above the
                // navigation bar.
                container.setPadding(container.paddingLeft, container.paddingTop, container.paddingRight, systemBars.bottom)
                // The insets are returned as they came, so views further down the hierarchy still
                // receive them.
                insets
            }
        }
 
        // Status bar icons are drawn light, for use over a dark toolbar.
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(false)
        
        // Fires once each time the activity is created, not on each resume.
        framework.businessAnalyticsService.onPageLoaded(GenericPageLoadEvent(BusinessAnalyticsViewName.OFFLINE))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.offline, menu)
        kidsModeMenuItem = menu.findItem(R.id.kids_mode)
        // The safe cast leaves the icon null when the action view is not an ImageView. A custom
        // action view takes its own clicks, so it gets a listener directly, and
        // onOptionsItemSelected covers the same id.
        kidsModeMenuIcon = (kidsModeMenuItem?.actionView as? ImageView).also { it?.setOnClickListener { kidsModeMenuItemClicked() } }
        updateKidsModeMenuItem()
        return true
    }

    /**
     * Inverts the stored kids_mode flag, asks the controller for the downloaded contents again so
     * that onDownloadedContents rebuilds the grid, then updates the icon.
     */
    private fun kidsModeMenuItemClicked() {
        val userPreferences = (controller as OfflineControllerImpl).userPreferences
        val isKidsModeOn = userPreferences.internalGetBooleanValueForColumn("kids_mode")
        userPreferences.internalSetBooleanValueForColumn("kids_mode", !isKidsModeOn)
        
        (controller as OfflineControllerImpl).let { offlineControllerImpl ->
            offlineControllerImpl.fetchDownloadedContents()
        }
        
        // Runs after the write, so the icon shows the new value of the flag.
        updateKidsModeMenuItem()
    }

    /**
     * Any failure while reading the flag or setting the icon is swallowed, and the icon stays as
     * it was.
     */
    private fun updateKidsModeMenuItem() {
        try {
            val isKidsModeOn = (controller as OfflineControllerImpl).userPreferences.internalGetBooleanValueForColumn("kids_mode")
            
            if (isKidsModeOn) {
                kidsModeMenuIcon?.setImageResource(R.drawable.ic_kids_mode_on)
            } else {
                kidsModeMenuIcon?.setImageResource(R.drawable.ic_kids_mode_off)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * An empty list hides the grid and shows the empty-state views. A non-empty list hides both of
     * those views and fills the adapter.
     */
    override fun onDownloadedContents(contents: List<BorrowedTitleListItem>) {
        if (contents.isEmpty()) {
            recyclerView.visibility = View.GONE
            header.visibility = View.VISIBLE
            
            header.findViewById<TextView>(R.id.offline_message).apply {
                setText(R.string.offline_no_downloaded_titles_message)
            }

            header.visibility = View.GONE
            // In the empty case, this view group is what the user sees in place of the grid.
            findViewById<View>(R.id.empty_state_views).visibility = View.VISIBLE
        } else {
            header.visibility = View.GONE
            findViewById<View>(R.id.empty_state_views).visibility = View.GONE
            
            // The adapter is created on the first non-empty result. Later results reuse it and
            // replace its items.
            if (recyclerView.adapter == null) {
                val adapter = OfflineTitleAdapter(this)
                adapter.items.let { adapterItems ->
                    adapterItems.clear()
                    adapterItems.addAll(contents)
                }
                // A full refresh is needed because the header's count message depends on the list
                // size, not only the rows that changed.
                adapter.notifyDataSetChanged()
                recyclerView.adapter = adapter
            } else {
                (recyclerView.adapter as? OfflineTitleAdapter)?.let { adapter ->
                    adapter.items.apply {
                        // The list is replaced entirely, so titles that have been removed from the
                        // device disappear from the grid.
                        clear()
                        addAll(contents)
                    }
                    adapter.notifyDataSetChanged()
                }
            }
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Closes any open dialog, then shows the error in a snackbar that stays until the user taps
     * OK. A snackbar action dismisses the snackbar by default, so the action's lambda can be
     * empty.
     */
    override fun onError(error: String) {
        clearAlertDialog()

        Snackbar.make(bottomBar, error, Snackbar.LENGTH_INDEFINITE).also {
            it.updateMaxLinesForHoopla()
            it.setAction(android.R.string.ok) { }
            // The snackbar is anchored above the bottom bar.
            it.anchorView = bottomBar
            it.show()
        }
    }

    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background; the key event is still passed to super
            // afterwards.
            moveTaskToBack(true)
        }
        return super.onKeyDown(keyCode, keyEvent)
    }

    override fun onNetworkDisconnected() {
    }

    override fun onNetworkUpdate(info: NetworkInfo) {
        // Retries only while the activity is in the foreground, passing false, while the retry
        // button passes true.
        if (!activityPaused) {
            (controller as OfflineControllerImpl).retryNetworkConnection(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.kids_mode) {
            kidsModeMenuItemClicked()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pairs with onActive in onResume, so the controller holds this activity only while it is
     * resumed.
     */
    override fun onPause() {
        super.onPause()
        (controller as OfflineControllerImpl).onInactive()
        clearAlertDialog()
    }

    /**
     * onActive(this) is called first so the controller has this activity before the content and
     * branding requests begin.
     */
    override fun onResume() {
        super.onResume()
        (controller as OfflineControllerImpl).onActive(this)
        
        (controller as OfflineControllerImpl).let {
            it.fetchDownloadedContents()
            it.fetchBrandingData()
        }
    }

    /**
     * Stops the retry button's spinner and shows the failure message above the bottom bar until
     * the user dismisses it.
     */
    override fun onRetryNetworkConnectionError(msg: String) {
        retryButton.hideSpinner()
        Snackbar.make(bottomBar, msg, Snackbar.LENGTH_INDEFINITE).also {
            it.updateMaxLinesForHoopla()
            it.setAction(android.R.string.ok) { }
            it.anchorView = bottomBar
            it.show()
        }
    }

    /**
     * Once the network is back, this offline screen closes.
     */
    override fun onRetryNetworkConnectionSuccess() {
        finish()
    }

    /**
     * The mini player follows window focus, not onResume and onPause, so it also pauses while a
     * dialog or another window has focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        
        if (hasFocus) {
            miniPlayerDelegate.onResumed()
        } else {
            miniPlayerDelegate.onPaused()
        }
    }

    /**
     * Launches the given intent unchanged.
     */
    override fun startPlayback(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Places the mini player at the bottom of the container, moves the bottom bar above it and
     * enlarges the list's bottom padding. Any exception is swallowed, which leaves the layout as
     * it was at the point of failure.
     */
    override fun attachMiniPlayer(miniPlayer: View) {
        try {
            val container = findViewById<ConstraintLayout>(R.id.offline_container)
            
            // Removes any mini player already attached, so only one view carries the mini_player
            // id.
            container.findViewById<View>(R.id.mini_player)?.let { container.removeView(it) }
            
            miniPlayer.id = R.id.mini_player
            
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // In phone landscape the player spans between the side shims so it stays clear of
                // the side insets; otherwise it spans the parent's full width.
                if (Framework.deviceConfiguration.isSmartphone(false) && resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    startToEnd = R.id.side_shim_start
                    endToStart = R.id.side_shim_end
                } else {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }.run(miniPlayer::setLayoutParams)
            
            // Animates the view being added and the bottom bar constraint change, which happen in
            // the same frame.
            TransitionManager.beginDelayedTransition(container, null)
            container.addView(miniPlayer)
            
            (bottomBar.layoutParams as ConstraintLayout.LayoutParams).apply {
                // Keeps the player's own bottomToBottom constraint and chains the bottom bar
                // directly above it.
                bottomToTop = R.id.mini_player
            }.run(bottomBar::setLayoutParams)
            
            updateRecyclerViewPadding(true)
        } catch (_: Throwable) {
        }
    }

    /**
     * Undoes attachMiniPlayer: removes the view, pins the bottom bar back to the parent's bottom
     * and restores the smaller list padding. Exceptions are swallowed.
     */
    override fun detachMiniPlayer(miniPlayer: View) {
        try {
            val container = findViewById<ConstraintLayout>(R.id.offline_container)
            TransitionManager.beginDelayedTransition(container, null)
            container.removeView(miniPlayer)
            
            (bottomBar.layoutParams as ConstraintLayout.LayoutParams).apply {
                bottomToTop = ConstraintLayout.LayoutParams.UNSET
                // 0 is ConstraintLayout's PARENT_ID, so the bar goes back to the container's
                // bottom edge.
                bottomToBottom = 0
            }.run(bottomBar::setLayoutParams)
            
            updateRecyclerViewPadding(false)
        } catch (_: Throwable) {
        }
    }

    /**
     * Sets only the bottom padding and resets left, top and right to 0. The value is the mini
     * player dimension when a player is attached, otherwise the plain one.
     */
    private fun updateRecyclerViewPadding(hasMiniPlayer: Boolean) {
        (recyclerView.layoutParams as ConstraintLayout.LayoutParams).run {
            recyclerView.setPadding(
                0, 0, 0,
                if (hasMiniPlayer) recyclerView.resources.getDimensionPixelOffset(R.dimen.offline_downloaded_titles_padding_with_miniplayer)
                else recyclerView.resources.getDimensionPixelOffset(R.dimen.offline_downloaded_titles_padding)
            )
            recyclerView.layoutParams = this
        }
    }

    /**
     * Gives items offsets chosen by an integer mode. offsetSE goes on the left and right,
     * offsetBottom on the bottom, and in mode 2 on the top as well. Each public constructor
     * selects different dimension resources for the same modes.
     */
    class OfflineItemDecoration private constructor(
        orientation: Int,
        offsetSE: Int,
        val offsetBottom: Int
    ) : RecyclerView.ItemDecoration() {
        val offsetSE: Int
        val orientation: Int

        /**
         * Always uses mode 2, with the series padding dimensions.
         */
        constructor(activity: Activity) : this(
            2,
            activity.resources.getDimensionPixelSize(R.dimen.browse_series_rl_padding),
            activity.resources.getDimensionPixelSize(R.dimen.browse_series_tb_padding)
        )

        /**
         * Mode 3 uses the title details padding and a bottom offset of 25 times the screen
         * density, so at density 2.0 that is 50 px. Mode 5 and every other mode use the home card
         * bottom padding.
         */
        constructor(contextResources: Resources, orientation: Int) : this(
            orientation,
            contextResources.getDimensionPixelOffset(if (orientation == 3) R.dimen.title_details_rl_padding else R.dimen.home_card_start_end_padding),
            when (orientation) {
                3 -> (contextResources.displayMetrics.density * 25).toInt()
                5 -> contextResources.getDimensionPixelOffset(R.dimen.home_card_bottom_padding)
                else -> contextResources.getDimensionPixelOffset(R.dimen.home_card_bottom_padding)
            }
        )

        /**
         * Runs during the primary constructor, so every secondary constructor sets both properties
         * through it.
         */
        init {
            this.offsetSE = offsetSE
            this.orientation = orientation
        }

        /**
         * Unlike the Resources constructor, this one always uses the home card start/end padding.
         * The bottom offset is the sixteen_dp dimension unless the mode is 5.
         */
        constructor(context: Context, orientation: Int) : this(
            orientation,
            context.resources.getDimensionPixelOffset(R.dimen.home_card_start_end_padding),
            context.resources.getDimensionPixelOffset(if (orientation == 5) R.dimen.home_card_bottom_padding else R.dimen.sixteen_dp)
        )

        /**
         * RecyclerView passes a zeroed rect, so a branch that sets no field leaves that item with
         * no offsets.
         */
        override fun getItemOffsets(rect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
            when (orientation) {
                // Skips the header at position 0 and also any detached view, since NO_POSITION is
                // not above 0.
                0 -> {
                    val childAdapterPosition = recyclerView.getChildAdapterPosition(view)
                    if (childAdapterPosition > 0) {
                        rect.left = offsetSE
                        rect.right = offsetSE
                        rect.bottom = offsetBottom
                    }
                }

                // Every item gets the same offsets, whatever its position or type.
                1 -> {
                    rect.left = offsetSE
                    rect.right = offsetSE
                    rect.bottom = offsetBottom
                }

                // Each item gets offsetBottom on both top and bottom, so two rows stacked
                // vertically are separated by twice that value.
                2 -> {
                    rect.left = offsetSE
                    rect.top = offsetBottom
                    rect.right = offsetSE
                    rect.bottom = offsetBottom
                }

                3 -> {
                    val childAdapterPosition = recyclerView.getChildAdapterPosition(view)
                    // Only items strictly between the first and the last get offsets. With 5
                    // items, positions 1 to 3 get them. An adapter must be set, or the !! throws.
                    if (childAdapterPosition in 1..<recyclerView.adapter!!.itemCount - 1) {
                        rect.left = offsetSE
                        rect.right = offsetSE
                        rect.bottom = offsetBottom
                    }
                }

                4 -> {
                    val childAdapterPosition = recyclerView.getChildAdapterPosition(view)
                    // A detached view maps to -1, which lands in the zero-offset branch without
                    // asking the adapter.
                    val itemViewType = if (childAdapterPosition == RecyclerView.NO_POSITION) -1 else recyclerView.adapter!!.getItemViewType(childAdapterPosition)
                    if (itemViewType != 2 && itemViewType != 3) {
                        rect.left = 0
                        rect.right = 0
                        rect.bottom = 0
                    } else {
                        rect.left = offsetSE
                        rect.right = offsetSE
                        rect.bottom = offsetBottom
                    }
                }

                // Only items of view type 1 get offsets; all other types, and detached views, get
                // none.
                5 -> {
                    if (recyclerView.getChildAdapterPosition(view).let { it != RecyclerView.NO_POSITION && recyclerView.adapter!!.getItemViewType(it) == 1 }) {
                        rect.left = offsetSE
                        rect.right = offsetSE
                        rect.bottom = offsetBottom
                    } else {
                        rect.left = 0
                        rect.right = 0
                        rect.bottom = 0
                    }
                }

                else -> {
                    // Covers every mode without its own branch, including negative modes, and
                    // gives offsets only to items of view type 2.
                    if (recyclerView.getChildAdapterPosition(view).let { it != RecyclerView.NO_POSITION && recyclerView.adapter!!.getItemViewType(it) == 2 }) {
                        rect.left = offsetSE
                        rect.right = offsetSE
                        rect.bottom = offsetBottom
                    } else {
                        rect.left = 0
                        rect.right = 0
                        rect.bottom = 0
                    }
                }
            }
        }
    }

    /**
     * Shows one header row followed by one card per downloaded title. Adapter position p > 0 reads
     * items[p - 1], so with 3 titles the item count is 4.
     */
    class OfflineTitleAdapter internal constructor(val context: OfflineActivity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val coverArtHeight: Int
        val coverArtWidth: Int
        val estEnabled: Boolean
        val items = ArrayList<BorrowedTitleListItem>()
        /**
         * Filled once per kind when the adapter is built. Kinds whose drawable fails to load are
         * left out, so binding them passes null and clears the kind icon.
         */
        val kindIconCache: MutableMap<KindName, Drawable> = LinkedHashMap()

        init {
            for (kindName in KindName.entries.toTypedArray()) {
                try {
                    // The !! turns a missing drawable into an exception, which the empty catch
                    // then skips.
                    kindIconCache[kindName] = ContextCompat.getDrawable(context, getIconResourceIdForKind(kindName))!!
                } catch (ignored: Throwable) {
                }
            }
            val deviceConfig = Framework.deviceConfiguration
            // Every card uses these sizes, whatever the kind of title.
            coverArtWidth = deviceConfig.getThumbnailWidth()
            coverArtHeight = deviceConfig.getEbookThumbnailHeight()

            val userPreferences = (context.controller as OfflineControllerImpl).userPreferences
            // Read only once; the adapter is reused across refreshes, so later changes to this
            // flag do not reach it.
            estEnabled = userPreferences.internalGetBooleanValueForColumn("est_enabled")
        }

        /**
         * The extra item is the header. An empty list still counts 1, but the activity hides the
         * grid in that case.
         */
        override fun getItemCount(): Int = items.size + 1

        /**
         * Type 0 is the header and type 1 a title card. onCreateViewHolder uses the same numbers
         * to decide which layout to inflate.
         */
        override fun getItemViewType(position: Int): Int = when (position) {
            0 -> 0
            else -> 1
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val offlineViewHolder = viewHolder as OfflineViewHolder
            val items = items

            // The header is bound again after every notifyDataSetChanged, so its count follows the
            // current size of the list.
            if (position == 0) {
                offlineViewHolder.itemView.let {
                    val newTitleMessage = when {
                        items.size == 1 -> {
                            context.getString(R.string.offline_single_downloaded_title_message)
                        }
                        else -> {
                            val message = context.getString(R.string.offline_multiple_downloaded_titles_message)
                            // With 4 titles, {number} becomes "4"; exactly one title uses the
                            // singular string.
                            message.replace("{number}", items.size.toString())
                        }
                    }
                    it.findViewById<TextView>(R.id.offline_message).text = newTitleMessage
                }
            } else {
                val borrowedTitleListItem: BorrowedTitleListItem = items[position - 1]
                // Set before the image loads so that the dominant colour of the loaded bitmap
                // fills the cover background. It is transparent when no colour is found. The
                // listener is replaced on each bind, so a recycled holder uses its current title.
                offlineViewHolder.coverArt?.onBitmapDrawableLoadedListener = object : ObservableImageView.OnBitmapDrawableLoadedListener {
                    override fun onBitmapDrawableLoaded(toBitmap: Bitmap) {
                        offlineViewHolder.coverArt?.setBackgroundColor(ArtHelper.instance.getDominantColor(toBitmap) ?: Color.TRANSPARENT)
                    }
                }
                
                // The thumbnail is loaded from a path in local storage, not from the network.
                Framework.imageLoader.with(context).load(File(borrowedTitleListItem.thumbnail)).into(offlineViewHolder.coverArt)
                offlineViewHolder.actionText?.setText(borrowedTitleListItem.actionText)
                // PPU titles show the instant borrow icon, and every other license type shows the
                // flex icon.
                offlineViewHolder.licenseIcon?.setImageResource(if (LicenseType.PPU == borrowedTitleListItem.licenseType) R.drawable.ic_instant_borrow else R.drawable.ic_flex_borrow)
                offlineViewHolder.kindIcon?.setImageDrawable(kindIconCache[borrowedTitleListItem.kindName])
                offlineViewHolder.title?.setText(borrowedTitleListItem.title)
                offlineViewHolder.subTitle?.setText(borrowedTitleListItem.subtitle)
                // Both listeners are created once per holder and given the bound title on every
                // bind, so clicks act on whatever the holder currently shows.
                offlineViewHolder.listener?.host = borrowedTitleListItem
                offlineViewHolder.deleteListener?.download = borrowedTitleListItem
                offlineViewHolder.progressBar?.progress = borrowedTitleListItem.percentComplete
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    // The header gets its count message at creation; onBindViewHolder sets it
                    // again.
                    val root = context.layoutInflater.inflate(R.layout.offline_header, viewGroup, false)
                    val items = items
                    
                    root.apply {
                        val newTitleMessage = when {
                            items.size == 1 -> {
                                context.getString(R.string.offline_single_downloaded_title_message)
                            }
                            else -> {
                                val message = context.getString(R.string.offline_multiple_downloaded_titles_message)
                                message.replace("{number}", items.size.toString())
                            }
                        }
                        // The header spans the row's
                        // full width.
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        findViewById<TextView>(R.id.offline_message).text = newTitleMessage
                    }
                    OfflineViewHolder(root)
                }
                else -> {
                    // Each card gets its own click and delete listeners, sized cover art and a
                    // button labelled delete.
                    val root = context.layoutInflater.inflate(R.layout.my_hoopla_card, viewGroup, false)
                    val listener = OnTitleClickedListener(context)
                    val deleteListener = ClearDownloadClickListener(context, this)
                    val coverArt = root.findViewById<ObservableImageView>(R.id.cover_art)
                    val actionButton = root.findViewById<TextView>(R.id.action_button)
                    val licenseIcon = root.findViewById<ImageView>(R.id.license_icon)
                    coverArt.layoutParams.width = coverArtWidth
                    coverArt.layoutParams.height = coverArtHeight
                    coverArt.setOnClickListener(listener)
                    // Hidden once, when the card is created; estEnabled never changes, so recycled
                    // cards stay consistent.
                    if (!estEnabled) licenseIcon.visibility = View.GONE
                    actionButton.setText(R.string.delete_label)
                    actionButton.setOnClickListener(deleteListener)
                    
                    OfflineViewHolder(
                        root,
                        root.findViewById(R.id.action_text),
                        root.findViewById(R.id.view_container),
                        licenseIcon,
                        root.findViewById(R.id.kind_icon),
                        coverArt,
                        root.findViewById(R.id.title),
                        root.findViewById(R.id.subtitle),
                        root.findViewById(R.id.progress_bar),
                        listener,
                        deleteListener
                    )
                }
            }
        }
    }

    /**
     * Holds either a header or a title card. Header holders have every field null, which is why
     * binding uses safe calls.
     */
    class OfflineViewHolder : RecyclerView.ViewHolder {
        /**
         * Used for the header, which has no card views.
         */
        constructor(view: View) : super(view) {
            this.actionText = null
            this.container = null
            this.licenseIcon = null
            this.kindIcon = null
            this.coverArt = null
            this.title = null
            this.subTitle = null
            this.progressBar = null
            this.listener = null
            this.deleteListener = null
        }

        /**
         * Used for title cards; every view is passed in non-null, and only the click listener may
         * be null.
         */
        constructor(
            view: View,
            actionText: TextView,
            container: View,
            licenseIcon: ImageView,
            kindIcon: ImageView,
            coverArt: ObservableImageView,
            title: TextView,
            subTitle: TextView,
            progressBar: ProgressBar,
            listener: OnTitleClickedListener?,
            deleteListener: ClearDownloadClickListener
        ) : super(view) {
            this.actionText = actionText
            this.container = container
            this.licenseIcon = licenseIcon
            this.kindIcon = kindIcon
            this.coverArt = coverArt
            this.title = title
            this.subTitle = subTitle
            this.progressBar = progressBar
            this.listener = listener
            this.deleteListener = deleteListener
        }

        /**
         * Assigned exactly once by whichever constructor runs.
         */
        val actionText: TextView?
        val container: View?
        val coverArt: ObservableImageView?
        val deleteListener: ClearDownloadClickListener?
        val kindIcon: ImageView?
        val licenseIcon: ImageView?
        val listener: OnTitleClickedListener?
        val progressBar: ProgressBar?
        val subTitle: TextView?
        val title: TextView?
    }
}
