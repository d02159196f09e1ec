/*
 * Runs a fixed-layout ebook reading screen by building the on-screen controls around a scrolling
 * layout presenter and passing lifecycle, menu and page events between the activity and that
 * presenter. The controls are a toolbar, an optional title label, a page counter, a scrubber, a
 * bookmarks panel and a settings dialog. Startup happens in stages. initialize fetches the saved
 * position off the main thread, and its callback calls setupDeviceScreen with the ebook. That call
 * waits for a layout pass, or a one-second fallback, before onContentViewInitialized attaches the
 * controls and calls presenter.onCreate. onPageChanged keeps pageCount, the counter and the
 * scrubber in step, while onPause saves the current location in the background.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.AsyncTask
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.soldavo.android.R
import com.soldavo.android.analytics.EventSource
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder
import com.soldavo.android.analytics.MediaAnalyticAttributes
import com.soldavo.android.analytics.getAnalyticsProgressLabelFromPercent
import com.soldavo.android.analytics.logIfMarkerPercentChanged
import com.soldavo.android.audio.MediaPlayer
import com.soldavo.android.audio.MediaPlayerFactory
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.ebook.Ebook
import com.soldavo.android.bean.ebook.Location
import com.soldavo.android.dao.ReadAlongReaderPrefsDao
import com.soldavo.android.ebook.EbookDataManager
import com.soldavo.android.ebook.EbookDataManagerImpl
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.TutorialPreferenceService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.activity.EbookReaderActivity
import com.soldavo.android.ui.ebook.presenter.EbookPresenter
import com.soldavo.android.ui.widget.CompatToolbar
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.util.DeviceProfile
import com.soldavo.android.util.FadeInOutAnimator
import com.soldavo.android.util.ViewUtil
import com.soldavo.android.util.backwardsCompatibleCircRecord
import com.soldavo.android.view.TutorialView

/**
 * Acts as both the activity's EbookPresenter and the FixedLayoutCallbacks handed to the inner
 * presenter, so page, tap and completion events come back into this class.
 */
class FixedLayoutPresenter(private val activity: EbookReaderActivity, title: Title, deviceProfile: DeviceProfile) : EbookPresenter, FixedLayoutCallbacks {

    /**
     * Rate multipliers passed to mediaPlayer.setPlaybackSpeed; the settings dialog picks between
     * them.
     */
    enum class PlaybackSpeed(val speed: Float) {
        NORMAL(1f),
        SLOW(0.75f),
    }

    private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
    private val portrait: Boolean = deviceProfile.isPortrait
    private val smartphone: Boolean = deviceProfile.isSmartphone
    /**
     * Only the first entry of title.contents is read, and it must be a Content.
     */
    private val content: Content = title.contents[0] as Content
    private val ebookDataManager: EbookDataManager = EbookDataManagerImpl(frameworkService)
    private val toolbar: CompatToolbar = CompatToolbar(activity)
    /**
     * Assigned once in init to a ScrollingLayoutPresenter; the scrubber's release handler casts it
     * back to that type.
     */
    private val presenter: LayoutPresenter
    /**
     * The activity's content frame, cleared in init; the presenter and every overlay are attached
     * to it.
     */
    internal val baseView: FrameLayout
    /**
     * Pixel x and y for the read-along tutorial popup, 50 dp in from the right edge and 20 dp
     * down; with a width of 1080 and density 3 this is (930, 60).
     */
    private val tutorialLocation: Array<Int>
    /**
     * Non-null only on portrait smartphones, where the book title is shown here instead of in the
     * action bar.
     */
    private val titleView: InfoTextView?
    private val paginationView: InfoTextView
    private val progressView: RelativeLayout
    private val bookmarksView: View
    private val marker: TextView
    /**
     * Progress is kept as a percentage (0–100) of pageCount, not as a page number.
     */
    private var seekBar: SeekBar? = null
    private val settingsDialog: AlertDialog
    /**
     * Created only for read-along content; whether it is null decides which menu is inflated and
     * whether play and pause items exist.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Both stay null until the audio menu is inflated; callers use safe calls and always set them
     * to opposite visibility.
     */
    private var pauseMenuItem: MenuItem? = null
    private var playMenuItem: MenuItem? = null
    private var playbackSpeed = PlaybackSpeed.NORMAL
    /**
     * Page where reading resumed; onPageChanged uses it as the baseline percentage for
     * progress-marker analytics.
     */
    private var lastResumePosition: Int = 0
    /**
     * Zero until the first onPageChanged; the scrubber maps percentages through it.
     */
    private var pageCount: Int = 0
    /**
     * Replaced by initialize before onContentViewInitialized passes it to presenter.onCreate.
     */
    private var serverPort: Int = 8080
    /**
     * Last progress label logged and whether one has been logged, both fed back into
     * logIfMarkerPercentChanged.
     */
    private var lastMarkerPercentLabel: String? = null
    private var markerLabelHasUpdatedBefore: Boolean = false

