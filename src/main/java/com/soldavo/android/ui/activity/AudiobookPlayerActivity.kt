/*
 * Runs the audiobook player screen. It builds the layout, wires its buttons and seek bar to an
 * AudiobookPlayerController, and redraws the screen from the controller's callbacks for timing,
 * play state, chapters, sleep timer, speed and bookmarks. Overlay fragments are added over the
 * R.id.bg container with a back stack entry, and the main views stay hidden from accessibility
 * until the back stack is empty again; car mode is added over the same container without a back
 * stack entry. While playing, a once-a-second main-thread loop extrapolates progress from the last
 * PlaybackData, and a half-second loop counts down a timed sleep timer; each loop ends when its
 * flag is cleared. onCreate calls setupMobileUi before anything else because it assigns the
 * lateinit views and fragments, while onResume and onPause attach and detach the controller and a
 * receiver for bookmark-added broadcasts.
 */
package com.soldavo.android.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager.OnBackStackChangedListener

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.soldavo.android.R
import com.soldavo.android.audio.AudiobookBookmarkListItem
import com.soldavo.android.audio.AudiobookBookmarkSortType
import com.soldavo.android.audio.PlaybackSpeedConfig
import com.soldavo.android.audio.SleepTimerConfig
import com.soldavo.android.audio.SleepTimerOptionType
import com.soldavo.android.bean.AudioMetaData
import com.soldavo.android.bean.AudiobookChapter
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlaybackData
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.AudiobookPlayerController
import com.soldavo.android.controller.AudiobookPlayerControllerImpl
import com.soldavo.android.feature.termsofuse.ABPlaybackAction
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.feature.termsofuse.PlayerTermsViewModel
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.AudiobookBookmarkListFragment
import com.soldavo.android.ui.fragment.AudiobookCarModeFragment
import com.soldavo.android.ui.fragment.AudiobookChapterListFragment
import com.soldavo.android.ui.fragment.AudiobookEditBookmarkFragment
import com.soldavo.android.ui.fragment.AudiobookPlaybackSpeedFragment
import com.soldavo.android.ui.fragment.AudiobookSleepTimerFragment
import com.soldavo.android.ui.util.WindowUtils
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.util.displayPlaybackBackgroundRestrictionDialog
import com.soldavo.android.util.formatTimeHMS
import com.soldavo.android.ui.util.generateDarkPalette
import com.soldavo.android.util.intentForAudioPlayer
import com.soldavo.android.util.intentForHelpPage
import com.soldavo.android.util.safeShowWithAccessibilityHeading
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.util.updateMaxLinesForHoopla

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements four callback interfaces, so the controller and the car-mode, bookmark-list and
 * edit-bookmark fragments all report to this instance. The sleep-timer, chapter-list and speed
 * fragments are given function references instead.
 */
