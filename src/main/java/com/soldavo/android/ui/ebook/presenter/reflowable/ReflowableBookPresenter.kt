/*
 * Drives a reflowable e-book reader screen: it inflates the reader layout for a theme, wires its
 * buttons and seek bar, and forwards web view, fragment and popup events to the controller, always
 * cast to ReflowableEbookControllerImpl. initialize must run first, because it fills every
 * lateinit view, and onResume registers this object as the controller's callback so that
 * locations, bookmarks, highlights and search hits come back here. Size changes of the main web
 * view are debounced, and the stable size in dp is sent to the controller on an IO coroutine.
 * Per-chapter page counts come from one hidden worker web view at a time.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.ui.ebook.BookImageZoomFragment
import com.soldavo.android.ui.widget.SingleSelectViewGroup
import com.soldavo.android.util.displayTitleExpiredDialog
import com.soldavo.android.util.updateMaxLinesForHoopla

import java.io.ByteArrayInputStream
import java.net.URLEncoder

import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.comic.ComicReaderMode
import com.soldavo.android.ui.ebook.presenter.BookPresenter
import com.soldavo.android.ui.recyclerview.SharedGlobalLayoutListener
import com.soldavo.android.ui.util.WindowUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Implements the callback interfaces of the web view, controller, fragments and popup menus, so
 * all of them report back to this one object. The initializer of isHorizontalMode casts controller
 * to ReflowableEbookControllerImpl, so passing a controller of any other type throws
 * ClassCastException during construction.
 */
