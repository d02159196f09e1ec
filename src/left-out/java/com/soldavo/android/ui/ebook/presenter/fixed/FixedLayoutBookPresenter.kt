/*
 * Runs the reading screen for a fixed-layout ebook, with audio controls when the content is
 * read-along. The constructor builds the toolbar, info pills, progress bar, bookmarks view and
 * settings dialog. legacyInitialize then loads or parses the EBook on an IO coroutine and passes
 * it back to the main thread. setupDeviceScreen waits for layout, through a global layout listener
 * or a timed fallback, before onContentViewInitialized hands the book to the
 * ScrollingLayoutPresenter and adds the overlays. That presenter gets this object as its
 * callbacks, so page changes, taps and playback end come back here to update the pagination text,
 * the seek bar, the borrow-check schedule and the play/pause items, all sharing pageCount and
 * lastResumePosition.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.soldavo.android.R
import com.soldavo.android.analytics.MediaAnalyticAttributes
import com.soldavo.android.audio.MediaPlayer
import com.soldavo.android.audio.MediaPlayerFactory
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.Title
import com.soldavo.android.dao.ReadAlongReaderPrefsDao
import com.soldavo.android.ebook.EbookDrmManagerFactory
import com.soldavo.android.ebook.ErrorLogger
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.TutorialPreferenceService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.suggestion.PostPlayInfoHandler
import com.soldavo.android.task.ReportPlaybackErrorTask
import com.soldavo.android.task.v2.CheckBorrowedTask
import com.soldavo.android.ui.ebook.presenter.BookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.EPUBParser
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManager
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.ui.widget.CompatToolbar
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.util.FadeInOutAnimator
import com.soldavo.android.util.ViewUtil
import com.soldavo.android.util.displayTitleExpiredDialog
import com.soldavo.android.view.TutorialView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FixedLayoutBookPresenter(internal val activity: AppCompatActivity,
                               title: Title)
    : BookPresenter, FixedLayoutCallbacks {

    internal val content: Content

    internal val baseView: FrameLayout

    /**
     * Screen pixel position (x, y) where the read-along tip is shown; with a width of 1080 and a
     * factor of 3 it is (930, 60).
     */
    internal val tutorialLocation: Array<Int>

    private val settingsDialog: AlertDialog

    private val bookmarksView: View

    private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()

    private val smartphone = frameworkService.deviceConfiguration.isSmartphone

    private val ebookDataManager: EbookDataManager

    private val toolbar: CompatToolbar

    /**
     * Built only on a smartphone in portrait; otherwise null, and every use goes through a null
     * check.
     */
    private val titleView: InfoTextView?
    private val paginationView: InfoTextView

    private val marker: TextView
    /**
     * Null if the inflated progress layout has no seek_bar view, so every access uses a safe call.
     */
    private val seekBar: SeekBar?
    private val presenter: LayoutPresenter

    private val handler: Handler
    /**
     * Starts a new CheckBorrowedTask on each run, since an AsyncTask instance can execute only
     * once. onPageChanged re-posts it, and onPause or a true borrow result removes it.
     */
    private val checkContentBorrowedRunnable: Runnable

    private var playbackSpeed = PlaybackSpeed.NORMAL

    private val progressView: RelativeLayout

    /**
     * Last known fixed-layout page number; setupDeviceScreen keeps the old value when neither a
     * book nor the presenter provides a newer one.
     */
    private var lastResumePosition: Int = 0

    private val portrait = frameworkService.deviceConfiguration.isPortraitOrientation
    private var alertDialog: AlertDialog? = null
    /**
     * Copied from onPageChanged; it stays 0 until the first page change, so the seek bar maps
     * every position to page 0 until then.
     */
    private var pageCount: Int = 0
    private var mediaPlayer: MediaPlayer? = null

    internal var viewTreeObserver: InternalViewTreeObserver? = null

    private var serverPort = 8080

    /**
     * Lets whichever runs first, the layout listener or the delayed fallback in setupDeviceScreen,
     * call onContentViewInitialized while the other skips it.
     */
    internal var viewTreeObserverCalled = false

    private var playMenuItem: MenuItem? = null
    private var pauseMenuItem: MenuItem? = null

    /**
     * Keeps post-play info from being stored more than once for this presenter.
     */
    private var suggestionAlreadySaved: Boolean = false

    init {
        // Construction fails if the title has no contents or its first entry is not a Content.
        this.content = title.contents[0] as Content

        ebookDataManager = frameworkService.ebookDataManager
        toolbar = CompatToolbar(activity)
        toolbar.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        presenter = ScrollingLayoutPresenter(activity, content, portrait, this)

        baseView = activity.window.decorView.findViewById(android.R.id.content)
        // Clears the activity's content view; the toolbar and overlays are added back later in
        // onContentViewInitialized.
        baseView.removeAllViews()
        baseView.setBackgroundColor(activity.resources.getColor(R.color.guide_background))

        val dao = ReadAlongReaderPrefsDao()

        val displayMetrics = activity.resources.displayMetrics

        // Density is cut down to a whole number (2.625 becomes 2), and this factor scales every
        // pixel size set in this file.
        val factor = displayMetrics.density.toInt()

        val view = activity.layoutInflater.inflate(R.layout.read_along_settings_view, toolbar, false)
        val normalSpeedView = view.findViewById<TextView>(R.id.normal_speed)
        val slowSpeedView = view.findViewById<TextView>(R.id.slow_speed)
        normalSpeedView.setOnClickListener { setPlaybackSpeed(true, normalSpeedView, slowSpeedView) }
        slowSpeedView.setOnClickListener { setPlaybackSpeed(false, normalSpeedView, slowSpeedView) }
        // Reset shows the play item again, hides pause and tells the presenter to reset.
        view.findViewById<View>(R.id.reset).setOnClickListener {
            playMenuItem?.isVisible = true
            pauseMenuItem?.isVisible = false
            presenter.onReset()
        }

        // isChecked is set before the listener is attached, so the stored value does not reach
        // presenter.setAutoPageTurns here; only later toggles do, and each toggle is saved.
        val autoPageSwitch = view.findViewById<SwitchCompat>(R.id.review_switch)
        autoPageSwitch.isChecked = dao.retrieveAutoPage()
        autoPageSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.setAutoPageTurns(isChecked)
            ReadAlongReaderPrefsDao().saveAutoPage(isChecked)
        }

        // Styles the speed buttons from the saved preference. mediaPlayer is still null at this
        // point, so only playbackSpeed and the buttons change.
        setPlaybackSpeed(dao.useNormalPlaybackSpeed(), normalSpeedView, slowSpeedView)

        tutorialLocation = arrayOf(frameworkService.deviceConfiguration.screedWidth - (50 * factor), 20 * factor)

        val builder = AlertDialog.Builder(activity).setView(view)
        // Closing the settings dialog runs setupDeviceScreen without a book, which re-applies the
        // fullscreen flags.
        builder.setOnDismissListener { setupDeviceScreen() }
        settingsDialog = builder.create()

        bookmarksView = FixedLayoutBookmarksView(activity, baseView, this, portrait)

        titleView = if (smartphone && portrait) {
            val layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            layoutParams.topMargin = activity.resources.getDimensionPixelOffset(R.dimen.status_bar_height)
            val view = InfoTextView(activity, factor)
            view.layoutParams = layoutParams
            view.text = title.title
            view
        } else {
            null
        }

        val layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // Raises the pagination pill 100 density units above the bottom edge.
        layoutParams.bottomMargin = 100 * factor
        paginationView = InfoTextView(activity, factor)
        paginationView.layoutParams = layoutParams

        // Only read-along content gets a media player, and whether it exists decides which menu
        // onCreateOptionsMenu inflates.
        if (content.isReadAlong) {
            mediaPlayer = MediaPlayerFactory.newInstance(
                    activity,
                    MediaAnalyticAttributes(
                            content.circRecord?.patron?.id ?: -1L,
                            content.titleId,
                            content.id,
                            content.kind.id,
                            content.title))
        }

        progressView = activity.layoutInflater.inflate(R.layout.view_ebook_progress, baseView, false) as RelativeLayout
        marker = progressView.findViewById(R.id.marker)
        seekBar = progressView.findViewById(R.id.seek_bar)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps percent progress to a page: 50 of 24 pages gives 12. The pill text changes
                // only for user drags.
                val page = ((seekBar.progress / 100.0) * pageCount).toInt()
                if (fromUser) {
                    paginationView.text = "$page of $pageCount"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Shows the page under the thumb as soon as a drag starts.
                marker.text = ((seekBar.progress / 100.0) * pageCount).toInt().toString()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Jumps to the page only when the drag ends, not while it moves; this needs the
                // concrete ScrollingLayoutPresenter type.
                val page = ((seekBar.progress / 100.0) * pageCount).toInt()
                (presenter as ScrollingLayoutPresenter).onPageSelected(page)
            }
        })
        handler = Handler()
        checkContentBorrowedRunnable = Runnable { CheckBorrowedTask(content, this@FixedLayoutBookPresenter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }
    }

    /**
     * Empty on purpose; loading happens in legacyInitialize.
     */
    override fun initialize() {
    }

    override fun legacyInitialize(serverPort: Int) {
        this.serverPort = serverPort

        // Load the cached ebook or parse it from the download, off the main thread
        CoroutineScope(Dispatchers.IO).launch {
            // Uses the cached book first. On a miss it parses the downloaded file and caches the
            // result, so the next open skips parsing.
            var ebook: EBook? = ebookDataManager.getEbook(content.id)
            if (ebook == null) {
                val ebookDrmManager = EbookDrmManagerFactory.newInstance(content)
                ebook = EPUBParser(ebookDrmManager).parse(
                        EPUBParser.EpubInfo(
                                frameworkService.downloadSqlManager.getDownloadLocation(content.id), content.isFixedLayout, content.isReadAlong
                        )
                )

                if (ebook != null) {
                    ebookDataManager.storeEbook(content.id, ebook)
                }
            }

            // A missing book and a book with no pages both take the error path.
            if (ebook == null) {
                ErrorLogger.getInstance().logError("Failed to load ebook from db")

                handleInitializationError()
            } else if (ebook.pages.isEmpty()) {
                ErrorLogger.getInstance().logError("Ebook is fixed format but failed to parse spreads")

                handleInitializationError()
            } else {
                try {
                    // Any failure reading the last location, including a thrown one, falls back to
                    // the book's own start position.
                    val lastLocation = ebookDataManager.getLastLocation(content.id)

                    // The copy carries the saved page, which setupDeviceScreen uses for the seek
                    // bar and resume position.
                    initializeWithEbook(ebook.copy(fixedLayoutStartPosition = lastLocation.fixedLayoutPageNumber))
                } catch (e: Throwable) {
                    initializeWithEbook(ebook)
                }
            }
        }
    }

    override fun onKeyDown(event: KeyEvent): Boolean {
        return false
    }

    override fun onPause() {
        // Passes false here, while the play/pause toggle passes true.
        presenter.onPause(false)

        // Progress is saved off the main thread, and only if the presenter has a current location.
        presenter.currentLocation?.let { StoreProgressTask(ebookDataManager, content.id, it).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }

        // alertDialog is set only by the borrow check; it is dismissed and cleared so it is not
        // kept past the pause.
        alertDialog?.let {
            it.dismiss()
            alertDialog = null
        }
        // Stops the delayed borrow check while paused. onResume runs one right away instead.
        handler.removeCallbacks(checkContentBorrowedRunnable)
    }

    override fun onResume() {
        setupDeviceScreen()
        presenter.onResume(false)
        CheckBorrowedTask(content, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override val restoreBackgroundColor: Int
        get() = Color.WHITE

    /**
     * Each step has its own try, so a failure in one does not skip the rest; the player is paused
     * before it is released.
     */
    override fun onDestroy() {
        try {
            mediaPlayer?.pause()
        } catch (e: Throwable) {

        }
        try {
            mediaPlayer?.release()
        } catch (e: Throwable) {

        }
        try {
            presenter.onDestroy()
        } catch (e: Throwable) {

        }
    }

    override fun onBackPressed(): Boolean {
        // Back is handled only when the bookmarks overlay was attached and has been detached.
        return ViewUtil.detachChildrenIfAttached(baseView, bookmarksView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (mediaPlayer == null) {
            activity.menuInflater.inflate(R.menu.ebook_menu, menu)
        } else {
            activity.menuInflater.inflate(R.menu.read_along_menu, menu)
            playMenuItem = menu.findItem(R.id.play)
            pauseMenuItem = menu.findItem(R.id.pause)
            val tutorialPreferenceService = TutorialPreferenceService()
            // The flag is set before the tip is shown, so the tip appears at most once even if
            // showing it fails.
            if (!tutorialPreferenceService.isReadAlongReaderTipAcknowledged) {
                tutorialPreferenceService.isReadAlongReaderTipAcknowledged = true
                TutorialView(activity, R.layout.view_tutorial_read_along_more_tip).showAt(tutorialLocation[0], tutorialLocation[1])
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity.finish()
                return true
            }
            R.id.reader_settings -> {
                settingsDialog.show()
                val window = settingsDialog.window
                if (window != null) {
                    // Sets the dialog to about 300 density units wide after it is shown, since the
                    // window only exists once the dialog is shown.
                    window.setLayout(activity.resources.displayMetrics.density.toInt() * 300, WRAP_CONTENT)
                }
                return true
            }
            R.id.bookmarks -> {
                baseView.addView(bookmarksView)
                return true
            }
            R.id.reset -> {
                presenter.onReset()
                return true
            }
            else -> {
                // Any other item counts as the play/pause toggle: the play id starts playback and
                // anything else pauses it.
                onTogglePlaybackSelected(item.itemId == R.id.play)
                return true
            }
        }
    }

    override fun onPageTapped() {
        toolbar.getAnimator().animate()
        titleView?.let { it.animator?.animate() }
        paginationView.animator.animate()
        // Fades the progress bar out if it is visible and in if it is not, over 800 ms.
        progressView.animate().alpha(if (progressView.visibility == View.VISIBLE) 0.0f else 1.0f).setDuration(800).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // A bar fading in starts at alpha 0 while GONE, so it must be made visible for the
                // fade to show.
                if (progressView.alpha == 0f) {
                    progressView.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // After fading out it becomes GONE, so the hidden bar takes no touches.
                if (progressView.alpha == 0f) {
                    progressView.visibility = View.GONE
                } else {
                    progressView.visibility = View.VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        }).start()
    }

    override fun onPageChanged(currentPage: Int, pageCount: Int) {
        paginationView.text = "$currentPage of $pageCount"

        this.pageCount = pageCount

        // Page 6 of 24 gives progress 25.
        seekBar?.progress = (currentPage * 100.0 / pageCount).toInt()

        // Re-check the borrow status once paging has settled for a while
        handler.removeCallbacks(checkContentBorrowedRunnable)
        // Each page change restarts the 5-second wait, so during quick paging no check runs until
        // 5 seconds after the last change.
        handler.postDelayed(checkContentBorrowedRunnable, 5000)

        // Store post-play suggestion info once the reader is near the end
        val catchUpFactor = 10
        // With 40 pages, reaching page 30 stores the info (30 + 10 >= 40). The pageCount check
        // skips books reported with no pages.
        if (currentPage + catchUpFactor >= pageCount && !suggestionAlreadySaved && pageCount != 0) {
            suggestionAlreadySaved = true
            PostPlayInfoHandler.storePostPlayInfo(content.titleId, content.id, content.circRecord.circId)
        }
    }

    override fun onPlaybackComplete() {
        pauseMenuItem?.isVisible = false
        playMenuItem?.isVisible = true
    }

    /**
     * On true, it cancels scheduled checks, switches to pause through the toggle and keeps the
     * dialog so onPause can dismiss it; the dialog's action finishes the activity.
     */
    override fun onBorrowedCheckComplete(borrowed: Boolean) {
        if (borrowed) {
            handler.removeCallbacks(checkContentBorrowedRunnable)
            onTogglePlaybackSelected(false)
            alertDialog = displayTitleExpiredDialog(activity, { activity.finish() })
        }
    }

    /**
     * Swaps the filled and outlined styles between the two speed buttons, applies the speed to any
     * player and saves the choice.
     */
    private fun setPlaybackSpeed(useNormalSpeed: Boolean, normalSpeedView: TextView, slowSpeedView: TextView) {

        if (useNormalSpeed) {
            playbackSpeed = PlaybackSpeed.NORMAL
            normalSpeedView.setBackgroundResource(R.drawable.button_primary)
            normalSpeedView.setTextColor(Color.WHITE)
            slowSpeedView.setBackgroundResource(R.drawable.view_border_rectangle)
            slowSpeedView.setTextColor(activity.resources.getColor(R.color.primary))
        } else {
            playbackSpeed = PlaybackSpeed.SLOW
            normalSpeedView.setBackgroundResource(R.drawable.view_border_rectangle)
            normalSpeedView.setTextColor(activity.resources.getColor(R.color.primary))
            slowSpeedView.setBackgroundResource(R.drawable.button_primary)
            slowSpeedView.setTextColor(Color.WHITE)
        }

        mediaPlayer?.setPlaybackSpeed(playbackSpeed.speed)

        ReadAlongReaderPrefsDao().saveUseNormalPlaybackSpeed(useNormalSpeed)
    }

    /**
     * The menu shows the opposite action. Starting playback also runs onPageTapped after 1.5 s to
     * toggle the overlays.
     */
    private fun onTogglePlaybackSelected(wasPlaySelected: Boolean) {
        playMenuItem?.isVisible = !wasPlaySelected
        pauseMenuItem?.isVisible = wasPlaySelected

        if (wasPlaySelected) {
            presenter.onResume(true)
            baseView.postDelayed(fun() { onPageTapped() }, 1500)
        } else {
            presenter.onPause(true)
        }
    }

    internal fun setupDeviceScreen(book: EBook? = null) {
        // Priority is the book's start position, then the presenter's current page, then the
        // previous value.
        lastResumePosition = (if (book != null) book.fixedLayoutStartPosition else presenter.currentLocation?.fixedLayoutPageNumber) ?: lastResumePosition

        val pageCount = book?.pages?.size ?: this.pageCount

        if (pageCount > 0) {
            // Whole-number math: page 5 of 20 gives 25. The check avoids dividing by zero before
            // any page count is known.
            seekBar?.progress = lastResumePosition * 100 / pageCount
        }

        // Waits 1 s before registering the layout listener and setting the flags. With the inner
        // fallback, content is ready about 2 s after the call at the latest.
        baseView.postDelayed({
            if (book != null) {
                viewTreeObserver = InternalViewTreeObserver(book)
                baseView.viewTreeObserver.addOnGlobalLayoutListener(viewTreeObserver)
            }

            // Immersive sticky mode hides the status and navigation bars and keeps the layout from
            // shifting when they reappear.
            baseView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            if (book != null) {
                // Fall back in case the global layout callback never fires
                baseView.postDelayed({
                    if (!viewTreeObserverCalled) {
                        viewTreeObserverCalled = true
                        // Removes the listener so a later layout cannot set up the content a
                        // second time.
                        baseView.viewTreeObserver.removeOnGlobalLayoutListener(viewTreeObserver)
                        viewTreeObserver = null

                        onContentViewInitialized(book)
                    }
                }, 1000)
            }
        }, 1000)
    }

    /**
     * Inner class so it can reach baseView and the shared flag; it removes itself on the first
     * layout pass.
     */
    internal inner class InternalViewTreeObserver(private val ebook: EBook) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            viewTreeObserverCalled = true
            baseView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            onContentViewInitialized(ebook)
        }

    }

    /**
     * Views are added in this order so later FrameLayout children draw above earlier ones, keeping
     * the toolbar and pills over the page content.
     */
    fun onContentViewInitialized(ebook: EBook) {
        presenter.onCreate(baseView, mediaPlayer, ebook, serverPort)

        baseView.addView(toolbar)

        titleView?.let { baseView.addView(it) }

        baseView.addView(paginationView)

        baseView.addView(progressView)

        activity.setSupportActionBar(toolbar.getToolbar())
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On a smartphone in portrait the book title is in the title pill, so the toolbar shows
        // the settings label instead.
        activity.supportActionBar?.title = if (smartphone && portrait) activity.getString(R.string.label_settings_title) else content.title
        // When the overflow menu closes, the fullscreen flags are applied again.
        activity.supportActionBar?.addOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener {
            if (!it) {
                setupDeviceScreen()
            }
        })
    }

    private fun handleInitializationError() {
        // Switches to the main thread because a dialog is shown; the logged errors are dumped and
        // reported first.
        CoroutineScope(Dispatchers.Main).launch {
            ReportPlaybackErrorTask(content.id, null, true, ErrorLogger.getInstance().dumpErrors(true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

            displayTitleExpiredDialog(activity, { activity.finish() })
        }
    }

    private fun initializeWithEbook(ebook: EBook) {
        // setupDeviceScreen touches views, so it has to run on the main thread rather than the IO
        // coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            setupDeviceScreen(ebook)
            CheckBorrowedTask(content, this@FixedLayoutBookPresenter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * White pill label whose padding and width limit scale with the density factor; text longer
     * than two lines ends in an ellipsis.
     */
    private class InfoTextView(context: Context, factor: Int) : SemiboldTextView(context) {
        val animator: FadeInOutAnimator

        init {
            val verticalPadding = 8 * factor
            val horizontalPadding = 10 * factor
            setTextColor(Color.WHITE)
            setBackgroundResource(R.drawable.background_text_pill)
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            maxWidth = 300 * factor
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER_HORIZONTAL
            animator = FadeInOutAnimator(this)
        }
    }

    /**
     * Speed multiplier passed to the media player.
     */
    enum class PlaybackSpeed(val speed: Float) {
        NORMAL(1f),
        SLOW(.75f)
    }

    private class StoreProgressTask(private val edm: EbookDataManager,
                                    private val contentId: Long,
                                    private val location: LastLocation) : AsyncTask<Void, Void, Void>() {

        /**
         * Errors while saving are swallowed, and the task always returns null.
         */
        override fun doInBackground(vararg params: Void): Void? {
            try {
                edm.storeLastLocation(contentId,
                        location)
            } catch (e: Throwable) {

            }

            return null
        }
    }
}