class AudiobookPlayerActivity : BaseActivity(),
    AudiobookPlayerController.Callback,
    AudiobookCarModeFragment.Callback,
    AudiobookBookmarkListFragment.Callback,
    AudiobookEditBookmarkFragment.Callback {

    /**
     * Adds nothing to IntentFilter and is used only as the type of intentFilter below.
     */
    class AudioServiceIntentFilter : IntentFilter()

    /**
     * This activity passes itself to the controller through onActive in onResume and calls
     * onInactive in onPause.
     */
    val controller: AudiobookPlayerController = AudiobookPlayerControllerImpl()

    private val receiver = AudioServiceBroadcastReceiver()
    /**
     * Matches the single action that the inner receiver handles. The filter is registered in
     * onResume and unregistered in onPause.
     */
    private val intentFilter = AudioServiceIntentFilter().apply {
        addAction("AudioService:ACTION_BOOKMARK_ADDED")
    }

    /**
     * Keeps setupCarModeUi from adding the car-mode fragment twice. Only onCarModeDismissed sets
     * it back to false.
     */
    private var carModeEnabled: Boolean = false

    private lateinit var sleepTimerButton: View
    private lateinit var chapterListButton: View
    private lateinit var bookmarkListButton: View
    private lateinit var playbackSpeedButton: View
    /**
     * Public and assigned in setupMobileUi. Its max and progress are in seconds, measured either
     * within the current chapter or across the whole book depending on showProgressInChapter.
     */
    lateinit var seekBar: SeekBar
    private lateinit var progress: TextView
    private lateinit var remaining: TextView
    private lateinit var percentComplete: TextView
    private lateinit var sleepTimerLabel: TextView

    private lateinit var curtain: View
    private lateinit var errorTextView: TextView
    private lateinit var finishButton: ImageView

    /**
     * Flag for the sleep-timer label loop. Clearing it ends that loop at its next check, which
     * comes within 500 ms.
     */
    internal var shouldUpdateSleepTimer: Boolean = false
    /**
     * Wall-clock milliseconds, compared against System.currentTimeMillis. The value 0 means no
     * timer. Any value above 0 makes the car-mode button ask for confirmation and lets the
     * countdown loop write the label.
     */
    private var sleepTimerTriggerTime: Long = 0

    /**
     * Chooses between chapter-relative and whole-book values for the seek bar and the progress
     * labels. The percentage label is always computed for the whole book.
     */
    var showProgressInChapter: Boolean = false
    /**
     * Flag for the once-a-second progress loop. It is cleared when the user starts dragging the
     * seek bar, when playback pauses, and in onPause.
     */
    var shouldUpdateProgress: Boolean = false
    /**
     * Snapshot from the latest onPlaybackTimingUpdated. updateProgress moves it forward by the
     * time elapsed since positionUpdateTime.
     */
    private var lastAudioPlaybackData: PlaybackData = PlaybackData()
    /**
     * The chapter set by onChaptersListItemSelected. Its chapterStart and chapterDuration turn
     * book positions into chapter positions.
     */
    var chapter: AudiobookChapter = AudiobookChapter()

    /**
     * Receives a lambda instead of the manager itself, so supportFragmentManager is read each time
     * the lambda runs and not while the field is initialised.
     */
    private val displayTermsDialogsUseCase: DisplayTermsDialogsUseCase = DisplayTermsDialogsUseCase { supportFragmentManager }
    private val playerTermsViewModel: PlayerTermsViewModel by viewModel<PlayerTermsViewModel>()

    /**
     * Only records the request in the view model. The chosen action returns through the lambda
     * passed to observePlayerTerms in onCreate, which forwards it to controller.doPlaybackAction.
     */
    override fun onTermsOfUseRequired(showReplay: Boolean, termsDoc: WebContent, action: ABPlaybackAction) {
        playerTermsViewModel.onTermsOfUseRequired(showReplay, termsDoc, action)
    }

    /**
     * setupMobileUi fills each of these with the fragment already registered under its tag, such
     * as one restored after recreation, or with a new instance if there is none.
     */
    private lateinit var sleepTimerView: AudiobookSleepTimerFragment
    private lateinit var chapterListView: AudiobookChapterListFragment
    private lateinit var playbackSpeedView: AudiobookPlaybackSpeedFragment
    private lateinit var carModeView: AudiobookCarModeFragment
    private lateinit var bookmarkListView: AudiobookBookmarkListFragment
    private lateinit var editBookmarkView: AudiobookEditBookmarkFragment

    /**
     * Adds the overlay on top of R.id.bg and puts it on the back stack under the same tag. Back
     * then pops it, and backStackListener restores the buttons and accessibility once nothing is
     * left. A fragment that is already added is not added a second time. Any exception, such as
     * commit throwing after the state has been saved, is swallowed.
     */
    private fun displayFragment(fragment: Fragment, tag: String) {
        try {
            if (fragment.isAdded) {
                return
            }

            // Hides the player controls from screen readers before the overlay appears, so focus
            // stays inside the overlay.
            setActivityViewsAccessibility(accessible = false)

            supportFragmentManager.beginTransaction()
                .add(
                    R.id.bg,
                    fragment,
                    tag
                )
                .addToBackStack(tag)
                .commit()
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Stops the sleep-timer label loop and tells the controller before adding the car-mode
     * fragment.
     */
    private fun enableCarMode() {
        shouldUpdateSleepTimer = false
        controller.setCarModeEnabled(true)
        setupCarModeUi()
    }

    /**
     * NO_HIDE_DESCENDANTS hides each view and its children from accessibility, and AUTO restores
     * the default. The same view list has to be kept in step with the layout in both orientations.
     */
    private fun setActivityViewsAccessibility(accessible: Boolean) {
        val importance =
            if (accessible) View.IMPORTANT_FOR_ACCESSIBILITY_AUTO else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS

        sleepTimerButton.importantForAccessibility = importance
        chapterListButton.importantForAccessibility = importance
        bookmarkListButton.importantForAccessibility = importance
        playbackSpeedButton.importantForAccessibility = importance
        seekBar.importantForAccessibility = importance
        progress.importantForAccessibility = importance
        remaining.importantForAccessibility = importance
        percentComplete.importantForAccessibility = importance
        sleepTimerLabel.importantForAccessibility = importance

        findViewById<View>(R.id.play).importantForAccessibility = importance
        findViewById<View>(R.id.rewind_15).importantForAccessibility = importance
        findViewById<View>(R.id.fast_forward_15).importantForAccessibility = importance
        findViewById<View>(R.id.previous_chapter).importantForAccessibility = importance
        findViewById<View>(R.id.next_chapter).importantForAccessibility = importance
        findViewById<View>(R.id.up).importantForAccessibility = importance

        findViewById<View>(R.id.add_bookmark).importantForAccessibility = importance
        findViewById<View>(R.id.car_mode).importantForAccessibility = importance

        // The landscape layout uses a dropdown and the portrait layout a radio group for the
        // progress mode, so only the control that matches the orientation is looked up. If
        // resources or configuration are null, portrait is assumed.
        val orientation =
            resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<MaterialAutoCompleteTextView>(R.id.progress_mode_dropdown).importantForAccessibility =
                importance
        } else {
            findViewById<RadioGroup>(R.id.progress_toggle).importantForAccessibility =
                importance
        }

        findViewById<TextView>(R.id.playback_speed_label).importantForAccessibility = importance
        // The ?. lookups skip any view that findViewById cannot find. The plain lookups above
        // would throw if their view were missing.
        findViewById<TextView>(R.id.title)?.importantForAccessibility = importance
        findViewById<ObservableImageView>(R.id.cover_art)?.importantForAccessibility = importance
        findViewById<TextView>(R.id.playback_speed_value)?.importantForAccessibility = importance

        // Touches the banner only while it is visible, so restoring accessibility does not expose
        // a hidden banner.
        findViewById<View>(R.id.sleep_timer_banner)?.takeIf { it.isVisible }?.apply {
            importantForAccessibility = importance
            findViewById<TextView>(R.id.sleep_timer_message_label)?.importantForAccessibility =
                importance
        }
    }

    /**
     * Also checks the fragment manager, so a car-mode fragment restored after recreation is not
     * added again. The fragment gets no back stack entry, which means backStackListener does not
     * fire for it.
     */
    private fun setupCarModeUi() {
        carModeEnabled =
            carModeEnabled || supportFragmentManager.findFragmentByTag(CAR_MODE_FRAGMENT_TAG) != null
        if (carModeEnabled) {
            return
        }

        carModeEnabled = true

        supportFragmentManager.beginTransaction()
            .add(
                R.id.bg,
                carModeView,
                CAR_MODE_FRAGMENT_TAG
            )
            .commit()
    }

    /**
     * Must run before any controller callback, because it assigns every lateinit view, fragment
     * and listener used below. The order inside matters as well: the fragments are resolved before
     * setupButtonItem binds them to buttons.
     */
    private fun setupMobileUi() {
        setContentView(R.layout.audiobook_player)

        // Passes the status bar, navigation bar and side shim views from the layout to
        // WindowUtils.adjustBarsAndImeShims together with the R.id.bg container.
        findViewById<View>(R.id.bg).let { view ->
            WindowUtils.adjustBarsAndImeShims(
                view,
                findViewById(R.id.status_bar_shim),
                findViewById(R.id.nav_bar_shim),
                findViewById(R.id.side_shim_start),
                findViewById(R.id.side_shim_end)
            )
        }

        // When the cover bitmap loads, a dark palette drawable is built from it and applied to the
        // background and to every overlay so they all match. Each fragment gets the drawable as a
        // property and, if its view already exists, on that view too. bitmap!! throws if the
        // listener passes null.
        findViewById<ObservableImageView>(R.id.cover_art).let {
            it.setOnBitmapDrawableLoadedListener { bitmap ->
                bitmap!!.generateDarkPalette({ drawable ->
                    findViewById<View>(R.id.bg)?.background = drawable

                    try {
                        sleepTimerView.background = drawable
                        sleepTimerView.view?.background = drawable
                    } catch (ignored: Throwable) {
                    }

                    try {
                        chapterListView.background = drawable
                        chapterListView.view?.background = drawable
                    } catch (ignored: Throwable) {
                    }

                    bookmarkListView.drawable = drawable
                    bookmarkListView.view?.background = drawable

                    try {
                        editBookmarkView.background = drawable
                        editBookmarkView.view?.background = drawable
                    } catch (ignored: Throwable) {
                    }

                    try {
                        playbackSpeedView.background = drawable
                        playbackSpeedView.view?.background = drawable
                    } catch (ignored: Throwable) {
                    }
                })
            }
        }

        // Reuses the fragment that is already registered under this tag, or creates a new one. The
        // same pattern is repeated for each overlay below.
        sleepTimerView = supportFragmentManager.findFragmentByTag(SLEEP_TIMER_FRAGMENT_TAG) as? AudiobookSleepTimerFragment
            ?: AudiobookSleepTimerFragment()
        sleepTimerView.callback = controller::setSleepTimer

        chapterListView = supportFragmentManager.findFragmentByTag(CHAPTERS_FRAGMENT_TAG) as? AudiobookChapterListFragment
            ?: AudiobookChapterListFragment()
        chapterListView.callback = controller::startPlaybackAt

        playbackSpeedView =
            supportFragmentManager.findFragmentByTag(PLAYBACK_SPEED_FRAGMENT_TAG) as? AudiobookPlaybackSpeedFragment
                ?: AudiobookPlaybackSpeedFragment()
        // Updates the visible speed label at once and then forwards both the speed and the persist
        // flag to the controller.
        playbackSpeedView.callback = fun(speed: Float, persist: Boolean) {
            findViewById<TextView>(R.id.playback_speed_value).text = "${speed}x"
            controller.setPlaybackSpeed(speed, persist)
        }

        carModeView = supportFragmentManager.findFragmentByTag(CAR_MODE_FRAGMENT_TAG) as? AudiobookCarModeFragment
            ?: AudiobookCarModeFragment()
        carModeView.callback = this

        bookmarkListView =
            supportFragmentManager.findFragmentByTag(BOOKMARKS_FRAGMENT_TAG) as? AudiobookBookmarkListFragment
                ?: AudiobookBookmarkListFragment()
        bookmarkListView.callback = this

        editBookmarkView =
            supportFragmentManager.findFragmentByTag(EDIT_BOOKMARK_FRAGMENT_TAG) as? AudiobookEditBookmarkFragment
                ?: AudiobookEditBookmarkFragment()
        editBookmarkView.callback = this

        findViewById<View>(R.id.up).setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.add_bookmark).setOnClickListener {
            controller.addBookmarkAtCurrentPosition()
        }

        // When this tap runs enableCarMode, it also stops the sleep-timer label loop.
        findViewById<View>(R.id.car_mode).setOnClickListener {
            // Ask for confirmation before enabling car mode while a sleep timer is active.
            if (sleepTimerTriggerTime > 0L) {
                // OK goes through the same enableCarMode as the path without a timer. Cancel only
                // closes the dialog and leaves car mode off.
                AlertDialog.Builder(this, R.style.AudiobookPlayerDialog)
                    .setTitle(R.string.car_mode_label)
                    .setMessage(R.string.car_mode_sleep_timer_prompt)
                    .setPositiveButton(android.R.string.ok) { _, _ -> enableCarMode() }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .safeShowWithAccessibilityHeading()
            } else {
                enableCarMode()
            }
        }

        findViewById<View>(R.id.rewind_15).setOnClickListener {
            controller.rewindFifteenSeconds()
        }

        findViewById<View>(R.id.previous_chapter).setOnClickListener {
            controller.previousChapter()
        }

        findViewById<ImageView>(R.id.play).setOnClickListener {
            controller.togglePlay()
        }

        findViewById<View>(R.id.next_chapter).setOnClickListener {
            controller.nextChapter()
        }

        findViewById<View>(R.id.fast_forward_15).setOnClickListener {
            controller.fastForwardFifteenSeconds()
        }

        sleepTimerButton = findViewById(R.id.sleep_timer)
        chapterListButton = findViewById(R.id.chapter_list)
        bookmarkListButton = findViewById(R.id.bookmark_list)
        playbackSpeedButton = findViewById(R.id.playback_speed)
        // Each button disables itself when tapped and stays disabled until backStackListener sees
        // an empty back stack. This blocks a second tap while its overlay is open.
        setupButtonItem(sleepTimerButton, sleepTimerView, SLEEP_TIMER_FRAGMENT_TAG)
        setupButtonItem(chapterListButton, chapterListView, CHAPTERS_FRAGMENT_TAG)
        setupButtonItem(bookmarkListButton, bookmarkListView, BOOKMARKS_FRAGMENT_TAG)
        setupButtonItem(
            playbackSpeedButton,
            playbackSpeedView,
            PLAYBACK_SPEED_FRAGMENT_TAG
        )
        sleepTimerButton.setAccessibilityRoleButton()
        chapterListButton.setAccessibilityRoleButton()
        bookmarkListButton.setAccessibilityRoleButton()
        playbackSpeedButton.setAccessibilityRoleButton()

        val orientation =
            resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT

        // Position 0 of the dropdown is chapter mode and position 1 is book mode, matching the
        // order of options. Passing false to setText shows the current mode without filtering the
        // dropdown's items.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val progressModeDropdown =
                findViewById<MaterialAutoCompleteTextView>(R.id.progress_mode_dropdown)
            val options = arrayOf(
                getString(R.string.progress_in_chapter_label),
                getString(R.string.progress_in_book_label)
            )
            progressModeDropdown.setSimpleItems(options)
            progressModeDropdown.setText(
                if (showProgressInChapter) options[0] else options[1],
                false
            )
            progressModeDropdown.setOnItemClickListener { _, _, position, _ ->
                when (position) {
                    // Sets seekBar.max before updateProgress, so the new progress fits the new
                    // range. For example, a 600 s chapter starting at 3000 s with playback at 3120
                    // s gives a max of 600 and a progress of 120.
                    0 -> {
                        showProgressInChapter = true
                        seekBar.max = chapter.chapterDuration
                        updateProgress()
                        controller.setChapterModeEnabled(true)
                    }

                    1 -> {
                        showProgressInChapter = false
                        seekBar.max = lastAudioPlaybackData.durationInSeconds
                        updateProgress()
                        controller.setChapterModeEnabled(false)
                    }
                }
            }
        } else {
            // Any checked id other than the book toggle is treated as chapter mode.
            findViewById<RadioGroup>(R.id.progress_toggle)
                .setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.progress_in_book_toggle -> {
                            showProgressInChapter = false

                            seekBar.max = lastAudioPlaybackData.durationInSeconds
                            updateProgress()

                            controller.setChapterModeEnabled(false)
                        }

                        else -> {
                            showProgressInChapter = true

                            seekBar.max = chapter.chapterDuration
                            updateProgress()

                            controller.setChapterModeEnabled(true)
                        }
                    }
                }
        }

        // Dragging the seek bar stops the progress loop so its ticks do not move the thumb under
        // the finger. Releasing it sends the thumb value in seconds to onSeek. In chapter mode
        // that value is relative to the chapter start, like seekBar.max. The loop starts again
        // only from onPlaybackStateChanged(true), although onPlaybackTimingUpdated still calls
        // updateProgress.
        findViewById<SeekBar>(R.id.seek_bar).apply {
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    shouldUpdateProgress = false
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    onSeek(seekBar?.progress ?: 0)
                }

            })

            // Here this is the seek bar being configured. The listener's seekBar parameter above
            // shadows this field.
            seekBar = this
        }

        progress = findViewById(R.id.progress)
        remaining = findViewById(R.id.remaining)
        percentComplete = findViewById(R.id.percent_progress)
        sleepTimerLabel = findViewById(R.id.sleep_timer_message_label)

        curtain = findViewById(R.id.curtain)
        errorTextView = findViewById(R.id.error_text_view)

        finishButton = findViewById(R.id.finish)
        finishButton.setOnClickListener {
            finish()
        }

        // Runs on every back stack change but acts only when the stack is empty. It then
        // re-enables the four overlay buttons and returns the main views to accessibility.
        // onDestroy removes this listener.
        backStackListener = OnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                sleepTimerButton.isEnabled = true
                chapterListButton.isEnabled = true
                bookmarkListButton.isEnabled = true
                playbackSpeedButton.isEnabled = true
                setActivityViewsAccessibility(accessible = true)
            }
        }
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    /**
     * Assigned in setupMobileUi. onDestroy reads it, so setupMobileUi must have run by then.
     */
    private lateinit var backStackListener: OnBackStackChangedListener

    /**
     * Binds a button to the overlay it opens. The button disables itself first, so a quick second
     * tap cannot start another transaction.
     */
    private fun setupButtonItem(
        view: View,
        fragment: Fragment,
        tag: String
    ) {
        view.setOnClickListener {
            it.isEnabled = false
            displayFragment(fragment, tag)
        }
    }

    /**
     * Each call launches a new main-thread loop that redraws progress every second until
     * shouldUpdateProgress is false at the loop check.
     */
    private fun startUpdateProgressUi() {
        shouldUpdateProgress = true
        CoroutineScope(Dispatchers.Main).launch {
            while (shouldUpdateProgress) {
                updateProgress()
                delay(1000)
            }
        }
    }

    /**
     * Ticks every 500 ms. The label is written only while sleepTimerTriggerTime is above 0, so
     * END_OF_CHAPTER and OFF keep their fixed label.
     */
    private fun startUpdateSleepTimerUi() {
        shouldUpdateSleepTimer = true
        CoroutineScope(Dispatchers.Main).launch {
            while (shouldUpdateSleepTimer) {
                if (sleepTimerTriggerTime > 0) {
                    updateSleepTimerProgress()
                }
                delay(500)
            }
        }
    }

    /**
     * Extrapolates the position from the time since positionUpdateTime, measured with
     * elapsedRealtime and scaled by the playback speed. For example, 4000 ms at speed 1.5 adds 6
     * s, so a stored position of 100 s shows as 106 s. The position is then capped at the
     * duration.
     */
    fun updateProgress() {
        var mediaTimeInSeconds = SystemClock.elapsedRealtime().minus(
            lastAudioPlaybackData.positionUpdateTime
        ).div(1000).times(lastAudioPlaybackData.speed).toInt()

        var durationInSeconds = lastAudioPlaybackData.durationInSeconds
        var positionInSeconds =
            lastAudioPlaybackData.positionInSeconds + mediaTimeInSeconds

        if (positionInSeconds > durationInSeconds) {
            positionInSeconds = durationInSeconds
        }

        // Skipped when the duration is 0, so the label keeps its previous text instead of dividing
        // by zero. For a 200 s book at 106 s, 106 / 200 × 100 gives 53.
        if (durationInSeconds > 0) {
            val percent =
                positionInSeconds.toFloat().div(durationInSeconds.toFloat()).times(100).toInt()

            percentComplete.text = getString(R.string.ab_percent_complete, percent)
            percentComplete.setTextAppearance(R.style.LabelMedium)
            ContextCompat.getColor(
                percentComplete.context,
                R.color.audiobook_player_labels
            ).apply {
                percentComplete.setTextColor(this)
            }
        }

        // The controller gets the whole-book position, computed before the chapter rebasing below.
        controller.updateCurrentChapterForPlayback(positionInSeconds)

        // Rebases onto the chapter. With chapterStart 90 and chapterDuration 30, book second 106
        // becomes 16 and leaves 14 remaining. Only the upper end is capped.
        if (showProgressInChapter) {
            durationInSeconds = chapter.chapterDuration
            positionInSeconds =
                lastAudioPlaybackData.positionInSeconds + mediaTimeInSeconds - chapter.chapterStart

            if (positionInSeconds > durationInSeconds) {
                positionInSeconds = durationInSeconds
            }
        }

        updateProgressAndRemainingLabels(positionInSeconds, durationInSeconds)

        // Reuses mediaTimeInSeconds to hold the remaining time for the car-mode label.
        mediaTimeInSeconds = durationInSeconds - positionInSeconds
        // Any exception from the car-mode fragment is swallowed here, so the seek bar update below
        // still runs.
        try {
            carModeView.lastTimeRemaining = mediaTimeInSeconds
            carModeView.remaining?.text = "-" + formatTimeHMS(mediaTimeInSeconds)
        } catch (ignored: Throwable) {
        }

        seekBar.progress = positionInSeconds
    }

    /**
     * The remaining label is max minus progress, in whichever unit the caller passes, chapter or
     * book.
     */
    fun updateProgressAndRemainingLabels(
        progressInSeconds: Int,
        maxInSeconds: Int
    ) {
        progress.text = formatTimeHMS(progressInSeconds)
        remaining.text = formatTimeHMS(maxInSeconds - progressInSeconds)
    }

    /**
     * The seconds left are (trigger − now) / 1000 on the wall clock, truncated. For example, 90
     * 500 ms left shows as 90 s.
     */
    fun updateSleepTimerProgress() {
        sleepTimerLabel.text = formatTimeHMS(((sleepTimerTriggerTime - System.currentTimeMillis()) / 1000)
            .toInt())
    }

    /**
     * Covers the player with the curtain, error text and finish button. That button's listener
     * finishes the activity.
     */
    override fun onContentNotFound() {
        curtain.isVisible = true
        errorTextView.isVisible = true
        finishButton.isVisible = true
    }

    /**
     * The dialog's action opens the help page about background restrictions.
     */
    override fun onBackgroundRestriction() {
        displayPlaybackBackgroundRestrictionDialog(this, {
            startActivity(intentForHelpPage(this, HelpDocType.BACKGROUND_RESTRICTIONS))
        })
    }

    /**
     * The snackbar stays until the user taps OK. The action is empty, but Snackbar dismisses
     * itself when an action is tapped.
     */
    override fun onError(errorMessage: String) {
        val snackbar = Snackbar.make(
            findViewById(R.id.bg),
            errorMessage,
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.updateMaxLinesForHoopla()
        snackbar.setAction(android.R.string.ok) {

        }
        snackbar.show()
    }

    /**
     * Refreshes the chapter list, then makes the progress-mode toggle, the previous and next
     * chapter buttons and the chapter-list button visible.
     */
    override fun onChaptersListUpdated(chapterList: List<AudiobookChapter>) {
        chapterListView.chapters = chapterList
        chapterListView.adapter?.notifyDataSetChanged()

        findViewById<View>(R.id.progress_toggle)?.isVisible = true
        findViewById<View>(R.id.previous_chapter)?.isVisible = true
        findViewById<View>(R.id.next_chapter)?.isVisible = true

        findViewById<View>(R.id.chapter_list)?.isVisible = true
    }

    /**
     * Stores the chapter, highlights it in the list and shows its title. The seek bar progress
     * itself changes only at the next updateProgress.
     */
    override fun onChaptersListItemSelected(chapter: AudiobookChapter) {
        this.chapter = chapter

        chapterListView.currentChapterIndex = chapter.chapterListIndex
        chapterListView.adapter?.notifyDataSetChanged()

        findViewById<TextView>(R.id.title)?.apply {
            text = chapter.title
        }

        if (showProgressInChapter) {
            seekBar.max = chapter.chapterDuration
        }
    }

    /**
     * Each timing update replaces the snapshot, resizes the seek bar for the current mode and
     * redraws at once, whether or not the loop is running.
     */
    override fun onPlaybackTimingUpdated(playbackData: PlaybackData) {
        lastAudioPlaybackData = playbackData

        seekBar.max = if (showProgressInChapter) {
            chapter.chapterDuration
        } else {
            playbackData.durationInSeconds
        }
        updateProgress()
    }

    /**
     * A non-blank error is shown as a snackbar just before the activity finishes.
     */
    override fun onPlaybackFinished(error: String) {
        if (error.isNotBlank()) {
            onError(error)
        }
        finish()
    }

    /**
     * Swaps the play and pause icon and its description. Playing starts the progress loop, and
     * pausing stops it by clearing the flag.
     */
    override fun onPlaybackStateChanged(playing: Boolean) {
        findViewById<ImageView>(R.id.play).apply {
            if (playing) {
                setImageResource(R.drawable.ic_ab_pause)
                contentDescription = getString(R.string.pause_content_description)
                startUpdateProgressUi()
            } else {
                setImageResource(R.drawable.ic_ab_play)
                contentDescription = getString(R.string.play_content_description)
                shouldUpdateProgress = false
            }
        }

        try {
            carModeView.playing = playing
            carModeView.playPauseButton?.setImageResource(
                if (playing) R.drawable.ic_ab_car_mode_pause else R.drawable.ic_ab_car_mode_play
            )
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Ignored in landscape, where the dropdown is set only from showProgressInChapter in
     * setupMobileUi. In portrait, check() fires the radio group's listener when the selection
     * changes, and that listener also calls controller.setChapterModeEnabled with the same value.
     */
    override fun onChapterMode(showProgressInChapter: Boolean) {
        try {
            val orientation =
                resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return
            }

            this.showProgressInChapter = showProgressInChapter

            findViewById<RadioGroup>(R.id.progress_toggle)?.apply {
                check(
                    if (showProgressInChapter) R.id.progress_in_chapter_toggle else R.id.progress_in_book_toggle
                )
            }

            seekBar.max = if (this.showProgressInChapter) {
                chapter.chapterDuration
            } else {
                lastAudioPlaybackData.durationInSeconds
            }
            updateProgress()
        } catch (ignored: Throwable) {
        }
    }

    /**
     * requireView throws when the fragment has no view, and the throw is caught, so only a visible
     * sleep-timer fragment is repopulated. selectedIndex must be a valid index into options.
     */
    override fun onSleepTimerConfig(config: SleepTimerConfig) {
        try {
            sleepTimerView.config = config
            sleepTimerView.requireView().let { sleepTimerView.populateView(it) }
        } catch (ignored: Throwable) {
        }

        val currentOption = config.options[config.selectedIndex]

        when (currentOption.type) {
            // Clearing the trigger time and the flag ends the countdown loop and hides the banner.
            SleepTimerOptionType.OFF -> {
                sleepTimerTriggerTime = 0
                shouldUpdateSleepTimer = false

                findViewById<View>(R.id.sleep_timer_banner).isVisible = false
            }

            // Shows a fixed end-of-chapter label and stops the loop, which would otherwise
            // overwrite the label with a countdown.
            SleepTimerOptionType.END_OF_CHAPTER -> {
                sleepTimerTriggerTime = config.triggerTimeMillis

                findViewById<View>(R.id.sleep_timer_banner).isVisible = true

                shouldUpdateSleepTimer = false

                sleepTimerLabel.setText(R.string.ab_sleep_timer_preset_end_of_chapter)
            }

            else -> {
                // A timed option stores its wall-clock trigger time and starts the countdown loop
                // unless one is already flagged as running.
                sleepTimerTriggerTime = config.triggerTimeMillis

                findViewById<View>(R.id.sleep_timer_banner).isVisible = true

                if (!shouldUpdateSleepTimer) {
                    startUpdateSleepTimerUi()
                }
            }
        }
    }

    override fun onPlaybackSpeedConfig(config: PlaybackSpeedConfig) {
        try {
            playbackSpeedView.config = config
            playbackSpeedView.requireView().let { playbackSpeedView.populateView(it) }
        } catch (ignored: Throwable) {
        }

        // An index of -1 or lower selects the custom value. For example, with presets [1.0, 1.5],
        // index 1 shows "1.5x", and index -1 shows selectedCustomValue.
        val index = config.selectedPresetIndex
        val speed = if (index > -1) {
            config.presets[index]
        } else {
            config.selectedCustomValue
        }
        findViewById<TextView>(R.id.playback_speed_value).text = speed.toString() + "x"
    }

    /**
     * Loads the cover through the shared image loader and falls back to the app icon on error. Car
     * mode gets the item and redraws its own cover.
     */
    override fun onCurrentItemChanged(currentItem: AudioMetaData) {
        Framework.imageLoader.with(this)
            .load(currentItem.coverArtUri)
            .error(R.drawable.icon)
            .into(findViewById<ImageView>(R.id.cover_art))

        carModeView.currentItem = currentItem
        carModeView.updateCoverArt()

        findViewById<TextView>(R.id.title).text = currentItem.albumTitle
    }

    override fun onNetworkDisconnected() {
    }

    /**
     * Shows a toast only when the message is not null and not empty.
     */
    override fun onMultipleDevices(message: String?) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(
                this,
                message,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onSort(sortType: AudiobookBookmarkSortType) {
        controller.sortBookmarks(sortType)
    }

    /**
     * Always forwards the list to the bookmark fragment. The open-bookmarks extra is reset to
     * false before the overlay is shown, so later list updates do not reopen it; onNewIntent
     * stores a new intent that can set it again.
     */
    override fun onBookmarkListItems(
        bookmarks: List<AudiobookBookmarkListItem>,
        isOnline: Boolean,
        sortType: AudiobookBookmarkSortType
    ) {
        bookmarkListView.onAudiobookBookmarkListItems(bookmarks, isOnline, sortType)

        if (
            intent?.getBooleanExtra(
                "EXTRA_ACTION_OPEN_BOOKMARKS",
                false
            ) == true
        ) {
            intent?.putExtra(
                "EXTRA_ACTION_OPEN_BOOKMARKS",
                false
            )

            if (!bookmarkListView.isAdded) {
                displayFragment(bookmarkListView, BOOKMARKS_FRAGMENT_TAG);
            }
        }
    }

    /**
     * Fills the edit fragment only if its view already exists, since requireView throws otherwise
     * and the throw is caught. Then it shows the fragment.
     */
    override fun onEditBookmark(bookmark: AudiobookBookmarkListItem) {
        try {
            editBookmarkView.bookmark = bookmark
            editBookmarkView.requireView().let { editBookmarkView.populateViews(it) }
        } catch (ignored: Throwable) {
        }

        displayFragment(editBookmarkView, EDIT_BOOKMARK_FRAGMENT_TAG)
    }

    /**
     * Pops the top back stack entry, the edit overlay, before the controller applies the change.
     */
    override fun onBookmarkUpdated(bookmark: AudiobookBookmarkListItem) {
        supportFragmentManager.popBackStack()

        controller.updateBookmark(bookmark)
    }

    /**
     * Pops the edit overlay the same way before the controller removes the bookmark.
     */
    override fun onBookmarkDeleted(bookmark: AudiobookBookmarkListItem) {
        supportFragmentManager.popBackStack()

        controller.removeBookmark(bookmark)
    }

    override fun onAddBookmarkSelected() {
        controller.addBookmarkAtCurrentPosition()
    }

    override fun onRewind15SecondsSelected() {
        controller.rewindFifteenSeconds()
    }

    /**
     * Confirms the new bookmark with a short toast and refreshes the list with the data passed in.
     */
    override fun onBookmarkAdded(
        bookmarks: List<AudiobookBookmarkListItem>,
        isOnline: Boolean,
        sortType: AudiobookBookmarkSortType
    ) {
        Toast.makeText(this, getString(R.string.bookmark_added), Toast.LENGTH_SHORT).show()

        bookmarkListView.onAudiobookBookmarkListItems(bookmarks, isOnline, sortType)
    }

    /**
     * Starts the music player and finishes this activity, so it does not stay underneath.
     */
    override fun onSwitchToMusicPlayer() {
        val intent = intentForAudioPlayer(this, KindName.MUSIC)
        startActivity(intent)
        finish()
    }

    override fun onPlayToggled() {
        controller.togglePlay()
    }

    /**
     * The position is passed unchanged, whether it is chapter-relative or whole-book.
     */
    override fun onSeek(position: Int) {
        controller.seek(position)
    }

    /**
     * Clears the guard so a later enable adds the car-mode fragment again. This method does not
     * remove the fragment itself.
     */
    override fun onCarModeDismissed() {
        carModeEnabled = false
        controller.setCarModeEnabled(false)
    }

    override fun onCarModeEnabled() {
        setupCarModeUi()
    }

    /**
     * setupMobileUi runs first, so views and fragments exist before the controller is told the
     * page loaded. Setting isAppearanceLightStatusBars to false gives light status-bar icons over
     * the dark player background.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupMobileUi()

        controller.onPageLoad()

        WindowCompat.getInsetsController(
            /* window = */ window,
            /* view = */ window.decorView
        ).apply {
            isAppearanceLightStatusBars = false
        }

        // The action passed back is cast to ABPlaybackAction, so any other type would throw here.
        observePlayerTerms(
            playerTermsViewModel,
            displayTermsDialogsUseCase,
            findViewById(R.id.bg)
        ) { controller.doPlaybackAction(it as ABPlaybackAction) }
    }

    override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by other apps.
     */
    override fun onResume() {
        super.onResume()

        controller.onActive(this)

        ContextCompat.registerReceiver(
            this,
            receiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Stops both UI loops. They start again from onPlaybackStateChanged(true) and
     * onSleepTimerConfig, not from onResume. Unregistering here pairs with the register in
     * onResume.
     */
    override fun onPause() {
        super.onPause()

        shouldUpdateProgress = false
        shouldUpdateSleepTimer = false

        controller.onInactive()

        unregisterReceiver(receiver)

        displayTermsDialogsUseCase.clearDialogs()
    }

    /**
     * Stores the new intent so onBookmarkListItems reads the open-bookmarks extra from the latest
     * launch.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        setIntent(
            intent
        )
    }

    /**
     * Inner class, so it can reach the controller. The as? cast turns a missing extra or one of
     * another type into null before it reaches onBookmarkAdded.
     */
    private inner class AudioServiceBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "AudioService:ACTION_BOOKMARK_ADDED" -> {
                    controller.onBookmarkAdded(intent?.getSerializableExtra("AudioService:EXTRA_AUDIOBOOK_BOOKMARK") as? com.soldavo.android.audio.AudiobookBookmark)
                }
            }
        }

    }

    /**
     * These tags name each overlay both for findFragmentByTag, which reuses instances after
     * recreation, and for its back stack entry.
     */
    companion object {

        private const val SLEEP_TIMER_FRAGMENT_TAG = "SLEEP_TIMER_FRAGMENT_TAG"
        private const val CHAPTERS_FRAGMENT_TAG = "CHAPTERS_FRAGMENT_TAG"
        private const val PLAYBACK_SPEED_FRAGMENT_TAG = "PLAYBACK_SPEED_FRAGMENT_TAG"
        private const val BOOKMARKS_FRAGMENT_TAG = "BOOKMARKS_FRAGMENT_TAG"
        private const val EDIT_BOOKMARK_FRAGMENT_TAG = "EDIT_BOOKMARK_FRAGMENT_TAG"
        private const val CAR_MODE_FRAGMENT_TAG = "CAR_MODE_FRAGMENT_TAG"

    }

}