class ReflowableBookPresenter(
    val activity: AppCompatActivity,
    val controller: ReflowableEbookController,
) : BookPresenter,
    ReflowableWebView.Callback,
    ReflowableEbookController.Callback,
    ReflowableEbookNavigationFragment.Callback,
    ReflowableEbookSearchFragment.Callback,
    ReflowableEbookSettingsMenu.Callback,
    ReflowableEbookHighlightFragment.Callback,
    ReflowableEbookHighlightMenu.Callback,
    ReflowableLookUpFragment.Callback {

    /**
     * The main_container from the layout. The worker web view is inserted here at index 0, and
     * some Snackbars anchor to it.
     */
    private lateinit var container: ViewGroup
    /**
     * The visible reader web view. Each run of inflateViewWithTheme rebinds it to the freshly
     * inflated instance.
     */
    private lateinit var webView: ReflowableWebView
    /**
     * Its visibility is the only state areMenusVisible reads, so setMenuVisibility must keep it in
     * step with touchInterceptor.
     */
    private lateinit var ebookToolbars: View
    /**
     * Shown together with the toolbars and popups to catch taps on the reader; a tap on it hides
     * the menus.
     */
    private lateinit var touchInterceptor: View
    private lateinit var bookmarkButton: ImageView
    /**
     * The bottom-menu labels for chapter title, pages left in the chapter and book location; they
     * stay filled in both horizontal and vertical mode.
     */
    lateinit var bottomMenuChapterLabel: TextView
    lateinit var bottomMenuChapterLocation: TextView
    lateinit var bottomMenuBookLocation: TextView
    /**
     * The in-reader overlay labels and progress strip; the location and progress updates are
     * written to them only in horizontal mode.
     */
    private lateinit var readerChapterLabel: TextView
    private lateinit var readerChapterLocation: TextView
    private lateinit var readerBookLocation: TextView
    private lateinit var readerProgressView: View
    /**
     * The seek bar's progress is the zero-based page index: page n of t is shown as progress n - 1
     * with max t - 1.
     */
    lateinit var bookProgress: SeekBar
    private lateinit var loadingView: TextView
    /**
     * Previous and next chapter buttons; showLoading hides both, and the set...ButtonVisible
     * callbacks show them again only where a neighbouring spine item exists.
     */
    private lateinit var previous: Button
    private lateinit var next: Button

    /**
     * Rebuilt on every inflateViewWithTheme with this presenter as callback, so state held in an
     * older instance does not carry over a theme change.
     */
    private lateinit var navigationFragment: ReflowableEbookNavigationFragment
    private lateinit var searchFragment: ReflowableEbookSearchFragment
    private lateinit var settingsMenu: ReflowableEbookSettingsMenu
    private lateinit var highlightMenu: ReflowableEbookHighlightMenu
    private lateinit var lookUpFragment: ReflowableLookUpFragment

    /**
     * Guards initialize so the layout is inflated only once per presenter; later re-inflations go
     * through onEbookSettingsChanged.
     */
    private var initialized = false
    /**
     * True when the web view reports a non-blank active bookmark CFI. It picks the bookmark icon
     * and decides whether a button press deletes or creates a bookmark.
     */
    private var currentPageBookmarked = false
    /**
     * Whether the reader pages horizontally. Controls whether the horizontal-only UI
     * (progress bar, page counts, readerChapterLocation) is shown. Updated in
     * onEbookSettingsChanged when the reader orientation changes.
     */
    private var isHorizontalMode: Boolean =
        (controller as ReflowableEbookControllerImpl).readerOrientation == ReaderOrientation.HORIZONTAL

    /**
     * Hidden worker WebView used to calculate a chapter's page count without
     * clobbering the visible main [webView]. At any given time only ONE worker
     * is alive.
     */
    private var workerWebView: ReflowableWebView? = null

    /** Replaced with the list of PaginationSummary objects once pagination is loaded **/
    var paginationSummary: List<PaginationSummary> = emptyList()

    /**
     * Previous (wdp, hdp) pair sent to the web view. Initialized to the sentinel
     * (-1f, -1f) so the next measurement is always sent.
     */
    var lastSentWdp: Float = -1f
    var lastSentHdp: Float = -1f

    /**
     * Watches the main WebView for size changes via OnLayoutChangeListener and a
     * single rolling debounce coroutine.
     */
    private var sizeWatcherJob: Job? = null
    /**
     * Kept as a single instance so the remove-then-add pair in startWatchingWebViewSize and the
     * removal in stopWatchingWebViewSize refer to the same object; a new lambda on each call could
     * never be removed.
     */
    private val layoutChangeListener: View.OnLayoutChangeListener =
        View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            // Any previously-scheduled job with an older epoch will notice it's stale
            // and bail out.
            scheduleStableSpecsDispatch()
        }

    /**
     * Monotonic counter used to invalidate in-flight stability checks. Incremented on
     * every scheduled dispatch. Background stability jobs capture a generation value; if
     * the counter has advanced by the time they finish, they must bail out.
     */
    @Volatile private var sizeEpoch: Int = 0

    /**
     * Uses the toolbar container's visibility as the menu state; handleScreenTap toggles based on
     * it.
     */
    private fun areMenusVisible(): Boolean {
        return ebookToolbars.visibility == View.VISIBLE
    }

    /**
     * Tears down the worker web view. A throw at any step is swallowed and skips the remaining
     * steps, including resetting workerWebView to null.
     */
    private fun clearWorkerWebView() {
        try {
            // Detached from the presenter first, so a late onPageReady from the dying worker does
            // not reach the controller.
            workerWebView?.callback = null
            container.removeView(workerWebView)
            workerWebView?.destroy()
            workerWebView = null
        } catch (exception: Throwable) {
            // Best-effort cleanup; ignore if already detached.
        }
    }

    /**
     * popBackStack is asynchronous, so the top fragment leaves on the next frame; the system bars
     * are hidden again because the menus were shown with them.
     */
    private fun closeMenuView() {
        WindowUtils.hideStatusAndNavigationBars(activity.window)
        activity.supportFragmentManager.popBackStack()
    }

    /**
     * Called when a page is ready, after an external link is launched, or when restoring a
     * location fails; showLoading is its counterpart.
     */
    private fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    /**
     * Rebuilds the whole reader UI. setTheme must come before setContentView so that the inflated
     * views resolve the new theme's attributes. Every lateinit view, fragment and popup is
     * reassigned here, which is why a theme change must go through this method before any other
     * view is touched.
     */
    private fun inflateViewWithTheme(theme: Theme) {
        activity.setTheme(theme.themeResourceId)

        activity.setContentView(R.layout.activity_ebook_reader)

        container = activity.findViewById(R.id.main_container)
        webView = activity.findViewById<ReflowableWebView>(R.id.web_view).also {
            it.orientation = (controller as ReflowableEbookControllerImpl).readerOrientation
            // Fresh WebView: forget the previously sent dims so the next
            // measurement is sent again.
            lastSentWdp = -1f
            lastSentHdp = -1f
            // Inside also, webView still holds the previous instance, so this detaches the
            // listener from the old view and cancels its pending job. On the first call the
            // property is uninitialized and the step is skipped.
            if (::webView.isInitialized) stopWatchingWebViewSize()

        }
        // Attaches the layout listener to the new web view, so its first layout schedules a size
        // dispatch; the reset above ensures that dispatch is not deduplicated away.
        startWatchingWebViewSize()

        // Clear the WebView cache on old Chrome versions
        if (((controller as ReflowableEbookControllerImpl).ebookResourceManager.prefs)
                .getInt("key-chrome-version", 30) < 70
        ) {
            // A missing preference reads as 30, which is below 70, so the cache is cleared
            // whenever no version has been stored.
            webView.clearCache(true)
        }

        ebookToolbars = activity.findViewById(R.id.ebook_toolbars)

        // The back arrow finishes the activity outright instead of popping a fragment.
        activity.findViewById<View>(R.id.back_button).setOnClickListener {
            activity.finish()
        }

        activity.findViewById<View>(R.id.search_button).setOnClickListener {
            showFragment(searchFragment)
        }

        activity.findViewById<View>(R.id.navigation_button).setOnClickListener {
            showFragment(navigationFragment)
        }

        // Before the settings popup opens, all fragments are popped synchronously, and the popup
        // controls are synced with the stored theme and orientation.
        activity.findViewById<View>(R.id.settings_button).setOnClickListener {
            activity.supportFragmentManager.popBackStackImmediate(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )

            // If the popup has no content view yet, syncing is skipped, but the popup is still
            // shown below.
            settingsMenu.contentView?.let { rootView ->
                val themeGroup: SingleSelectViewGroup = rootView.findViewById(R.id.theme_group)
                val deviceInDarkMode = Framework.deviceConfiguration.isDeviceInDarkMode()

                // Maps the stored theme to its option. Example: SYSTEM on Android 9 always selects
                // light, and on Android 10+ it selects dark only while the device is in dark mode.
                val id = when (settingsMenu.resourceManager.theme) {
                    Theme.LIGHT -> R.id.light_theme
                    Theme.DARK -> R.id.dark_theme
                    Theme.GRAY -> R.id.gray_theme
                    Theme.SEPIA -> R.id.sepia_theme
                    Theme.MINT -> R.id.mint_theme
                    else -> {
                        // Other themes follow the device's dark mode on Android 10+,
                        // otherwise fall back to light.
                        val isDark = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && deviceInDarkMode
                        if (isDark) R.id.dark_theme else R.id.light_theme
                    }
                }

                // The layout listener is added only when the selection is not the light option.
                if (id != R.id.light_theme) {
                    themeGroup.viewTreeObserver.addOnGlobalLayoutListener(
                        SharedGlobalLayoutListener(2, themeGroup, themeGroup.findViewById<View>(id))
                    )
                }

                val systemCheckBox = rootView.findViewById<CheckBox>(R.id.use_device_theme)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // System theme mode is only supported on Android 10+. Hide the checkbox
                    // on older devices so users can't toggle a mode that can't take effect.
                    systemCheckBox.visibility = View.GONE
                } else {
                    // The listener is removed before isChecked is set and reattached afterwards,
                    // so syncing the box from preferences does not trigger ThemeCheckedListener.
                    systemCheckBox.setOnCheckedChangeListener(null)
                    systemCheckBox.isChecked = settingsMenu.resourceManager.theme == Theme.SYSTEM
                    systemCheckBox.setOnCheckedChangeListener(
                        ThemeCheckedListener(settingsMenu, deviceInDarkMode),
                    )
                }
                themeGroup.select(id, false)

                val verticalScrollCheckBox = rootView.findViewById<SwitchCompat>(R.id.vertical_scroll)
                // With TalkBack on, vertical scrolling is forced off and disabled, and the
                // explanatory text is swapped for the not-available description.
                if (settingsMenu.callback?.isTalkbackEnabled() == true) {
                    verticalScrollCheckBox.isChecked = false
                    verticalScrollCheckBox.isEnabled = false
                    verticalScrollCheckBox.contentDescription = verticalScrollCheckBox
                        .context.getString(R.string.vertical_scroll_disabled_setting_description)
                    settingsMenu.contentView.findViewById<View>(R.id.vertical_scroll_description)
                        .visibility = View.GONE
                    settingsMenu.contentView.findViewById<View>(R.id.vertical_scroll_not_available_description)
                        .visibility = View.VISIBLE
                } else {
                    verticalScrollCheckBox.setOnClickListener(null)
                    // The stored orientation name is parsed with valueOf. A missing or null value
                    // falls back to HORIZONTAL, while an unknown stored name would throw
                    // IllegalArgumentException.
                    verticalScrollCheckBox.isChecked =
                        ReaderOrientation.valueOf(
                            settingsMenu.resourceManager.prefs
                                .getString(
                                    "key-reader-orientation",
                                    ReaderOrientation.HORIZONTAL.name,
                                ) ?: ReaderOrientation.HORIZONTAL.name,
                        ) == ReaderOrientation.VERTICAL
                    verticalScrollCheckBox.setOnClickListener(
                        SwitchClickListener(settingsMenu, verticalScrollCheckBox, 0)
                    )
                }
            }

            // Anchored at the toolbar background with end gravity. The touch interceptor is then
            // shown so taps on the reader are caught while the popup is up.
            settingsMenu.showAsDropDown(
                settingsMenu.container.findViewById<View>(R.id.toolbar_bg),
                0,
                0,
                Gravity.END
            )
            touchInterceptor.visibility = View.VISIBLE
        }

        bookmarkButton = activity.findViewById(R.id.bookmark_button)
        // The icon flips immediately on press. A deletion tells the web view and then the
        // controller on an IO coroutine not tied to the activity lifecycle, while a creation is
        // reported back later through onBookmarkCreated.
        bookmarkButton.setOnClickListener {
            if (currentPageBookmarked) {
                bookmarkButton.setImageResource(R.drawable.ic_bookmark_unselected)
                webView.deleteActiveBookmark()

                CoroutineScope(Dispatchers.IO).launch { (controller as ReflowableEbookControllerImpl).onActiveBookmarkDeleted() }
            } else {
                bookmarkButton.setImageResource(R.drawable.ic_bookmark_selected)
                webView.createBookmark()
            }
        }

        bottomMenuChapterLabel = activity.findViewById(R.id.chapter_title)
        bottomMenuChapterLocation = activity.findViewById(R.id.chapter_location)
        bottomMenuBookLocation = activity.findViewById(R.id.book_location)

        readerChapterLabel = activity.findViewById(R.id.reader_chapter_title)
        readerChapterLocation = activity.findViewById(R.id.reader_chapter_location)
        readerBookLocation = activity.findViewById(R.id.reader_book_location)
        readerProgressView = activity.findViewById(R.id.reader_progress_bar)

        // The state of the horizontal-only views follows the orientation read at construction or
        // last set in onEbookSettingsChanged.
        if (isHorizontalMode) {
            activity.findViewById<View>(R.id.horizontal_only_views).visibility = View.VISIBLE
        } else {
            activity.findViewById<View>(R.id.horizontal_only_views).visibility = View.GONE
        }

        // Runs now that readerChapterLocation exists; on earlier calls the method returns at its
        // isInitialized guard.
        updateReaderChapterLocationVisibility()

        bookProgress = activity.findViewById(R.id.book_progress)
        bookProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // TalkBack moves the bar by accessibility actions, which send no touch, so the page
            // opens here; a finger drag opens it on release (touch listener below).
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is true for accessibility actions too, so the TalkBack check keeps
                // finger drags from opening a page at every step of the drag.
                if (fromUser && isTalkbackEnabled()) handleIntValue(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
        // Sends the raw zero-based progress to the controller. Example: releasing at progress 9 on
        // a 200-page bar passes 9, which is page 10 as displayed.
        val onPageSelected: (Int) -> Unit = { page ->
            showLoading()
            (controller as ReflowableEbookControllerImpl).onPageSelected(page)
        }
        val talkbackEnabled: () -> Boolean = {
            (controller as ReflowableEbookControllerImpl).context.isTalkbackEnabled()
        }
        // Returning false lets the SeekBar keep handling the drag itself; only ACTION_UP opens the
        // selected page.
        bookProgress.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) onPageSelected((view as SeekBar).progress)
            false
        }
        bookProgress.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            // With TalkBack on, the bar is read as the book location ("page x of y"), not a percent.
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // TalkBack then reads the same text as bottomMenuBookLocation, which
                // onLocationChanged or the page-calculation progress keeps current.
                if (talkbackEnabled()) info.contentDescription = bottomMenuBookLocation.text
            }
        })
        // Stays disabled until onLocationChanged supplies a page count, and is disabled again
        // while pages are being calculated.
        bookProgress.isEnabled = false

        loadingView = activity.findViewById(R.id.loading_view)

        previous = activity.findViewById(R.id.previous)
        previous.setOnClickListener { loadPreviousChapter() }
        next = activity.findViewById(R.id.next)
        next.setOnClickListener { loadNextChapter() }

        // Given the chapter list now; loadChapter refreshes it on each chapter load.
        navigationFragment = ReflowableEbookNavigationFragment().apply {
            this.callback = this@ReflowableBookPresenter
            this.chapters = (controller as ReflowableEbookControllerImpl).ebook.chapters
        }
        searchFragment = ReflowableEbookSearchFragment().apply {
            this.callback = this@ReflowableBookPresenter
        }

        settingsMenu = ReflowableEbookSettingsMenu(
            activity,
            activity.window.decorView as ViewGroup
        ).apply { this.callback = this@ReflowableBookPresenter }

        // Created against the current webView so its popup position is taken relative to the
        // reader.
        highlightMenu = ReflowableEbookHighlightMenu(
            activity,
            webView
        ).apply { this.callback = this@ReflowableBookPresenter }

        touchInterceptor = activity.findViewById(R.id.touch_interceptor)
        // Tapping the interceptor hides toolbars and interceptor together.
        touchInterceptor.setOnClickListener { setMenuVisibility(false) }

        lookUpFragment = ReflowableLookUpFragment().apply {
            this.callback = this@ReflowableBookPresenter
        }

        // If a worker WebView is still calculating pages, re-attach it to the
        // new container so its page calculation can finish.
        workerWebView?.let { worker ->
            try {
                (worker.parent as? ViewGroup)?.removeView(worker)
            } catch (exception: Throwable) {
                // Already detached; ignore.
            }
            // Index 0 puts the worker first among the container's children, so it is drawn beneath
            // the main web view and the toolbars.
            try {
                container.addView(worker, 0, worker.layoutParams)
            } catch (exception: Throwable) {
                // Can't reattach - drop it.
                clearWorkerWebView()
            }
        }

        // darkTheme is false on API 34 (UPSIDE_DOWN_CAKE) and below, and true only on later
        // releases.
        WindowUtils.applyWindowInsetShims(
            activity.window.decorView,
            activity.findViewById<View>(R.id.status_bar_shim),
            darkTheme = !(Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE),
        )
        // false asks for light status-bar icons, which suit a dark bar background.
        WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = false

        (controller as ReflowableEbookControllerImpl).businessAnalyticsService.onPageLoaded(
            GenericPageLoadEvent(
                BusinessAnalyticsViewName.REFLOWABLE_EBOOK_PLAYER,
            ),
        )
    }

    /**
     * Opens a page picked on the book progress bar, as its onPageSelected does; this is the Int
     * that ReflowableBookPresenterCallback hands over with classId 0.
     */
    fun handleIntValue(page: Int) {
        // The same path as the touch-release lambda: show the spinner, then let the controller
        // load the page.
        showLoading()
        (controller as ReflowableEbookControllerImpl).onPageSelected(page)
    }

    /**
     * Strictly greater than 1.6: a font scale of 1.6 gives false, and 1.7 gives true.
     */
    private fun isFontScaleLarge(): Boolean {
        return activity.resources.configuration.fontScale >
                ADAPTIVE_CHAPTER_LOCATION_FONT_SCALE_THRESHOLD
    }

    /**
     * -1 is the window's "no override" value, so a missing or unreadable preference leaves
     * brightness to the system. The attributes object must be assigned back for the window to
     * apply the change.
     */
    private fun restoreScreenBrightness() {
        val brightness = activity.window.attributes
        val ereader = (controller as ReflowableEbookControllerImpl).ebookResourceManager
        var screenBrightness = -1f
        try {
            // getFloat throws ClassCastException if the key was stored as another type; that case
            // is caught and keeps -1.
            screenBrightness = ereader.prefs.getFloat("key-screen-brightness", -1f)
        } catch (exception: Throwable) {
            // Keep the system default brightness
        }
        brightness.screenBrightness = screenBrightness
        activity.window.attributes = brightness
    }

    /**
     * Debounced "the layout has been stable for long enough, send the specs" helper,
     * called from [layoutChangeListener] on every view-size change.
     *
     * Uses a single rolling coroutine tied to the activity's lifecycleScope. Each call
     * bumps [sizeEpoch], cancels whatever job is running, and starts a fresh one, so a
     * flurry of layout events collapses into a single dispatch once the size is stable.
     */
    private fun scheduleStableSpecsDispatch(
        initialDelayMillis: Long = 400L,
        stableForMillis: Long = 650L,
        pollIntervalMillis: Long = 50L,
        timeoutMillis: Long = 3500L,
    ) {
        // Bumping the epoch before cancelling means that even a job already past its last
        // suspension point sees a newer epoch and returns without dispatching.
        sizeEpoch++
        val myEpoch = sizeEpoch
        // Only the newest job survives; earlier ones are cancelled at their next delay.
        sizeWatcherJob?.cancel()
        // Runs on the main thread because it reads view sizes, and in lifecycleScope so destroying
        // the activity cancels a pending check.
        sizeWatcherJob = activity.lifecycleScope.launch(Dispatchers.Main) {
            delay(initialDelayMillis)
            // With the defaults, the first sample after the 400 ms delay always counts as a
            // change, because the last size starts at -1. Sampling every 50 ms, an unchanged size
            // breaks the loop 650 ms later, so a dispatch comes about 1050 ms after the last
            // layout event.
            val startedAt = System.currentTimeMillis()
            var lastWidth = -1
            var lastHeight = -1
            var stableSince = startedAt
            while (isActive && sizeEpoch == myEpoch) {
                val now = System.currentTimeMillis()
                val width = webView.width
                val height = webView.height
                if (width != lastWidth || height != lastHeight) {
                    lastWidth = width
                    lastHeight = height
                    stableSince = now
                } else if (width > 0 && height > 0 && now - stableSince >= stableForMillis) {
                    break
                }
                // After 3500 ms of polling the loop ends even if the size is still changing, and
                // the latest positive size is sent anyway.
                if (now - startedAt >= timeoutMillis) {
                    break
                }
                delay(pollIntervalMillis)
            }
            // Another layout event arrived in the meantime - it replaced us.
            if (sizeEpoch != myEpoch || lastWidth <= 0 || lastHeight <= 0) return@launch
            // Converts pixels to dp. Example: 1080 x 2200 px at density 2.75 gives about 392.7 x
            // 800 dp.
            val density = activity.resources.displayMetrics.density
            val wdp = lastWidth / density
            val hdp = lastHeight / density
            // An identical dp pair is not resent. Resetting lastSentWdp and lastSentHdp to -1
            // elsewhere forces the next measurement through.
            if (wdp == lastSentWdp && hdp == lastSentHdp) return@launch
            lastSentWdp = wdp
            lastSentHdp = hdp
            val impl = controller as ReflowableEbookControllerImpl
            // The controller call runs on IO in a scope not tied to the lifecycle, and passes the
            // stored browser version, which reads as 30 when missing.
            CoroutineScope(Dispatchers.IO).launch {
                impl.onDeviceSpecifications(wdp, hdp, impl.ebookResourceManager.prefs.getInt("key-chrome-version", 30))
            }
        }
    }

    /**
     * Toolbars and the touch interceptor are always shown or hidden together, so a tap anywhere
     * outside the menus closes them.
     */
    internal fun setMenuVisibility(shouldShowMenu: Boolean) {
        ebookToolbars.visibility = if (shouldShowMenu) View.VISIBLE else View.GONE
        touchInterceptor.visibility = if (shouldShowMenu) View.VISIBLE else View.GONE
    }

    /**
     * Hidden only when both hold: portrait orientation and a font scale above the threshold;
     * landscape always keeps it visible.
     */
    private fun shouldHideReaderChapterLocation(): Boolean {
        return activity.resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT && isFontScaleLarge()
    }

    /**
     * Keeps at most one fragment on the stack: the settings popup is dismissed, everything is
     * popped synchronously, and the new fragment is tagged and named by its canonical class name.
     * onHighlightFailure finds the highlight fragment by that tag.
     */
    private fun showFragment(fragmentToBeDisplayed: Fragment) {
        settingsMenu.dismiss()
        // Pop any existing fragments from the stack before showing new fragment
        activity.supportFragmentManager
            .popBackStackImmediate(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        activity.supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.main_container,
                fragmentToBeDisplayed,
                fragmentToBeDisplayed::class.java.canonicalName
            )
            .addToBackStack(fragmentToBeDisplayed::class.java.canonicalName)
            .commit()
    }

    /**
     * Chapter buttons are hidden while loading; the web view turns them back on through the
     * set...ButtonVisible callbacks.
     */
    fun showLoading() {
        setPreviousChapterButtonVisible(false)
        setNextChapterButtonVisible(false)
        loadingView.visibility = View.VISIBLE
    }

    private fun startWatchingWebViewSize() {
        // Ensure we never attach the listener twice (e.g. when inflateViewWithTheme
        // runs multiple times for the same webView instance across theme changes).
        webView.removeOnLayoutChangeListener(layoutChangeListener)
        webView.addOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * Also cancels any pending debounce, so a web view about to be replaced cannot have its size
     * sent.
     */
    private fun stopWatchingWebViewSize() {
        webView.removeOnLayoutChangeListener(layoutChangeListener)
        sizeWatcherJob?.cancel()
        sizeWatcherJob = null
    }

    /**
     * The content description changes along with the icon, so TalkBack announces whether a press
     * adds or removes a bookmark.
     */
    private fun updateBookmarkIcon() {
        if (currentPageBookmarked) {
            bookmarkButton.setImageResource(R.drawable.ic_bookmark_selected)
            bookmarkButton.contentDescription =
                activity.resources.getString(R.string.remove_bookmark_button_content_description)
        } else {
            bookmarkButton.setImageResource(R.drawable.ic_bookmark_unselected)
            bookmarkButton.contentDescription =
                activity.resources.getString(R.string.add_bookmark_button_content_description)
        }
    }

    /**
     * Example: page 10 of 12 leaves 2 and uses the multiple-pages message, 11 of 12 uses the
     * one-page message, and 12 of 12 uses the last-page message.
     */
    private fun updatePagesLeftInChapter(currentPage: Int, totalPages: Int) {
        val pagesLeft = totalPages - currentPage
        val pagesLeftString = when (pagesLeft) {
            0 -> activity.getString(R.string.last_page_message)
            1 -> activity.getString(R.string.one_page_left_message)
            else -> activity.getString(R.string.multiple_pages_left_message, pagesLeft)
        }

        bottomMenuChapterLocation.text = pagesLeftString

        // The overlay copy is updated only when the overlay is in use and not hidden for a large
        // font in portrait.
        if (isHorizontalMode && !shouldHideReaderChapterLocation()) {
            readerChapterLocation.text = pagesLeftString
        }
    }

    private fun updateReaderChapterLocationVisibility() {
        // onResume can run this before inflateViewWithTheme has assigned the view, so it returns
        // early instead of throwing UninitializedPropertyAccessException.
        if (!::readerChapterLocation.isInitialized) {
            return
        }

        readerChapterLocation.isVisible = !shouldHideReaderChapterLocation()
    }

    /**
     * Measures one chapter's page count offscreen. A new worker web view with the reader's
     * orientation loads the chapter; when it reports onPageReady, it is torn down and its
     * totalPages is handed to the controller for chapterIndex. Starting a new calculation discards
     * any unfinished one, whose result is then never reported.
     */
    override fun calculatePagesForChapterWithIndexAndUrl(
        chapterIndex: Int,
        url: String
    ) {
        // Detach/destroy any previous worker so at most ONE calculation is in flight.
        clearWorkerWebView()

        // Use explicit 0dp x 0dp so the worker, which is offscreen paging
        // infrastructure, can't influence the main webView's layout pass.
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        // Built from the activity, so if the activity is recreated the worker must be moved into
        // the new container, as inflateViewWithTheme does.
        val worker = ReflowableWebView(activity)
        container.addView(worker, 0, params)

        worker.orientation = (controller as ReflowableEbookControllerImpl).readerOrientation
        // The worker ignores every callback except resource loading, which it needs to render the
        // chapter, and onPageReady, which carries the page count.
        worker.callback = object : ReflowableWebView.Callback {
            override fun createHighlight(
                cfi: String,
                position: Int,
                snippet: String,
                deletedHighlightCfis: List<String>
            ) = Unit

            override fun getHtmlResource(filePath: String?) =
                (controller as ReflowableEbookControllerImpl).getHtmlResource(filePath)
            override fun loadPreviousChapter() = Unit
            override fun loadNextChapter() = Unit
            override fun setPreviousChapterButtonVisible(visible: Boolean) = Unit
            override fun setNextChapterButtonVisible(visible: Boolean) = Unit
            override fun setActiveBookmark(activeBookmarkCfi: String) = Unit
            override fun onLinkClicked(url: String?) = Unit
            override fun onLocationUpdate(
                currentPage: Int,
                totalPages: Int,
                cfi: String,
                activeBookmarkCfi: String,
            ) = Unit
            override fun onHighlightClicked(cfi: String) = Unit
            override fun onBookmarkCreated(
                cfi: String,
                position: Int,
                snippet: String
            ) = Unit
            override fun performSearch(query: String?) = Unit
            override fun defineWord(word: String?) = Unit
            override fun handleScreenTap() = Unit
            override fun displayImage(url: String) = Unit
            override fun onPageReady(
                currentPage: Int,
                totalPages: Int,
                cfi: String,
                activeBookmarkCfi: String,
            ) {
                // Clear before dispatching so the next chapter's worker (if any)
                // can find a clean slot.
                clearWorkerWebView()
                (controller as ReflowableEbookControllerImpl).onPagesCalculatedForChapter(chapterIndex, totalPages)
            }
        }

        // Stored after loading starts, so a later call, a settings change or re-inflation can find
        // and clear or reattach it.
        worker.loadChapter(url)
        workerWebView = worker
    }

    /**
     * All four close callbacks share closeMenuView: pop the top fragment and hide the system bars.
     */
    override fun closeEbookNavigationView() {
        closeMenuView()
    }

    override fun closeHighlightView() {
        closeMenuView()
    }

    override fun closeLookUpView() {
        closeMenuView()
    }

    override fun closeSearchView() {
        closeMenuView()
    }

    /**
     * Passes the new highlight and the CFIs it replaced straight to the controller.
     */
    override fun createHighlight(
        cfi: String,
        position: Int,
        snippet: String,
        deletedHighlightCfis: List<String>
    ) {
        (controller as ReflowableEbookControllerImpl).createHighlight(cfi, position, snippet, deletedHighlightCfis)
    }

    /**
     * Null or blank words are ignored. The fragment is shown before the lookup starts, but its
     * commit is asynchronous, and onLookUpPhraseResult drops a result that arrives before the
     * fragment is added.
     */
    override fun defineWord(word: String?) {
        word?.let {
            if (word.isNotBlank()) {
                showFragment(lookUpFragment)
                (controller as ReflowableEbookControllerImpl).lookUpPhrase(it)
            }
        }
    }

    /**
     * Removed from the page first so it disappears at once, then from the controller's store.
     */
    override fun deleteHighlight(highlight: Highlight) {
        webView.deleteHighlight(highlight.cfi)
        (controller as ReflowableEbookControllerImpl).deleteHighlight(highlight)
    }

    /**
     * The decrypted image bytes are decoded into a bitmap on the calling thread. After the cast in
     * the first argument, Kotlin smart-casts controller, so ebookDataSource needs no second cast.
     */
    override fun displayImage(src: String) {
        val bookImageZoomFragment = BookImageZoomFragment()
        bookImageZoomFragment.bitmap = BitmapDrawable(
            (controller as ReflowableEbookControllerImpl).context.context.resources,
            ByteArrayInputStream(controller.ebookDataSource.getDecryptedFile(src))
        ).bitmap
        showFragment(bookImageZoomFragment)
    }

    /**
     * Reflowable books always report page mode.
     */
    override fun getComicReaderMode(): ComicReaderMode {
        return ComicReaderMode.PAGE
    }

    override fun getHtmlResource(filePath: String?): FileMetaData {
        return (controller as ReflowableEbookControllerImpl).getHtmlResource(filePath)
    }

    /**
     * Theme palette colors are strings; parseColor throws IllegalArgumentException if the palette
     * holds an unrecognized format.
     */
    override fun getRestoreBackgroundColor(): Int {
        return Color.parseColor(
            (controller as ReflowableEbookControllerImpl).ebookResourceManager
                .theme.getThemePalette(activity).bgColor
        )
    }

    override fun handleScreenTap() {
        setMenuVisibility(!areMenusVisible())
    }

    /**
     * Volume up turns to the next page and volume down to the previous one. Returning true
     * consumes the key, so the system volume does not change; any other key returns false and gets
     * default handling.
     */
    override fun handleVolumeKey(keyCode: Int): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                webView.nextPage()
                true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                webView.previousPage()
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * Clears the last-sent size so the first stable layout is always dispatched, then inflates
     * with the stored theme and starts with menus hidden.
     */
    override fun initialize() {
        if (!initialized) {
            lastSentWdp = -1f
            lastSentHdp = -1f

            initialized = true
            inflateViewWithTheme((controller as ReflowableEbookControllerImpl).ebookResourceManager.theme)
            setMenuVisibility(false)
        }
    }

    override fun isTalkbackEnabled(): Boolean {
        return (controller as ReflowableEbookControllerImpl).context.isTalkbackEnabled()
    }

    /**
     * The action string equals Intent.ACTION_VIEW. A missing handler or bad URI shows the generic
     * error instead of throwing.
     */
    override fun launchBrowserWithUrl(url: String) {
        try {
            activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
        } catch (exception: Throwable) {
            // Best effort; report the failure instead of crashing
            onError(activity.getString(R.string.generic_error))
        }
    }

    /**
     * Sets this presenter as the main web view's callback before every load, so events from the
     * new chapter reach the controller.
     */
    override fun loadChapter(title: String, url: String) {
        showLoading()
        readerChapterLabel.text = title
        bottomMenuChapterLabel.text = title

        // Update the navigation fragment to reflect the newly loaded chapter
        navigationFragment.chapters = (controller as ReflowableEbookControllerImpl).ebook.chapters

        webView.callback = this@ReflowableBookPresenter
        webView.loadChapter(url)
    }

    /**
     * Hides the loading view that onLinkClicked showed, whether or not the launch succeeded.
     */
    override fun loadExternalLink(url: String) {
        val externalLinkIntent = Intent(Intent.ACTION_VIEW).also { it.data = Uri.parse(url) }
        try {
            activity.startActivity(externalLinkIntent)
        } catch (exception: Throwable) {
            // Best effort; report the failure instead of crashing
            onError(activity.getString(R.string.generic_error))
        }
        hideLoading()
    }

    override fun loadNextChapter() {
        // Guards the upper bound: with 5 spine items, index 4 makes 5 < 5 false, and nothing
        // happens.
        if ((controller as ReflowableEbookControllerImpl).currentSpineIndex + 1 < controller.ebook.spine.size) {
            controller.loadNextChapter()
        }
    }

    override fun loadPreviousChapter() {
        // Guards the lower bound: only an index of 1 or more can move back.
        if ((controller as ReflowableEbookControllerImpl).currentSpineIndex - 1 > -1) {
            controller.loadPreviousChapter()
        }
    }

    override fun onActivityRecreateRequired() {
        activity.recreate()
    }

    /**
     * Clearing the query to an empty string makes the controller forget the last search along with
     * the page marks.
     */
    override fun onBookSearchCleared() {
        webView.clearSearch()
        (controller as ReflowableEbookControllerImpl).query = ""
    }

    override fun onBookmarkCreated(
        cfi: String,
        position: Int,
        snippet: String
    ) {
        // The controller takes position before cfi, unlike this callback's order.
        CoroutineScope(Dispatchers.IO).launch { (controller as ReflowableEbookControllerImpl).onBookmarkCreated(position, cfi, snippet) }
    }

    override fun onBookmarkDeleted(bookmark: BookmarkListItem) {
        CoroutineScope(Dispatchers.IO).launch { (controller as ReflowableEbookControllerImpl).onBookmarkDeleted(bookmark) }
    }

    /**
     * Same order as the other selection handlers: close the fragment, show the spinner, hide the
     * menus, then let the controller navigate.
     */
    override fun onBookmarkSelected(bookmark: BookmarkListItem) {
        closeMenuView()
        showLoading()
        setMenuVisibility(false)
        CoroutineScope(Dispatchers.IO).launch { (controller as ReflowableEbookControllerImpl).onBookmarkSelected(bookmark) }
    }

    override fun onBookmarksLoaded(bookmarks: List<BookmarkGroup>) {
        // Flattens the groups into one list: each group adds a heading with its item count, its
        // items, then a divider. Example: groups of 3 and 1 bookmarks give 8 rows. An empty input
        // clears the list and skips the adapter notification; only the visibility update runs.
        navigationFragment.bookmarks.clear()

        if (bookmarks.isNotEmpty()) {
            bookmarks.forEach {
                navigationFragment.bookmarks.apply {
                    add(ReflowableEbookNavigationFragment.Heading(it.label, it.bookmarks.size.toString()))
                    addAll(it.bookmarks)
                    add(ReflowableEbookNavigationFragment.Divider)
                }
            }

            navigationFragment.bookmarksRecyclerView?.adapter?.notifyDataSetChanged()
        }

        navigationFragment.updateVisibilityForBookmarkViews()
    }

    /**
     * Only the current chapter's bookmarks go to the page so it can mark them.
     */
    override fun onBookmarksLoadedForCurrentChapter(bookmarks: List<Bookmark>) {
        webView.setBookmarksForChapter(bookmarks)
    }

    /**
     * Same sequence as the other selection handlers, but the controller call runs on the calling
     * thread instead of an IO coroutine.
     */
    override fun onChapterSelected(chapter: Chapter) {
        closeMenuView()
        showLoading()
        setMenuVisibility(false)
        (controller as ReflowableEbookControllerImpl).onChapterSelected(chapter)
    }

    override fun onDefaultHighlightStyleChanged(style: HighlightStyle) {
        webView.setDefaultHighlightStyle(style)
    }

    /**
     * Closing the dialog finishes the reader activity.
     */
    override fun onEbookLicenseExpired() {
        displayTitleExpiredDialog(
            activity,
            { activity.finish() },
            (controller as ReflowableEbookControllerImpl).ebookResourceManager.theme.dialogTheme,
        )
    }

    /**
     * A theme change rebuilds the whole UI and reloads bookmarks and highlights, because the new
     * fragments start with empty lists. Every change shows the spinner and clears the web view
     * cache. Changes that need page calculation also drop the worker and the summary, and apply
     * any new orientation, before the controller applies the settings.
     */
    override fun onEbookSettingsChanged(settings: ReaderSettings) {
        if (settings.theme != null) {
            settingsMenu.dismiss()
            inflateViewWithTheme(settings.theme)
            setMenuVisibility(false)

            (controller as ReflowableEbookControllerImpl).loadBookmarks()
            controller.loadHighlights()
        }

        // Invalidate whatever cached render the webView holds from the previous
        // settings.
        showLoading()
        webView.clearCache(true)

        if (ReflowableEbookControllerImpl.requiresPageCalculation(settings)) {
            // Drop the previous pagination results; they are recalculated for the
            // new settings.
            clearWorkerWebView()
            paginationSummary = emptyList()

            // A null orientation keeps the current mode; only a non-null value flips the
            // horizontal-only views and the web view.
            settings.readerOrientation?.let { orientation ->
                isHorizontalMode = orientation == ReaderOrientation.HORIZONTAL
                webView.orientation = orientation

                if (isHorizontalMode) {
                    activity.findViewById<View>(R.id.horizontal_only_views).visibility = View.VISIBLE
                } else {
                    activity.findViewById<View>(R.id.horizontal_only_views).visibility = View.GONE
                }
            }
        }

        (controller as ReflowableEbookControllerImpl).applySettings(settings)
    }

    /**
     * Closes the navigation fragment and menus, then opens the highlight details as a tap on that
     * highlight would.
     */
    override fun onEditHighlightSelected(highlight: HighlightListItem) {
        closeEbookNavigationView()
        setMenuVisibility(false)
        onHighlightClicked(highlight.cfi)
    }

    /**
     * The OK action has an empty body; it only gives the Snackbar a dismiss button.
     */
    override fun onError(error: String) {
        Snackbar
            .make(activity.window.decorView.findViewById<View>(android.R.id.content), error, Snackbar.LENGTH_LONG)
            .setAction(R.string.ok_button_label) { }
            .show()
    }

    override fun onHighlightClicked(cfi: String) {
        // Matches by CFI and takes the first hit. An unknown CFI shows the generic error instead
        // of opening details.
        val highlight = (controller as ReflowableEbookControllerImpl).highlights.firstOrNull { it.cfi == cfi }
        if (highlight != null) {
            val highlightFragment = ReflowableEbookHighlightFragment()
            highlightFragment.callback = this
            highlightFragment.theme = (controller as ReflowableEbookControllerImpl).ebookResourceManager.theme
            // putSerializable requires the highlight type to implement Serializable; the fragment
            // reads it back under the same key.
            highlightFragment.arguments = Bundle().apply { putSerializable("EXTRA_HIGHLIGHT", highlight) }

            showFragment(highlightFragment)
        } else {
            onError(activity.getString(R.string.generic_error))
        }
    }

    override fun onHighlightCreated(cfi: String) {
        highlightMenu.cfi = cfi
        highlightMenu.highlightStyle =
            (controller as ReflowableEbookControllerImpl).ebookResourceManager.defaultHighlightStyle

        // Show highlight menu where the click occurred
        // If the cached point is closer to an edge than the default it could render highlight menu offscreen
        // To prevent that, we would need to calculate menu width
        val lastTouchPoint = webView.lastTouchPoint
        // If subtracting the corrections goes to zero or below, defaults are used. Example: a
        // touch at y = 40 with a correction of 120 gives -80, so y becomes defaultYOffset + 40 and
        // the menu opens below the touch.
        var x = lastTouchPoint.x - highlightMenu.xCorrection
        if (x <= 0) {
            x = highlightMenu.defaultXOffset
        }
        var y = lastTouchPoint.y - highlightMenu.yCorrection
        if (y <= 0) {
            y = highlightMenu.defaultYOffset + lastTouchPoint.y
        }
        highlightMenu.contentView
            ?.findViewById<SingleSelectViewGroup>(R.id.highlight_color_group)
            ?.let { colorGroup ->
                val id = when (highlightMenu.highlightStyle) {
                    HighlightStyle.STYLE_2 -> R.id.highlight_color_2
                    HighlightStyle.STYLE_3 -> R.id.highlight_color_3
                    HighlightStyle.STYLE_4 -> R.id.highlight_color_4
                    HighlightStyle.STYLE_5 -> R.id.highlight_color_5
                    HighlightStyle.STYLE_6 -> R.id.highlight_red_underline
                    else -> R.id.highlight_color_1
                }
                colorGroup.select(id, false)
            }
        highlightMenu.showAtLocation(webView, Gravity.NO_GRAVITY, x, y)
        // Prevent user from interacting with the reader until they've chosen a highlight style
        touchInterceptor.visibility = View.VISIBLE
    }

    override fun onHighlightFailure() {
        try {
            // Acts only when the highlight fragment is shown; the tag matches the one showFragment
            // sets from the canonical class name.
            if (activity.supportFragmentManager.findFragmentByTag(ReflowableEbookHighlightFragment::class.java.canonicalName) != null) {
                activity.supportFragmentManager.popBackStack()
                val snackbar = Snackbar.make(container, R.string.generic_error, Snackbar.LENGTH_LONG)
                snackbar.updateMaxLinesForHoopla()
                snackbar.setAction(android.R.string.ok) { }
                snackbar.show()
            }
        } catch (exception: Throwable) {
            // Best effort; a failure here is ignored
        }
    }

    /**
     * Follows the same sequence as onChapterSelected and hands the highlight to the controller to
     * navigate.
     */
    override fun onHighlightSelected(highlight: HighlightListItem) {
        closeMenuView()
        showLoading()
        setMenuVisibility(false)
        (controller as ReflowableEbookControllerImpl).onHighlightSelected(highlight)
    }

    override fun onHighlightStyleChanged(
        cfi: String,
        style: HighlightStyle
    ) {
        // Updates the page at once and persists the new style on an IO coroutine.
        webView.updateHighlight(cfi, style)
        CoroutineScope(Dispatchers.IO).launch { (controller as ReflowableEbookControllerImpl).updateHighlightStyle(cfi, style) }
    }

    override fun onHighlightsLoaded(highlights: List<HighlightGroup>) {
        // Builds the same heading, items and divider layout as onBookmarksLoaded, with the same
        // skip of the adapter notification when empty.
        navigationFragment.highlights.clear()

        if (highlights.isNotEmpty()) {
            highlights.forEach {
                navigationFragment.highlights.apply {
                    add(ReflowableEbookNavigationFragment.Heading(it.label, it.highlights.size.toString()))
                    addAll(it.highlights)
                    add(ReflowableEbookNavigationFragment.Divider)
                }
            }

            navigationFragment.highlightsRecyclerView?.adapter?.notifyDataSetChanged()
        }

        navigationFragment.updateVisibilityForHighlightViews()
    }

    override fun onHighlightsLoadedForCurrentChapter(highlights: List<Highlight>) {
        webView.setHighlightsForChapter(highlights)
    }

    override fun onLinkClicked(url: String?) {
        showLoading()
        val controller = this.controller as ReflowableEbookControllerImpl
        if (!url.isNullOrBlank()) {
            if (url.contains("file://")) {
                controller.onUrlClicked(url)
            } else {
                controller.callback?.loadExternalLink(url)
            }
        }
    }

    override fun onLocationChanged(currentPage: Int, totalPages: Int, currentProgress: Int) {
        val readerProgressText =
            activity.getString(R.string.reflowable_ebook_process_message, currentPage, totalPages)

        // currentProgress is a percentage. Example: 42 sets the progress strip to 0.42 of its
        // constrained width.
        if (isHorizontalMode) {
            readerBookLocation.text = readerProgressText

            (readerProgressView.layoutParams as ConstraintLayout.LayoutParams).also {
                it.matchConstraintPercentWidth = currentProgress / 100f
                readerProgressView.layoutParams = it
            }
        }

        // The summary is requested only while none is held and the controller has pagination for
        // at least as many chapters as the spine holds.
        if (paginationSummary.isEmpty() &&
            (controller as ReflowableEbookControllerImpl).pagination.size >=
            (controller as ReflowableEbookControllerImpl).ebook.spine.size
        ) {
            controller.loadPaginationSummary()
        }

        bottomMenuBookLocation.text = readerProgressText

        // Maps the 1-based page onto the 0-based bar. Example: page 1 of 200 gives max 199 and
        // progress 0.
        bookProgress.isEnabled = true
        bookProgress.max = totalPages - 1
        bookProgress.progress = currentPage - 1
    }

    override fun onLocationUpdate(
        currentPage: Int,
        totalPages: Int,
        cfi: String,
        activeBookmarkCfi: String,
    ) {
        // A non-blank active bookmark CFI means the current page is bookmarked.
        currentPageBookmarked = activeBookmarkCfi.isNotBlank()
        updateBookmarkIcon()
        updatePagesLeftInChapter(currentPage, totalPages)
        val controller = this.controller as ReflowableEbookControllerImpl
        // Debounce the frequency of license validation attempts
        val timestamp = System.currentTimeMillis()
        // Starts a license check only if more than 5000 ms have passed since the last one and none
        // is running. Example: a check at t skips updates at t + 3000 but allows one at t + 6000.
        // This method never clears checkingLicenseValidity, so another check starts only after
        // something else resets it.
        if (
            timestamp - controller.lastLicenseCheckTimestamp > LICENSE_CHECKING_DEBOUNCE_TIMEOUT_MS &&
            !controller.checkingLicenseValidity
        ) {
            controller.checkingLicenseValidity = true
            controller.lastLicenseCheckTimestamp = timestamp
            controller.checkLicense()
        }
        controller.onLocationChanged(currentPage, cfi, activeBookmarkCfi)
    }

    override fun onLookUpPhraseResult(result: LookUpResult) {
        // A result arriving after the fragment was removed, or before its commit ran, is dropped.
        if (lookUpFragment.isAdded) {
            val items = ArrayList<Any>()
            // Rows are built in order: a definitions header and definitions, a suggestions header
            // and suggestions, with null entries removed. Each section is added only if non-empty.
            if (result.definitions.isNotEmpty()) {
                items.add(ReflowableLookUpFragment.Header(lookUpFragment.context!!.getString(R.string.definition_label)))
                items.addAll(result.definitions.filterNotNull())
            }
            if (result.wikipediaSuggestions.isNotEmpty()) {
                items.add(ReflowableLookUpFragment.Header(lookUpFragment.context!!.getString(R.string.wikipedia_suggestions)))
                items.addAll(result.wikipediaSuggestions.filterNotNull())
            }
            val searchGoogleLabel = lookUpFragment.context!!.getString(R.string.search_google_label)
            // The query is URL-encoded as UTF-8, and this search link is always added, even when
            // both sections are empty.
            val searchUrl = "https://www.google.com/search?q=" + URLEncoder.encode(result.query, "utf-8")
            items.add(ReflowableLookUpFragment.ExternalLink(searchGoogleLabel, searchUrl))

            // If the fragment has no view yet, these safe calls do nothing, and the result is not
            // kept for later.
            lookUpFragment.view?.findViewById<TextView>(R.id.word)?.text = result.query
            lookUpFragment.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter =
                lookUpFragment.LookUpAdapter(items)
            lookUpFragment.view?.findViewById<View>(R.id.progress_bar)?.visibility = View.GONE
        }
    }

    override fun onNoSearchResults() {
        val fragment = searchFragment
        try {
            // Nothing happens if the search fragment has no view; errors while touching it are
            // swallowed.
            fragment.view?.let {
                it.findViewById<View>(R.id.progress_bar)?.visibility = View.GONE
                it.findViewById<View>(R.id.no_results_message)?.visibility = View.VISIBLE
            }
        } catch (exception: Throwable) {
            // This is a best effort attempt to prevent crashing in some cases
        }
    }

    /**
     * Lint's format check is suppressed for this message string.
     */
    @SuppressLint("StringFormatInvalid")
    override fun onPageCalculationPercentProgress(percentComplete: Int) {
        // While pages are being calculated, the progress strip is zeroed and the seek bar is
        // disabled until onLocationChanged supplies real page numbers.
        val loadingString = activity.getString(R.string.calculating_pages_message, percentComplete)

        if (isHorizontalMode) {
            readerBookLocation.text = loadingString

            (readerProgressView.layoutParams as ConstraintLayout.LayoutParams).also {
                it.matchConstraintPercentWidth = 0f
                readerProgressView.layoutParams = it
            }
        }

        bottomMenuBookLocation.text = loadingString

        bookProgress.isEnabled = false
        bookProgress.progress = 0
    }

    override fun onPageReady(
        currentPage: Int,
        totalPages: Int,
        cfi: String,
        activeBookmarkCfi: String,
    ) {
        // Updates the bookmark icon and pages-left text, hides the spinner, then tells the
        // controller which page is showing.
        currentPageBookmarked = activeBookmarkCfi.isNotBlank()
        updateBookmarkIcon()
        updatePagesLeftInChapter(currentPage, totalPages)
        hideLoading()
        (controller as ReflowableEbookControllerImpl).onPageReady(currentPage, cfi, activeBookmarkCfi)
    }

    /**
     * A non-empty summary stops onLocationChanged from requesting it again until a settings change
     * resets it to empty.
     */
    override fun onPaginationSummaryLoaded(summary: List<PaginationSummary>) {
        this.paginationSummary = summary
    }

    /**
     * Marks the controller inactive on every pause.
     */
    override fun onPause() {
        (controller as ReflowableEbookControllerImpl).onInactive()
        try {
            // Only when the pause is part of a configuration change, such as rotation, is the top
            // fragment popped synchronously; errors are ignored.
            if (activity.isChangingConfigurations) {
                activity.supportFragmentManager.popBackStackImmediate()
            }
        } catch (exception: Throwable) {
            // Best effort; a failure here is ignored
        }
    }

    override fun onRestoreSelectedLocationFailed() {
        // Shows the generic error and hides the spinner, leaving the reader on its current page.
        val snackbar = Snackbar.make(container, R.string.generic_error, Snackbar.LENGTH_LONG)
        snackbar.updateMaxLinesForHoopla()
        snackbar.setAction(android.R.string.ok) { }
        snackbar.show()
        hideLoading()
    }

    /**
     * Reapplies the stored brightness, hides the system bars and registers this presenter as the
     * controller's callback.
     */
    override fun onResume() {
        restoreScreenBrightness()
        WindowUtils.hideStatusAndNavigationBars(activity.window)
        (controller as ReflowableEbookControllerImpl).callback = this
        // An initialized controller is initialized again. Otherwise the callback, which is this
        // presenter, gets loadDeviceSpecifications, whose body is empty, so device sizes reach the
        // controller only through the layout-change debounce.
        if (controller.initialized) {
            controller.initialize()
        } else {
            controller.callback?.loadDeviceSpecifications()
        }
        updateReaderChapterLocationVisibility()
    }

    /**
     * commit writes synchronously on the calling thread, so the value is on disk before the next
     * restoreScreenBrightness.
     */
    override fun onScreenBrightnessChanged(brightness: Float) {
        (controller as ReflowableEbookControllerImpl)
            .ebookResourceManager
            .prefs
            .edit()
            .putFloat("key-screen-brightness", brightness)
            .commit()
    }

    /**
     * Navigates to the chosen hit after closing the search fragment and menus.
     */
    override fun onSearchResultSelected(searchResult: SearchResult) {
        closeMenuView()
        showLoading()
        setMenuVisibility(false)
        (controller as ReflowableEbookControllerImpl).onSearchResultSelected(searchResult)
    }

    /**
     * Results arrive one chapter at a time and are appended under that chapter's title. If the
     * adapter is not a SearchResultsAdapter, the safe cast drops them, but the list is still made
     * visible.
     */
    override fun onSearchResults(
        query: String,
        chapterTitle: String,
        results: List<SearchResult>
    ) {
        val fragment = searchFragment
        try {
            fragment.view?.let {
                it.findViewById<View>(R.id.progress_bar)?.visibility = View.GONE
                val recyclerView: RecyclerView = it.findViewById(R.id.search_results)
                (recyclerView.adapter as? ReflowableEbookSearchFragment.SearchResultsAdapter?)?.addResults(
                    chapterTitle,
                    results
                )
                recyclerView.visibility = View.VISIBLE
            }
        } catch (exception: Throwable) {
            // This is a best effort attempt to prevent crashing in some cases
        }
    }

    override fun onShowHighlightDetails(cfi: String) {
        highlightMenu.dismiss()
        onHighlightClicked(cfi)
    }

    /**
     * The query goes into the fragment's arguments under EXTRA_TEXT, then the fragment is shown.
     */
    override fun performSearch(query: String?) {
        searchFragment.arguments = Bundle().apply { putString(Intent.EXTRA_TEXT, query) }
        showFragment(searchFragment)
    }

    /**
     * The query is stored even when blank; a blank query reports no results instead of searching.
     */
    override fun searchBookForText(query: String) {
        (controller as ReflowableEbookControllerImpl).query = query
        if (query.isBlank()) {
            controller.callback?.onNoSearchResults()
        } else {
            controller.search(query)
        }
    }

    /**
     * Keeps the controller's active bookmark in step with the icon state.
     */
    override fun setActiveBookmark(activeBookmarkCfi: String) {
        currentPageBookmarked = activeBookmarkCfi.isNotBlank()
        updateBookmarkIcon()
        (controller as ReflowableEbookControllerImpl).activeBookmarkCfi = activeBookmarkCfi
    }

    override fun setNextChapterButtonVisible(visible: Boolean) {
        // Shown only when requested and the current spine index has a next item.
        next.visibility =
            if (visible && (controller as ReflowableEbookControllerImpl).currentSpineIndex + 1 < controller.ebook.spine.size) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun setPreviousChapterButtonVisible(visible: Boolean) {
        // Shown only when requested and the current spine index is above 0.
        previous.visibility =
            if (visible && (controller as ReflowableEbookControllerImpl).currentSpineIndex > 0)
                View.VISIBLE
            else
                View.GONE
    }

    /**
     * The page is updated immediately with the new decoration, and the highlight is persisted on
     * an IO coroutine.
     */
    override fun updateHighlight(highlight: Highlight) {
        webView.updateHighlight(highlight.cfi, highlight.decoration)
        CoroutineScope(Dispatchers.IO).launch { (controller as ReflowableEbookControllerImpl).updateHighlight(highlight) }
    }

    /**
     * These overrides are no-ops or return false, leaving touch, back and options-menu handling to
     * the activity's defaults.
     */
    override fun dispatchTouchEvent(event: MotionEvent?) {}

    override fun loadDeviceSpecifications() {}

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    private companion object {
        /**
         * The license debounce is 5000 ms; the 1.6 font-scale limit decides when the overlay's
         * chapter location is hidden in portrait.
         */
        private const val LICENSE_CHECKING_DEBOUNCE_TIMEOUT_MS = 5000L
        private const val ADAPTIVE_CHAPTER_LOCATION_FONT_SCALE_THRESHOLD = 1.6f
    }
}