    init {

        toolbar.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // Created first and given this object as callbacks, so the listeners set up below can call
        // into it.
        presenter = ScrollingLayoutPresenter(activity, content, portrait, this)

        baseView = (activity.window.decorView as ViewGroup).findViewById<FrameLayout>(android.R.id.content)
        // Clears whatever the activity had in its content frame so this class owns the whole
        // screen.
        baseView.removeAllViews()
        baseView.setBackgroundColor(activity.resources.getColor(R.color.background))

        val readAlongReaderPrefsDao: ReadAlongReaderPrefsDao = ReadAlongReaderPrefsDao()

        val resources: Resources = activity.resources
        // Density is truncated to an integer, so 2.625 becomes 2; every dp size below is
        // multiplied by this value.
        val density: Int = resources.displayMetrics.density.toInt()

        // Inflated with the toolbar only for layout parameters and not attached; it becomes the
        // settings dialog's content.
        val view: View = activity.layoutInflater.inflate(R.layout.fixed_layout_settings, toolbar, false)

        val normalSpeed = view.findViewById<TextView>(R.id.speed_normal)
        val slowSpeed = view.findViewById<TextView>(R.id.speed_slow)

        val autoPageTurn = view.findViewById<SwitchCompat>(R.id.auto_page)
        // The switch starts from the saved preference, and each change is both applied to the
        // presenter and saved again.
        autoPageTurn.isChecked = readAlongReaderPrefsDao.retrieveAutoPage()
        autoPageTurn.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
            presenter.setAutoPageTurns(checked)
            ReadAlongReaderPrefsDao().saveAutoPage(checked)
        }

        // Restart resets the presenter and shows Play while hiding Pause so the menu matches the
        // reset state.
        view.findViewById<View>(R.id.restart).setOnClickListener {
            playMenuItem?.isVisible = true
            pauseMenuItem?.isVisible = false
            presenter.onReset()
        }

        normalSpeed.setOnClickListener {
            setPlaybackSpeed(true, normalSpeed, slowSpeed)
        }

        slowSpeed.setOnClickListener {
            setPlaybackSpeed(false, normalSpeed, slowSpeed)
        }

        // Applied while mediaPlayer is still null, so the chosen speed is only stored in
        // playbackSpeed until the player is created below and reads it.
        val useNormalPlaybackSpeed: Boolean = readAlongReaderPrefsDao.useNormalPlaybackSpeed()
        setPlaybackSpeed(useNormalPlaybackSpeed, normalSpeed, slowSpeed)

        tutorialLocation = arrayOf(deviceProfile.screedWidth - (50 * density), 20 * density)

        // Dismissing the dialog calls setupDeviceScreen without an ebook, which reapplies
        // keep-screen-on and immersive flags.
        settingsDialog = AlertDialog.Builder(activity)
            .setView(view)
            .setOnDismissListener { setupDeviceScreen() }
            .create()

        // Built once and reused; the bookmarks menu item adds it to baseView and back press
        // detaches it.
        bookmarksView = FixedLayoutBookmarksView(activity, baseView, this, portrait)

        if (smartphone && portrait) {
            titleView = InfoTextView(activity, density)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER_HORIZONTAL
            params.topMargin = activity.resources.getDimensionPixelOffset(R.dimen.toolbar_height)
            titleView.layoutParams = params
            titleView.text = title.title
        } else {
            titleView = null
        }

