/*
 * Runs a remote-control screen for media playing on a Cast receiver, driving it through a
 * ChromecastPlaybackController whose callbacks update the views. The activity builds the
 * controller once in onCreate, registers itself as the callback in onResume and unregisters in
 * onPause, so view updates arrive only while it is in the foreground. Button handlers and the seek
 * bar send commands straight to the controller's remote media client, and every cast to
 * ChromecastPlaybackControllerImpl holds because that is the only type ever assigned to the field.
 * SeekListener is a shared seek bar listener whose integer mode picks behavior for this player,
 * two audiobook fragments or a comic book presenter. Here it runs in mode 0, converting seconds on
 * the bar to milliseconds for seeks.
 */
package com.soldavo.android.activity

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.SubtitleTrack
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.ChromecastPlaybackController
import com.soldavo.android.controller.ChromecastPlaybackControllerImpl
import com.soldavo.android.ui.activity.BaseActivity
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.util.intentForAccountLockedActivity
import com.soldavo.android.util.secondsIntToDigitalFormatString
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.squareup.picasso.Picasso
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.dao.VideoPrefsDao
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.service.Framework
import com.soldavo.android.task.BlurImageTask
import com.soldavo.android.ui.util.WindowUtils
import android.content.Context
import androidx.fragment.app.Fragment
import com.soldavo.android.audio.PlaybackSpeedConfig
import com.soldavo.android.ui.comic.ComicBookPresenter
import com.soldavo.android.ui.fragment.AudiobookPlaybackSpeedFragment
import com.soldavo.android.ui.fragment.AudiobookSleepTimerFragment
import com.soldavo.android.ui.widget.SingleSelectViewGroup

class ChromecastPlayerActivity : BaseActivity(), ChromecastPlaybackController.Callback {

    /**
     * Created in onCreate as ChromecastPlaybackControllerImpl, and never reassigned; every cast in
     * this class relies on that.
     */
    private lateinit var controller: ChromecastPlaybackController
    private lateinit var videoPrefs: VideoPrefsDao

    /**
     * The lambda defers reading supportFragmentManager until a dialog is shown, because this
     * initializer runs before onCreate.
     */
    private var displayTermsUseCase = DisplayTermsDialogsUseCase { supportFragmentManager }

    /**
     * Spinner and curtain are always shown or hidden together: shown on buffering, hidden on any
     * playback state change.
     */
    private lateinit var spinner: View
    private lateinit var curtain: View
    private lateinit var closedCaptions: View
    private lateinit var seekBar: SeekBar
    private lateinit var playButton: ImageView
    private lateinit var position: TextView
    private lateinit var duration: TextView

    /**
     * The layout must be set before applyWindowInsets and initializeViews call findViewById, and
     * the controller must exist before initializeViews, whose listeners and cast label read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chromecast_remote_control)
        controller = ChromecastPlaybackControllerImpl(this)
        videoPrefs = VideoPrefsDao()
        applyWindowInsets()
        initializeViews()
        Framework.instance.businessAnalyticsService.onPageLoaded(
                GenericPageLoadEvent(BusinessAnalyticsViewName.CHROMECAST_PLAYER))
    }

    override fun onResume() {
        super.onResume()
        // Pairs with unregister in onPause; SeekListener also unregisters and re-registers around
        // a user drag.
        controller.register(this)
    }

    override fun onPause() {
        super.onPause()
        controller.unregister()
    }

    /**
     * Re-inflates the layout so the orientation-specific one is used; initializeViews then rebinds
     * every lateinit view field and attaches a new SeekListener to the new bar, while the
     * controller and its registration are kept.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setContentView(R.layout.chromecast_remote_control)
        initializeViews()
        applyWindowInsets()
    }

    /**
     * In landscape, insets go to the background image with shims on both side edges; in portrait
     * only the status and navigation bar shims are padded against the decor view.
     */
    private fun applyWindowInsets() {
        if (WindowUtils.isLandscapeOrientation(this)) {
            val backgroundView = findViewById<View>(R.id.background_image)!!
            val statusBarShimView = findViewById<View>(R.id.status_bar_shim)
            val navBarShimView = findViewById<View>(R.id.nav_bar_shim)
            val startShimView = findViewById<View>(R.id.side_shim_start)
            val endShimView = findViewById<View>(R.id.side_shim_end)
            WindowUtils.applyWindowInsetsWithSideShims(backgroundView,
                    statusBarShimView, navBarShimView, startShimView, endShimView)
        } else {
            val parentView = window.decorView
            val statusBarShimView = findViewById<View>(R.id.status_bar_shim)
            val navBarShimView = findViewById<View>(R.id.nav_bar_shim)
            WindowUtils.applyWindowInsetShims(parentView, statusBarShimView, navBarShimView)
        }
    }

