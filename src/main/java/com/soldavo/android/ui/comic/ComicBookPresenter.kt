/*
 * Runs the comic reader screen. On construction it inflates the layout, starts a loading spinner
 * that stops itself after one minute, and logs a page-load event. On resume it sets itself as the
 * controller's callback and, until onInitialize has run, asks the controller to initialize in the
 * current mode. The controller answers through onInitialize with pages, panels and a start
 * position, which builds the pager adapter, the page-change listener and the seek bar. Touches
 * pass through a GestureDetector, where a single tap toggles the overlay controls and a double tap
 * switches between page and panel mode.
 */
package com.soldavo.android.ui.comic

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Matrix
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.view.WindowCompat
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.ui8.widget.ViewPager
import com.soldavo.android.ui8.widget.ZoomImageView
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.activity.ChromecastPlayerActivity.SeekListener
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.GenericPageLoadEvent
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.ebook.presenter.BookPresenter
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutViewPager
import com.soldavo.android.ui.util.WindowUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ComicBookPresenter(
    val activity: AppCompatActivity,
    val controller: ComicBookController,
    var mode: ComicReaderMode
) : BookPresenter,
    ZoomImageView.ZoomBoundsListener {

    override fun getComicReaderMode() = mode

    /**
     * Read once at construction: a 1080px-wide screen gives 270 and 810.
     */
    val leftMargin = activity.resources.displayMetrics.widthPixels / 4
    val rightMargin = leftMargin * 3
    val nextPageTopOffset = activity.resources.getDimensionPixelOffset(R.dimen.comic_next_page_y_offset)

    private lateinit var overlayViews: View
    lateinit var viewPager: ViewPager
    lateinit var seekBar: AppCompatSeekBar
    lateinit var pagination: TextView
    lateinit var loadingProgressBar: ProgressBar

    /**
     * viewPager.currentItem indexes pages in PAGE mode and panels in PANEL mode, so these lists
     * must match whatever the adapter currently shows.
     */
    var pages: List<Page> = listOf()
    var panels: List<Panel> = listOf()

    // Terms of use dialogs the controller shows while reading; termsShown is set while the terms
    // sheet is up.
    internal val displayTermsDialogsUseCase = DisplayTermsDialogsUseCase { activity.supportFragmentManager }
    var termsShown = false

    /** The terms intro's button: opens the terms for review. */
    inner class TermsIntroDialogCallback : () -> Unit {
        override fun invoke() {
            // Runs on a new IO-dispatcher scope that nothing here cancels; the cast throws unless
            // the controller is a ComicBookControllerImpl.
            CoroutineScope(Dispatchers.IO).launch { (controller as ComicBookControllerImpl).reviewTermsOfUse() }
        }
    }

    /**
     * Built before init runs and fed only through dispatchTouchEvent; targetKind 0 routes taps
     * back to this presenter.
     */
    private val gestureDetector = GestureDetector(activity, InnerGestureDetector(0, this))

    init {
        inflateView()
    }

    // switches between page and panel mode at the double tapped point
    fun handleDoubleTap(e: MotionEvent) {
        // Any throwable is swallowed, so a missing cache entry or a list index out of range leaves
        // the mode unchanged.
        try {
            // Double taps on the seek bar or on visible overlay controls are ignored, so tapping a
            // control twice never switches mode.
            if (isPointInsideView(e.x, e.y, seekBar)) {
                return
            }

            if (isPointInsideView(e.x, e.y, overlayViews)) {
                return
            }

            // Re-enabled because the tap may come while zoomed in, and onZoomIn turned paging off.
            viewPager.setScrollEnabled(true)

            if (mode == ComicReaderMode.PAGE) {
                val adapter = viewPager.adapter as ComicPagerAdapter
                val page = adapter.cache[viewPager.currentItem] as ComicAdapterPage

                // The image matrix maps bitmap coordinates to view coordinates, so its inverse
                // maps the tap into bitmap pixels. For example, with scale 2 and translate (100,
                // 0), a tap at (500, 300) maps to (200, 150).
                val inverse = Matrix()
                val points = floatArrayOf(e.x, e.y)
                page.imageView.imageMatrix.invert(inverse)
                inverse.mapPoints(points)
                val x = points[0]
                val y = points[1]

                controller.setupInPanelMode(pages[viewPager.currentItem], x.toInt(), y.toInt())
            } else {
                controller.setupInPageMode(panels[viewPager.currentItem])
            }

        } catch (t: Throwable) {
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent) {
        // The guard keeps an early touch from throwing. Touches on the seek bar never reach the
        // detector, so dragging it is not read as a tap.
        if (::seekBar.isInitialized) {
            if (isPointInsideView(event.x, event.y, seekBar)) {
                return
            }
        }
        gestureDetector.onTouchEvent(event)
    }

    override fun initialize() {
        // no-op
    }

    private fun inflateView() {
        activity.setContentView(R.layout.comic_reader)
        Framework.imageLoader.with(activity).load((controller as ComicBookControllerImpl).dataSource.getCoverArtUrl()).into(activity.findViewById<ImageView>(R.id.cover_art))
        overlayViews = activity.findViewById(R.id.overlay_views)
        viewPager = activity.findViewById(R.id.view_pager)
        viewPager.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        seekBar = activity.findViewById(R.id.seek_bar)
        pagination = activity.findViewById(R.id.pagination)
        loadingProgressBar = activity.findViewById(R.id.loading_progress)

        activity.findViewById<View>(R.id.close).setOnClickListener {
            activity.finish()
        }
        activity.findViewById<View>(R.id.close).setAccessibilityRoleButton(null)

        // setup insets
        WindowUtils.applyWindowInsetShims(
            activity.window.decorView,
            activity.findViewById(R.id.status_bar_shim)
        )
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).apply {
            isAppearanceLightStatusBars = false
        }

        startLoadingProgress()

        val event = GenericPageLoadEvent(BusinessAnalyticsViewName.COMIC_PLAYER)
        (controller as ComicBookControllerImpl).businessAnalyticsService.onPageLoaded(event)
    }

    /**
     * The bounds test is strict and uses the view's position on screen. For a view at (0, 1800)
     * sized 1080x120, y=1850 is inside and y=1800 is outside. GONE views contain no point, but
     * INVISIBLE ones still do.
     */
    fun isPointInsideView(x: Float, y: Float, view: View): Boolean {
        if (view.visibility == View.GONE) {
            return false
        }

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewX = location[0]
        val viewY = location[1]

        return (x > viewX && x < viewX + view.width) && (y > viewY && y < viewY + view.height)
    }

    private fun setupSeekbarWithProgressAndMax(progress: Int, max: Int, readingDirection: ReadingDirection) {
        val marker = activity.findViewById<TextView>(R.id.marker)
        // The listener is detached while max and progress are written so those writes don't reach
        // it, then attached again.
        seekBar.setOnSeekBarChangeListener(null)
        seekBar.max = max
        seekBar.progress = progress
        // Rotating by 180 degrees mirrors the bar, so for right-to-left comics progress grows
        // leftward.
        if (readingDirection == ReadingDirection.RTL) {
            seekBar.rotation = 180f
        } else {
            seekBar.rotation = 0f
        }
        seekBar.setOnSeekBarChangeListener(SeekListener(marker, this))
    }

    /**
     * The tutorial overlays the decor view and is removed by a tap anywhere or by the dismiss
     * button. The tip is marked acknowledged as soon as it is shown, and failures are swallowed.
     */
    private fun showComicTutorial() {
        try {
            val rootView = activity.window.decorView as ViewGroup
            val comicTutorialView = (activity.layoutInflater.inflate(R.layout.comic_tutorial, rootView, false))
            comicTutorialView.setOnClickListener {
                // a click anywhere on the tutorial screen will start reading
                rootView.removeView(comicTutorialView)
            }
            comicTutorialView.findViewById<View>(R.id.dismiss_button).setOnClickListener {
                rootView.removeView(comicTutorialView)
            }
            rootView.addView(comicTutorialView)
            controller.setComicTipAcknowledged()
        } catch (t: Throwable) { }
    }

    private var loadingProgressJob: Job? = null
    private fun startLoadingProgress() {
        try {
            // Cancels any earlier spinner job first, so at most one polling loop runs at a time.
            stopLoadingProgress()
            // Polls every 250 ms until the job is cancelled or 60 seconds pass. Cancellation
            // throws out of delay, so the finally block hides the spinner in both cases.
            loadingProgressJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    loadingProgressBar.visibility = View.VISIBLE
                    val loadingProgressTimeout = System.currentTimeMillis() + (1000 * 60) // 60 seconds
                    while (loadingProgressJob?.isCancelled?.not() == true) {
                        if (System.currentTimeMillis() >= loadingProgressTimeout) {
                            return@launch
                        }
                        delay(250)
                    }
                } finally {
                    loadingProgressBar.visibility = View.INVISIBLE
                }
            }
        } catch (t: Throwable) { }
    }

    private fun stopLoadingProgress() {
        try {
            loadingProgressJob?.cancel()
        } catch (t: Throwable) { }
        // Cleared so a later start or stop sees no job.
        loadingProgressJob = null
    }

    fun toggleOverlayControls() {
        // While the overlay is visible, the pager's subtree is hidden from accessibility so screen
        // readers move through the controls instead.
        overlayViews.visibility = if (overlayViews.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        viewPager.importantForAccessibility = if (overlayViews.visibility == View.VISIBLE) {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
    }

    @SuppressLint("SetTextI18n")
    fun onInitialize(
        mode: ComicReaderMode,
        readingDirection: ReadingDirection,
        position: Int,
        pages: List<Page>,
        panels: List<Panel>,
        tipAcknowledged: Boolean
    ) {
        this.mode = mode
        this.pages = pages
        this.panels = panels

        // Listeners are cleared first, so repeated initialization doesn't stack page-change
        // listeners.
        viewPager.clearOnPageChangeListeners()

        viewPager.onRtlPropertiesChanged(readingDirection.layoutDirection())
        val comicPagerAdapter  = ComicPagerAdapter(this, position)
        viewPager.addOnPageChangeListener(
            PageChangeListener(
                this,
                comicPagerAdapter,
                readingDirection
            )
        )
        // The listener is attached before the adapter and the start item are set, so it sees the
        // initial page selection.
        viewPager.adapter = comicPagerAdapter
        viewPager.setCurrentItem(position)

        // The seek bar max is the last index: 24 pages at position 0 give max 23 and the label
        // "1/24".
        val max: Int
        if (mode == ComicReaderMode.PAGE) {
            max = pages.size - 1
            pagination.text = "${position + 1}/${pages.size}"
        } else {
            max = panels.size - 1
            pagination.text = "${position + 1}/${panels.size}"
        }

        setupSeekbarWithProgressAndMax(viewPager.currentItem, max, readingDirection)

        // Hides the loading views and stops the spinner once content is ready.
        activity.findViewById<View>(R.id.loading_views).visibility = View.GONE

        if (!tipAcknowledged) {
            showComicTutorial()
        }

        stopLoadingProgress()

        // Stops onResume from asking the controller to initialize again.
        initialized = true
    }

    override fun onBackPressed(): Boolean {
        // In panel mode, back returns to page mode at the current panel and is consumed even if
        // that fails. In page mode it returns false so the caller handles back.
        if (mode == ComicReaderMode.PANEL) {
            try {
                val panel = panels[viewPager.currentItem]
                controller.setupInPageMode(panel)
            } catch (t: Throwable) {
            }
            return true
        }
        return false
    }

    fun onError(error: String) {
        // The OK action only dismisses the snackbar.
        val snackbar = Snackbar.make(viewPager, error, Snackbar.LENGTH_LONG)
            .setAction(android.R.string.ok) { /* ignore */ }
        snackbar.updateMaxLinesForHoopla()
        snackbar.show()
    }

    /**
     * No options menu; items are never handled here.
     */
    override fun onCreateOptionsMenu(menu: Menu) = false

    override fun onOptionsItemSelected(item: MenuItem) = false

    override fun onPause() {
        // The controller is told first, then the spinner stops, so no polling coroutine outlives
        // the pause.
        controller.onInactive()
        stopLoadingProgress()
    }

    private var initialized: Boolean = false
    override fun onResume() {
        // Bars are hidden and the callback reset on every resume, but initialization is requested
        // only until onInitialize has run.
        WindowUtils.hideStatusAndNavigationBars(activity.window)
        (controller as ComicBookControllerImpl).callback = this
        if (!initialized) {
            startLoadingProgress()
            val comicMode = mode
            controller.initialize(comicMode)
        }
    }

    /**
     * While zoomed, swipes pan the image instead of turning pages; zooming out restores paging.
     */
    override fun onZoomIn() {
        viewPager.setScrollEnabled(false)
    }
    override fun onZoomedOut() {
        viewPager.setScrollEnabled(true)
    }

    /**
     * Gesture listener shared by the readers; targetKind picks the target: 0 the comic presenter
     * (single tap toggles the overlay controls, double tap switches page and panel mode), 1 a
     * FixedLayoutViewPager (single tap reports onScreenTapped), 2 a ReflowableWebView, whose taps
     * the page script handles, so the base listener does nothing for it.
     */
    open class InnerGestureDetector(private val targetKind: Int, private val target: Any) :
        GestureDetector.SimpleOnGestureListener() {

        /**
         * Returns false, so the event is not reported as consumed; kind 2 falls through and does
         * nothing.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            when (targetKind) {
                0 -> (target as ComicBookPresenter).toggleOverlayControls()
                1 -> (target as FixedLayoutViewPager).callback?.onScreenTapped()
            }
            return false
        }

        /**
         * Only the comic presenter reacts to double taps; other kinds ignore them.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (targetKind == 0) {
                (target as ComicBookPresenter).handleDoubleTap(e)
            }
            return false
        }
    }

    /**
     * The reader restores a white background.
     */
    override fun getRestoreBackgroundColor(): Int {
        return Color.WHITE
    }

    /**
     * Volume up moves forward one item and volume down back one, both animated. With 10 items at
     * index 9, volume up returns false. At either end, for other keys, or with no adapter, it
     * returns false so the system handles the key.
     */
    override fun handleVolumeKey(keyCode: Int): Boolean {
        val currentItem = viewPager.currentItem
        val itemCount = viewPager.adapter?.count ?: return false
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (currentItem < itemCount - 1) {
                    viewPager.setCurrentItem(currentItem + 1, true)
                } else {
                    return false
                }
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (currentItem > 0) {
                    viewPager.setCurrentItem(currentItem - 1, true)
                } else {
                    return false
                }
            }
            else -> {
                return false
            }
        }
        return true
    }
}