        // The page counter sits centred at the bottom, 100 dp above the edge.
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        params.bottomMargin = 100 * density
        paginationView = InfoTextView(activity, density)
        paginationView.layoutParams = params

        if (content.isReadAlong) {
            // patronId falls back to -1 when the content has no circulation record.
            val attributes: MediaAnalyticAttributes = MediaAnalyticAttributes(
                    content.backwardsCompatibleCircRecord?.patronId ?: -1L,
                    content.titleId!!, content.id!!,
                    content.kind.id!!, content.title
            )
            mediaPlayer = MediaPlayerFactory.newInstance(activity, attributes)
            mediaPlayer?.setPlaybackSpeed(playbackSpeed.speed)
        }

        // Inflated without attaching; onContentViewInitialized adds it to baseView later.
        val rootLayout = activity.layoutInflater?.inflate(R.layout.ebook_scrubber_root_layout, baseView, false)
        progressView = rootLayout as RelativeLayout

        marker = progressView.findViewById<TextView>(R.id.marker)
        seekBar = progressView.findViewById<SeekBar>(R.id.scrubber)
        // The scrubber maps percent to page as progress / 100 * pageCount; progress 40 with 25
        // pages gives page 10.
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                val progress = seekBar.progress.toDouble() / 100 * pageCount
                marker.text = progress.toInt().toString()
            }

            // Only drags by the user update the counter text, so progress set from onPageChanged
            // does not overwrite it here.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val progressInt = (seekBar.progress.toDouble() / 100 * pageCount).toInt()
                if (fromUser) {
                    paginationView.text = "$progressInt of $pageCount"
                }
            }

            // On release the presenter jumps to the chosen page and a seek event is logged;
            // logging failures are swallowed.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val progress = seekBar.progress.toDouble() / 100 * pageCount
                (presenter as ScrollingLayoutPresenter).onPageSelected(progress.toInt())
                try {
                    FrameworkServiceFactory.getInstance().logEvent(
                            GoogleAnalyticsHitBuilder()
                                    .withCategory("Players")
                                    .withAction("Fixed Format Playback")
                                    .withLabel("Seek")
                                    .withContentId(content.id!!)
                                    .withKindId(content.kind.id!!)
                                    .buildEvent()
                    )
                } catch (ignore: Throwable) {
                }
            }
        })
    }

    /**
     * The port is stored before the fetch starts, and the fetch's callback runs on the main thread
     * with the ebook's start position possibly updated.
     */
    override fun initialize(ebook: Ebook, serverPort: Int) {
        this.serverPort = serverPort
        FetchLastPositionTask(ebookDataManager, ebook, content.id!!.toString()) { setupDeviceScreen(it) }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * The location is captured before the presenter is paused, then stamped with the content id
     * and current time and saved in the background; nothing is saved when it is null.
     */
    override fun onPause() {
        val location: Location? = presenter.getCurrentLocation()
        presenter.onPause(false)
        if (location != null) {
            location.contentId = content.id!!.toString()
            location.timestamp = System.currentTimeMillis().toInt()
            StoreProgressTask(ebookDataManager, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Without an ebook, setupDeviceScreen takes the resume position from the presenter's current
     * location before playback resumes.
     */
    override fun onResume() {
        setupDeviceScreen()
        presenter.onResume(false)
    }

    /**
     * Each step has its own try so a failure in one still lets the later steps run; the player is
     * paused before it is released.
     */
    override fun onDestroy() {
        try {
            mediaPlayer?.pause()
        } catch (ignore: Throwable) {
        }
        try {
            mediaPlayer?.release()
        } catch (ignore: Throwable) {
        }
        try {
            presenter.onDestroy()
        } catch (ignore: Throwable) {
        }
    }

    override fun getRestoreBackgroundColor(): Int {
        return Color.WHITE
    }

    /**
     * A first back press only closes the bookmarks panel when detachChildrenIfAttached reports it
     * was attached; otherwise the activity finishes.
     */
    override fun onBackPressed(activity: Activity) {
        if (ViewUtil.detachChildrenIfAttached(baseView, bookmarksView)) {
            // do nothing, back event handled
        } else {
            activity.finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Non-audio content gets the plain menu; read-along content gets play and pause items,
        // which are kept for toggling.
        if (mediaPlayer == null) {
            activity.menuInflater.inflate(R.menu.menu_fixed_layout_reader, menu)
        } else {
            activity.menuInflater.inflate(R.menu.menu_fixed_layout_reader_audio, menu)

            playMenuItem = menu.findItem(R.id.menu_item_play)
            pauseMenuItem = menu.findItem(R.id.menu_item_pause)

            val tutorialPreferenceService = TutorialPreferenceService()
            // The tip is marked acknowledged before it is shown, so it appears at most once per
            // stored preference.
            if (!tutorialPreferenceService.isReadAlongReaderTipAcknowledged) {
                tutorialPreferenceService.isReadAlongReaderTipAcknowledged = true
                val tutorial = TutorialView(activity, R.layout.tutorial_read_along_reader)
                tutorial.showAt(tutorialLocation[0], tutorialLocation[1])
            }

        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item reports itself handled, and any id not matched above is treated as play or
        // pause.
        when (item.itemId) {
            android.R.id.home -> activity.finish()
            R.id.menu_item_bookmarks -> baseView.addView(bookmarksView)
            R.id.menu_item_settings -> {
                settingsDialog.show()
                settingsDialog.window!!.setLayout(300 * activity.resources.displayMetrics.density.toInt(), FrameLayout.LayoutParams.WRAP_CONTENT)
            }
            R.id.restart -> presenter.onReset()
            else -> {
                // Only the play id counts as play; any other unmatched id pauses.
                val autoPlay: Boolean = item.itemId == R.id.menu_item_play

                if (playMenuItem != null) {
                    playMenuItem!!.isVisible = !autoPlay
                }

                if (pauseMenuItem != null) {
                    pauseMenuItem!!.isVisible = autoPlay
                }

                if (autoPlay) {
                    presenter.onResume(true)
                    // After 1.5 s the controls are toggled as if the page had been tapped.
                    baseView.postDelayed({
                        onPageTapped()
                    }, 1500)
                    try {
                        frameworkService.logEvent(GoogleAnalyticsHitBuilder()
                                .withCategory("Players")
                                .withAction("Read Along Playback")
                                .withLabel("Play")
                                .withContentId(content.id!!)
                                .withKindId(content.kind.id!!)
                                .withEventSource(EventSource.PLAYER)
                                .buildEvent())
                    } catch (ignore: Throwable) {
                    }

                } else {
                    presenter.onPause(true)
                    try {
                        frameworkService.logEvent(GoogleAnalyticsHitBuilder()
                                .withCategory("Players")
                                .withAction("Read Along Playback")
                                .withLabel("Pause")
                                .withContentId(content.id!!)
                                .withKindId(content.kind.id!!)
                                .withEventSource(EventSource.PLAYER)
                                .buildEvent())
                    } catch (ignore: Throwable) {
                    }

                }
            }
        }
        return true
    }

    /**
     * Toggles all controls together: the three info views use their fade animators, and the
     * scrubber fades to the opposite of its current visibility over 800 ms.
     */
    override fun onPageTapped() {
        toolbar.animator.animate()
        titleView?.animator?.animate()
        paginationView.animator.animate()
        val alpha: Float = if (progressView.visibility == View.VISIBLE) 0f else 1f
        progressView.animate().alpha(alpha).setDuration(800).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // When fading in from alpha 0 the view must be made visible first, or the fade
                // would not be seen.
                if (progressView.alpha == 0f) {
                    progressView.visibility = View.VISIBLE
                }
            }

            // At the end a fully transparent scrubber becomes GONE so it stops taking touches.
            override fun onAnimationEnd(animator: Animator) {
                if (progressView.alpha == 0f) {
                    progressView.visibility = View.GONE
                } else {
                    progressView.visibility = View.VISIBLE
                }
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        }).start()
    }

    /**
     * Key events are never consumed here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * Example: page 10 of 40 gives 25 percent read; with lastResumePosition 4 the baseline is 10
     * percent.
     */
    override fun onPageChanged(pageNumber: Int, pageCount: Int) {
        paginationView.text = "$pageNumber of $pageCount"
        this.pageCount = pageCount
        try {
            val percentRead = (pageNumber.toDouble()) / pageCount * 100
            val lastMarkerPercentRead = lastResumePosition.toDouble() / pageCount * 100
            try {
                // When a new marker is logged, its label is stored so the same marker is not
                // reported again.
                if (logIfMarkerPercentChanged(percentRead, lastMarkerPercentRead, lastMarkerPercentLabel, markerLabelHasUpdatedBefore, this.content, "Ebook Playback")) {
                    markerLabelHasUpdatedBefore = true
                    lastMarkerPercentLabel = getAnalyticsProgressLabelFromPercent(percentRead)
                }
            } catch (ignore: Throwable) {}
        } catch (ignore: Throwable) {}
        // Multiplying before dividing keeps integer precision: 10 * 100 / 40 gives progress 25.
        seekBar?.progress = (pageNumber.toDouble() * 100 / pageCount).toInt()
    }

    /**
     * The menu returns to its stopped state before suggestions load and completion is logged.
     */
    override fun onPlaybackComplete() {
        pauseMenuItem?.isVisible = false
        playMenuItem?.isVisible = true
        activity.loadPostPlaySuggestions()
        try {
            frameworkService.logEvent(GoogleAnalyticsHitBuilder()
                    .withCategory("Players")
                    .withAction("Read Along Playback")
                    .withLabel("Playback Completed")
                    .withContentId(content.id!!)
                    .withKindId(content.kind.id!!)
                    .buildEvent())
        } catch (ignore: Throwable) {
        }

    }

    fun loadPostPlaySuggestion() {
        activity.loadPostPlaySuggestions()
    }

    /**
     * Highlights the chosen speed button, greys the other, updates the player if it exists, and
     * saves the choice on every call, including the one made from init.
     */
    private fun setPlaybackSpeed(useNormal: Boolean, normalView: TextView, slowView: TextView) {

        if (useNormal) {
            playbackSpeed = PlaybackSpeed.NORMAL
            normalView.setBackgroundResource(R.drawable.selector_startlistening_button_rect)
            normalView.setTextColor(Color.WHITE)
            slowView.setBackgroundResource(R.drawable.bordered_button_warm_gray)
            slowView.setTextColor(activity.resources.getColor(R.color.warmGray))
        } else {
            playbackSpeed = PlaybackSpeed.SLOW
            normalView.setBackgroundResource(R.drawable.bordered_button_warm_gray)
            normalView.setTextColor(activity.resources.getColor(R.color.warmGray))
            slowView.setBackgroundResource(R.drawable.selector_startlistening_button_rect)
            slowView.setTextColor(Color.WHITE)
        }

        if (mediaPlayer != null) {
            mediaPlayer!!.setPlaybackSpeed(playbackSpeed.speed)
        }

        ReadAlongReaderPrefsDao().saveUseNormalPlaybackSpeed(useNormal)
    }

    /**
     * With an ebook the position comes from the fetched start and the ebook's page count; without
     * one it comes from the presenter's location and pageCount. Position 30 of 120 pages gives
     * progress 25.
     */
    private fun setupDeviceScreen(ebook: Ebook? = null) {
        lastResumePosition = ebook?.fixedLayoutStartPosition
                ?: presenter.getCurrentLocation()!!.fixedLayoutPosition
        seekBar?.let { it.progress = (lastResumePosition * 100 / (ebook?.pages?.size ?: pageCount)) }

        // Keeps the screen on while reading.
        activity.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // After one second the layout listener is registered first and the immersive flags are set
        // after it.
        baseView.postDelayed({
            if (ebook != null) {
                viewTreeObserver = InternalViewTreeObserver(ebook)
                baseView.viewTreeObserver.addOnGlobalLayoutListener(viewTreeObserver)
            }

            baseView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

            // The second one-second fallback runs onContentViewInitialized only if the listener
            // has not, and removes the listener so it cannot run afterwards.
            if (ebook != null) {
                // make sure the listener is removed if the layout pass never called it
                baseView.postDelayed({
                    if (!viewTreeObserverCalled) {
                        viewTreeObserverCalled = true
                        baseView.viewTreeObserver.removeOnGlobalLayoutListener(viewTreeObserver)
                        viewTreeObserver = null
                        onContentViewInitialized(ebook)
                    }
                }, 1000)
            }
        }, 1000)
    }

    /**
     * Shared between the layout listener and the fallback in setupDeviceScreen so that, for an
     * ebook passed there, only one of them finishes startup.
     */
    var viewTreeObserver: InternalViewTreeObserver? = null
    var viewTreeObserverCalled: Boolean = false

    /**
     * The presenter gets baseView before the overlays are added, and the overlays then go on in
     * order toolbar, title, counter, scrubber.
     */
    fun onContentViewInitialized(ebook: Ebook) {
        presenter.onCreate(baseView, mediaPlayer, ebook, serverPort)

        baseView.addView(toolbar)
        titleView?.let { baseView.addView(it) }
        baseView.addView(paginationView)
        baseView.addView(progressView)

        activity.setSupportActionBar(toolbar.toolbar)

        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Portrait phones show the app name because the title label already carries the book
        // title.
        val title = if (smartphone && portrait) {
            activity.getString(R.string.app_name)
        } else {
            content.title
        }
        activity.supportActionBar?.title = title

        // Closing the options menu reapplies the immersive screen setup.
        activity.supportActionBar?.addOnMenuVisibilityListener {
            if (!it) {
                setupDeviceScreen()
            }
        }

        try {
            // A start event is logged only when reading begins on position 0.
            if (ebook.fixedLayoutStartPosition == 0) {
                frameworkService.logEvent(GoogleAnalyticsHitBuilder()
                        .withCategory("Players")
                        .withAction("Ebook Playback")
                        .withLabel("Playback Started At Beginning")
                        .withContentId(content.id!!)
                        .withKindId(content.kind.id!!)
                        .buildEvent())
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * One-shot listener: it marks itself called, unregisters itself, then finishes startup for its
     * ebook.
     */
    inner class InternalViewTreeObserver internal constructor(private val ebook: Ebook) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserverCalled = true
            baseView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            onContentViewInitialized(ebook)
        }
    }

    /**
     * Reads the latest stored location in the background and copies its position into the ebook;
     * on no result or any error the ebook keeps its existing start position.
     */
    private class FetchLastPositionTask(private val manager: EbookDataManager, private val ebook: Ebook, private val contentId: String, private val callback: (Ebook) -> Unit) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg args: Void): Void? {
            try {
                val location = manager.retrieveLatestLocation(contentId)
                if (location != null) {
                    ebook.fixedLayoutStartPosition = location.fixedLayoutPosition
                }
            } catch (ignore: Throwable) {

            }

            return null
        }

        /**
         * Runs on the main thread, so the callback can touch views.
         */
        override fun onPostExecute(void: Void?) {
            callback(ebook)
        }
    }

    /**
     * Saves the location on a background thread with no completion callback; errors are discarded.
     */
    private class StoreProgressTask(private val edm: EbookDataManager, private val location: Location) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg args: Void): Void? {
            try {
                edm.storeLatestLocation(location.contentId, location, true) // this is a background thread
            } catch (ignore: Throwable) {

            }

            return null
        }
    }

    /**
     * Info label with 10 dp by 8 dp padding, a 300 dp maximum width and two ellipsized lines; its
     * animator fades only this view and is driven by onPageTapped.
     */
    private class InfoTextView constructor(context: Context, density: Int) : SemiboldTextView(context) {
        val animator: FadeInOutAnimator

        init {
            val padding = 8 * density
            val xPadding = 10 * density
            setTextColor(Color.WHITE)
            setBackgroundResource(R.drawable.shape_round_rect_info_text_transparent)
            setPadding(xPadding, padding, xPadding, padding)
            maxWidth = 300 * density
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER_HORIZONTAL
            animator = FadeInOutAnimator(listOf(this))
        }
    }
}