    /**
     * Called from both onCreate and onConfigurationChanged, so it has to rebind every field and
     * listener from the current layout.
     */
    private fun initializeViews() {
        findViewById<View>(R.id.back).contentDescription = getString(R.string.navigate_back)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<View>(R.id.close).contentDescription = getString(R.string.close_content_description)
        // Pauses and then stops the remote media; with no remote client both calls are skipped by
        // the safe calls. The click itself does not finish the activity.
        findViewById<View>(R.id.close).setOnClickListener {
            (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.pause()
            (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.stop()
        }
        // Shows the receiver's friendly name, or an empty label when there is no cast context,
        // session or device.
        findViewById<TextView>(R.id.cast_label).text =
                (controller as ChromecastPlaybackControllerImpl).castContext?.sessionManager?.currentCastSession?.castDevice?.friendlyName ?: ""
        findViewById<View>(R.id.fast_forward).contentDescription = getString(R.string.fast_forward_thirty_content_description)
        findViewById<View>(R.id.fast_forward).setOnClickListener {
            // Jumps 30000 ms ahead only if the target is before the end. For example, 40000 ms
            // with a 100000 ms duration seeks to 70000 ms and shows 70 s. From 95000 ms there is
            // no seek, and the label and seek bar keep the current position.
            val positionMs = (controller as ChromecastPlaybackControllerImpl).positionMs + 30000
            val final: Int
            if (positionMs < (controller as ChromecastPlaybackControllerImpl).durationMs) {
                (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.seek(
                        MediaSeekOptions.Builder().setPosition(positionMs).setResumeState(
                                MediaSeekOptions.RESUME_STATE_UNCHANGED).build()
                )
                // The bar and label count whole seconds, so the millisecond target is truncated,
                // e.g. 70500 ms shows 70 s.
                final = (positionMs / 1000).toInt()
            } else {
                final = ((positionMs - 30000) / 1000).toInt()
            }
            position.text = secondsIntToDigitalFormatString(final)
            seekBar.progress = final
        }
        findViewById<View>(R.id.rewind).contentDescription = getString(R.string.rewind_thirty_content_description)
        // Rewinds 30000 ms and clamps at the start: from 45000 ms it seeks to 15000 ms and shows
        // 15 s; from 20000 ms the target -10000 ms is not positive, so it seeks to 0 and shows 0.
        // Exactly 30000 ms also takes the clamped branch.
        findViewById<View>(R.id.rewind).setOnClickListener {
            val positionMs = (controller as ChromecastPlaybackControllerImpl).positionMs - 30000
            val final: Int
            if (positionMs > 0) {
                (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.seek(
                        MediaSeekOptions.Builder().setPosition(positionMs).setResumeState(
                                MediaSeekOptions.RESUME_STATE_UNCHANGED).build()
                )
                final = (positionMs / 1000).toInt()
            } else {
                (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.seek(
                        MediaSeekOptions.Builder().setPosition(0).setResumeState(
                                MediaSeekOptions.RESUME_STATE_UNCHANGED).build()
                )
                final = 0
            }
            // Updates the label and bar at once instead of waiting for the next position callback.
            position.text = secondsIntToDigitalFormatString(final)
            seekBar.progress = final
        }
        spinner = findViewById(R.id.loading)
        curtain = findViewById(R.id.curtain)
        position = findViewById(R.id.progress_label)
        duration = findViewById(R.id.duration_label)
        closedCaptions = findViewById(R.id.closed_captions)
        closedCaptions.contentDescription = getString(R.string.closed_captions_content_description)
        seekBar = findViewById(R.id.progress)
        // The bar's max is set in seconds by onDurationUpdated, so its progress is a position in
        // seconds.
        seekBar.setOnSeekBarChangeListener(SeekListener(controller, position))
        playButton = findViewById(R.id.play_button)
        playButton.contentDescription = getString(R.string.pause_content_description)
        // Toggles on the remote client's current state; this handler does not change the icon or
        // description, onPlaybackStateChanged does.
        playButton.setOnClickListener {
            if ((controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.isPlaying == true) {
                (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.pause()
            } else {
                (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.play()
            }
        }
        // Sets the initial icon from the current remote state; with no remote client it shows the
        // play icon.
        if ((controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.isPlaying == true) {
            playButton.setImageResource(R.drawable.ic_music_pause)
        } else {
            playButton.setImageResource(R.drawable.ic_music_play)
        }

        if (spinner.visibility == View.VISIBLE) {
            spinner.visibility = View.VISIBLE
            curtain.visibility = View.VISIBLE
        } else {
            spinner.visibility = View.GONE
            curtain.visibility = View.GONE
        }

    }

    /**
     * Stays visible until the next onPlaybackStateChanged call hides it.
     */
    override fun onBuffering() {
        spinner.visibility = View.VISIBLE
        curtain.visibility = View.VISIBLE
    }

    /**
     * Any state change ends the buffering overlay, whether the media is playing or paused.
     */
    override fun onPlaybackStateChanged(isPlaying: Boolean) {
        spinner.visibility = View.GONE
        curtain.visibility = View.GONE

        if (isPlaying) {
            playButton.contentDescription = getString(R.string.pause_content_description)
            playButton.setImageResource(R.drawable.ic_music_pause)
        } else {
            playButton.contentDescription = getString(R.string.play_content_description)
            playButton.setImageResource(R.drawable.ic_music_play)
        }
    }

    /**
     * The blurred background waits for the cover bitmap: once the image view reports it loaded,
     * BlurImageTask draws a blurred copy into the background view. The cover URL is handed to
     * Picasso as given, null included.
     */
    override fun onTitleInfoLoaded(title: String, coverUrl: String?) {
        val coverArt = findViewById<ObservableImageView>(R.id.cover_art)
        coverArt.setOnBitmapDrawableLoadedListener { bitmap ->
            val backgroundImageView = findViewById<View>(R.id.background_image)
            BlurImageTask(bitmap!!, backgroundImageView).execute()
        }
        Picasso.get().load(coverUrl).into(coverArt)
        findViewById<TextView>(R.id.title).text = title
    }

    /**
     * A max in seconds matches the second-based progress used by the skip buttons and
     * SeekListener; a 100 s item gives max 100.
     */
    override fun onDurationUpdated(durationInSeconds: Int, formattedDuration: String) {
        seekBar.max = durationInSeconds
        duration.text = formattedDuration
    }

    override fun onPlaybackPositionChanged(positionInSeconds: Int, formattedPosition: String) {
        position.text = formattedPosition
        seekBar.progress = positionInSeconds
    }

    /**
     * Finishes first, so back navigation from the locked screen does not return here.
     */
    override fun onUserAccountLocked() {
        finish()
        startActivity(intentForAccountLockedActivity(this))
    }

    /**
     * With no tracks the button is hidden and its old listener cleared, so a dialog for earlier
     * tracks cannot open. Otherwise the dialog lists track labels in list order with correctIndex
     * preselected.
     */
    override fun onClosedCaptionsAvailable(tracks: MutableList<SubtitleTrack>, correctIndex: Int) {
        if (tracks.isEmpty()) {
            closedCaptions.visibility = View.GONE
            closedCaptions.setOnClickListener(null)
        } else {
            val subtitles = mutableListOf<String>()
            for (track in tracks) {
                subtitles.add(track.label)
            }
            closedCaptions.visibility = View.VISIBLE
            closedCaptions.setOnClickListener {
                val builder = AlertDialog.Builder(this@ChromecastPlayerActivity)
                builder.setTitle(R.string.subtitles_label)
                val items = subtitles.toTypedArray()
                builder.setSingleChoiceItems(items, correctIndex) { dialog, which ->
                    dialog.dismiss()
                    // Index 0 is treated as the off choice: captions are disabled and the
                    // preference saved as off. Any other choice passes the track at the same
                    // index, since dialog items map one to one onto tracks; picking item 2 enables
                    // tracks[2] and saves captions as on.
                    if (which == 0) {
                        (controller as ChromecastPlaybackControllerImpl).enableClosedCaption(null)
                        videoPrefs.setClosedCaptioningEnabled(false)
                    } else {
                        val subtitleTrack = tracks[which]
                        (controller as ChromecastPlaybackControllerImpl).enableClosedCaption(subtitleTrack)
                        videoPrefs.setClosedCaptioningEnabled(true)
                    }
                }
                builder.show()
            }
        }
    }

    override fun onPlaybackTerminated() {
        finish()
    }

    /**
     * Accept hands the document to the controller to accept and start playback; decline pauses and
     * stops the remote media first, then reports the decline.
     */
    override fun onDisplayTermsOfUse(termsDoc: WebContent) {
        displayTermsUseCase.showTermsOfUseDialog(termsDoc,
            {
                val controller = controller as ChromecastPlaybackControllerImpl
                controller.acceptTermsAndPlayContent(termsDoc)
            },
            {
                val controller = controller as ChromecastPlaybackControllerImpl
                controller.remoteMediaClient?.pause()
                controller.remoteMediaClient?.stop()
                (this.controller as ChromecastPlaybackControllerImpl).declineTermsOfUse(termsDoc)
            }
        )
    }

    override fun onTermsOfUseRequired(required: Boolean, termsDoc: WebContent) {
        // The intro dialog's continue action asks the controller to review the document; required
        // is passed straight to the dialog.
        displayTermsUseCase.showTermsIntroDialog(required) {
            val controller = controller as ChromecastPlaybackControllerImpl
            controller.reviewTermsOfUse(termsDoc)
        }
    }

    override fun onTermsOfUseAlreadyAccepted() {
        displayTermsUseCase.showTermsAlreadyAcceptedDialog()
    }

    override fun hideTermsDialog() {
        displayTermsUseCase.clearDialogs()
    }

    /**
     * Clearing terms dialogs first, when asked, keeps the error from sitting behind them. The
     * snackbar stays until the user taps OK, whose empty handler only lets the snackbar dismiss
     * itself.
     */
    override fun onGenericError(clearDialogs: Boolean) {
        if (clearDialogs) {
            displayTermsUseCase.clearDialogs()
        }
        val snackbar = Snackbar.make(
                playButton,
                playButton.resources.getText(R.string.generic_error),
                Snackbar.LENGTH_INDEFINITE
        )
        snackbar.updateMaxLinesForHoopla()
        snackbar.setAction(android.R.string.ok) {
        }
        snackbar.show()
    }

    /**
     * One listener class serves four owners, and unit records which constructor ran: 0 for the
     * cast controller, 1 for playback speed, 2 for sleep timer, 3 for comic book. Each callback
     * branches on it and casts controller back to the matching type; the comic book case is
     * reached through the else branches.
     */
    class SeekListener : SeekBar.OnSeekBarChangeListener {
        public val unit: Int
        public val position: TextView
        /**
         * Holds whichever owner was passed in; its real type is given by unit.
         */
        public val controller: Any

        public constructor(controller: AudiobookPlaybackSpeedFragment, position: TextView) {
            unit = 1
            this.controller = controller
            this.position = position
        }

        public constructor(controller: AudiobookSleepTimerFragment, position: TextView) {
            unit = 2
            this.controller = controller
            this.position = position
        }

        public constructor(position: TextView, controller: ComicBookPresenter) {
            unit = 3
            this.position = position
            this.controller = controller
        }

        public constructor(controller: ChromecastPlaybackController, position: TextView) {
            unit = 0
            this.controller = controller
            this.position = position
        }

        public companion object {
            // Each step of the bar adds 0.1x to a base speed of 0.5x, cut to three characters
            @JvmStatic
            public fun toPlaybackSpeed(bar: SeekBar, config: PlaybackSpeedConfig): Float {
                // Progress 0 gives 0.5 and progress 15 gives 2.0; a float string such as 1.2000001
                // from progress 7 is cut to "1.2" before parsing.
                val progress = bar.progress.toFloat()
                val speedText = (progress * 0.1f + 0.5f).toString()
                val parseFloat: Float
                if (speedText.length > 3) {
                    val truncated = speedText.substring(0, 3)
                    parseFloat = truncated.toFloat()
                } else {
                    parseFloat = speedText.toFloat()
                }
                return parseFloat
            }
        }

        override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
            when (unit) {
                // Seeks live during a user drag; programmatic updates from position callbacks are
                // ignored so they do not echo back as seeks. The value is seconds, so 70 becomes
                // 70000 ms.
                0 -> {
                    if (fromUser) {
                        val remoteMediaClient = (controller as ChromecastPlaybackControllerImpl).remoteMediaClient
                        remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition((value * 1000).toLong()).setResumeState(0).build())
                    }
                }
                // Updates the speed label on every change, programmatic ones included; any
                // failure, such as a missing view or config, is swallowed and leaves the label as
                // it was.
                1 -> {
                    try {
                        val config = (controller as AudiobookPlaybackSpeedFragment).config
                        this.position.setText("${toPlaybackSpeed(seekBar!!, config!!)}x")
                    } catch (e: Throwable) {
                    }
                }
                2 -> {
                    if (fromUser) {
                        try {
                            // Bar positions are minutes offset by one: progress 0 shows the
                            // one-minute label and progress 4 shows five minutes.
                            val progress: Int = seekBar!!.progress + 1
                            val fragment: Fragment = controller as AudiobookSleepTimerFragment
                            try {
                                this.position.setText(
                                    if (progress > 1) fragment.getString(R.string.multiple_minues_label, progress)
                                    else fragment.getString(R.string.one_minue_label)
                                )
                            } catch (e: Throwable) {
                            }
                        } catch (e: Throwable) {
                        }
                    }
                }
                else -> {
                    // Pages are zero-based, so the label shows value plus one; only user drags
                    // move the pager.
                    position.setText((value + 1).toString())
                    if (fromUser) {
                        val comicBookPresenter = controller as ComicBookPresenter
                        comicBookPresenter.viewPager.setCurrentItem(value)
                    }
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            when (unit) {
                // Stops controller callbacks during the drag so incoming position updates do not
                // move the bar under the user's finger.
                0 -> (controller as ChromecastPlaybackControllerImpl).unregister()
                1 -> try {
                    // Starting a drag switches the presets group to the custom item; failures are
                    // swallowed.
                    val view = (controller as AudiobookPlaybackSpeedFragment).view
                    view!!.findViewById<SingleSelectViewGroup>(R.id.presets)
                        .select(R.id.ab_custom_list_list_item_id, false)
                } catch (e: Throwable) {
                }

                2 -> {
                    // Selects the last preset index, the same index that onStopTrackingTouch later
                    // passes to onOptionSelected.
                    val sleepTimerFragment = controller as AudiobookSleepTimerFragment
                    try {
                        val group = sleepTimerFragment.requireView().findViewById<SingleSelectViewGroup>(R.id.presets)
                        val config = sleepTimerFragment.config
                        group.select(config!!.options.size - 1, false)
                    } catch (e: Throwable) {
                    }
                }

                else -> position.setVisibility(View.VISIBLE)
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            when (unit) {
                0 -> {
                    // Re-registers with the seek bar's context as the callback, so this mode needs
                    // the bar to belong directly to a ChromecastPlayerActivity or the cast throws.
                    // It then seeks to the final position in ms and sets the label to match.
                    val context: Context = seekBar!!.context
                    val chromecastPlayerActivity = context as ChromecastPlayerActivity
                    val chromecastPlaybackControllerImpl = controller as ChromecastPlaybackControllerImpl
                    chromecastPlaybackControllerImpl.register(chromecastPlayerActivity)
                    val positionMillis = seekBar.progress * 1000
                    val remoteMediaClient = chromecastPlaybackControllerImpl.remoteMediaClient
                    remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(positionMillis.toLong()).setResumeState(0).build())
                    position.setText(secondsIntToDigitalFormatString(seekBar.progress))
                }

                1 -> {
                    // Reports the final speed once, through the fragment callback with false as
                    // the second argument; a null callback makes this a no-op.
                    val speedFragment = controller as AudiobookPlaybackSpeedFragment
                    try {
                        val config = speedFragment.config
                        val speed = toPlaybackSpeed(seekBar!!, config!!)
                        val callback = speedFragment.callback
                        callback?.invoke(speed, false)
                    } catch (e: Throwable) {
                    }
                }

                // Commits the last option index, matching the selection made when the drag
                // started.
                2 -> {
                    try {
                        val sleepTimerFragment = controller as AudiobookSleepTimerFragment
                        val config = sleepTimerFragment.config
                        sleepTimerFragment.onOptionSelected(config!!.options.size - 1)
                    } catch (e: Throwable) {
                    }
                }

                else -> position.setVisibility(View.GONE)
            }
        }
    }
}
