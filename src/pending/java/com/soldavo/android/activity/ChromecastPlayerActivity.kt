package com.soldavo.android.activity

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
import com.soldavo.android.activity.ChromecastPlayerActivity.SeekListener
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.dao.VideoPrefsDao
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.service.Framework
import com.soldavo.android.task.BlurImageTask
import com.soldavo.android.ui.util.WindowUtils

/**
 * Remote control screen for an active Cast session. The controller's callbacks update the views,
 * and the buttons send commands straight to the remote media client.
 */
class ChromecastPlayerActivity : BaseActivity(), ChromecastPlaybackController.Callback {

    private lateinit var controller: ChromecastPlaybackController
    private lateinit var videoPrefs: VideoPrefsDao

    /**
     * The fragment manager is passed as a lambda, so it is read when a dialog is shown rather than
     * at construction.
     */
    private var displayTermsUseCase = DisplayTermsDialogsUseCase { supportFragmentManager }

    private lateinit var spinner: View
    private lateinit var curtain: View
    private lateinit var closedCaptions: View
    private lateinit var seekBar: SeekBar
    private lateinit var playButton: ImageView
    private lateinit var position: TextView
    private lateinit var duration: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chromecast_remote_control)
        controller = ChromecastPlaybackControllerImpl(this)
        videoPrefs = VideoPrefsDao()
        applyWindowInsets()
        initializeViews()
        Framework.instance.businessAnalyticsService.onPageLoaded(
                PageLoadEvent.GenericPageLoadEvent(BusinessAnalyticsViewName.CHROMECAST_PLAYER))
    }

    override fun onResume() {
        super.onResume()
        // Callbacks arrive only between onResume and onPause, so the views are never updated while
        // the screen is in the background.
        controller.register(this)
    }

    override fun onPause() {
        super.onPause()
        controller.unregister()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The layout is inflated again on rotation, so initializeViews must run to rebind every
        // lateinit view field. Otherwise later callbacks would update views that are no longer on
        // screen.
        setContentView(R.layout.chromecast_remote_control)
        initializeViews()
        applyWindowInsets()
    }

    private fun applyWindowInsets() {
        if (WindowUtils.isLandscapeOrientation(this)) {
            // The landscape layout must contain background_image; a missing view throws here.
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

    private fun initializeViews() {
        findViewById<View>(R.id.back).contentDescription = getString(R.string.navigate_back)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<View>(R.id.close).contentDescription = getString(R.string.close_content_description)
        findViewById<View>(R.id.close).setOnClickListener {
            (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.pause()
            (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.stop()
        }
        // Shows an empty label when there is no current Cast session or device.
        findViewById<TextView>(R.id.cast_label).text =
                (controller as ChromecastPlaybackControllerImpl).castContext?.sessionManager?.currentCastSession?.castDevice?.friendlyName ?: ""
        findViewById<View>(R.id.fast_forward).contentDescription = getString(R.string.fast_forward_thirty_content_description)
        findViewById<View>(R.id.fast_forward).setOnClickListener {
            // Jumps 30000 ms ahead only if the target is before the end. For example, 40000 ms
            // with a 100000 ms duration seeks to 70000 ms and shows 70 s. From 95000 ms there is
            // no seek, and the label and seek bar are set to 0.
            val positionMs = (controller as ChromecastPlaybackControllerImpl).positionMs + 30000
            val final: Int
            if (positionMs < (controller as ChromecastPlaybackControllerImpl).durationMs) {
                (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.seek(
                        MediaSeekOptions.Builder().setPosition(positionMs).setResumeState(
                                MediaSeekOptions.RESUME_STATE_UNCHANGED).build()
                )
                // The seek bar works in whole seconds (its max comes from onDurationUpdated), so
                // the milliseconds are divided by 1000.
                final = (positionMs / 1000).toInt()
            } else {
                final = 0
            }
            position.text = secondsIntToDigitalFormatString(final)
            seekBar.progress = final
        }
        findViewById<View>(R.id.rewind).contentDescription = getString(R.string.rewind_thirty_content_description)
        findViewById<View>(R.id.rewind).setOnClickListener {
            // Rewind is clamped at the start. For example, 20000 ms gives -10000 ms, so it seeks
            // to 0 instead of a negative position.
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
        seekBar.setOnSeekBarChangeListener(SeekListener(controller, position))
        playButton = findViewById(R.id.play_button)
        playButton.contentDescription = getString(R.string.pause_content_description)
        playButton.setOnClickListener {
            if ((controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.isPlaying == true) {
                (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.pause()
            } else {
                (controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.play()
            }
        }
        // The icon is set from the remote client's current state every time the views are rebuilt,
        // because no state-change callback may arrive until playback changes.
        if ((controller as ChromecastPlaybackControllerImpl).remoteMediaClient?.isPlaying == true) {
            playButton.setImageResource(R.drawable.ic_music_pause)
        } else {
            playButton.setImageResource(R.drawable.ic_music_play)
        }

        // After inflation the spinner has its layout default visibility. The curtain is set to
        // match it, so the two always show and hide together.
        if (spinner.visibility == View.VISIBLE) {
            spinner.visibility = View.VISIBLE
            curtain.visibility = View.VISIBLE
        } else {
            spinner.visibility = View.GONE
            curtain.visibility = View.GONE
        }

    }

    override fun onBuffering() {
        spinner.visibility = View.VISIBLE
        curtain.visibility = View.VISIBLE
    }

    /**
     * Any state change means loading has finished, so the spinner and curtain are hidden.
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

    override fun onTitleInfoLoaded(title: String, coverUrl: String?) {
        val coverArt = findViewById<ObservableImageView>(R.id.cover_art)
        coverArt.setOnBitmapDrawableLoadedListener { bitmap ->
            val backgroundImageView = findViewById<View>(R.id.background_image)
            // The loaded cover bitmap is blurred to fill the background image.
            BlurImageTask(backgroundImageView, bitmap!!).execute()
        }
        Picasso.get().load(coverUrl).into(coverArt)
        findViewById<TextView>(R.id.title).text = title
    }

    override fun onDurationUpdated(durationInSeconds: Int, formattedDuration: String) {
        // Max and progress are both in seconds, so the thumb position matches the playback
        // position.
        seekBar.max = durationInSeconds
        duration.text = formattedDuration
    }

    override fun onPlaybackPositionChanged(positionInSeconds: Int, formattedPosition: String) {
        position.text = formattedPosition
        seekBar.progress = positionInSeconds
    }

    /**
     * This screen is closed before the account-locked screen starts, so going back does not return
     * to the player.
     */
    override fun onUserAccountLocked() {
        finish()
        startActivity(intentForAccountLockedActivity(this))
    }

    override fun onClosedCaptionsAvailable(tracks: MutableList<SubtitleTrack>, correctIndex: Int) {
        if (tracks.isEmpty()) {
            closedCaptions.visibility = View.GONE
            // The listener is removed along with hiding the view, so a stale track list can't be
            // opened.
            closedCaptions.setOnClickListener(null)
        } else {
            // Labels are added in the same order as the tracks, so a dialog index can be used
            // directly as an index into tracks.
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
                    // Index 0 turns captions off and stores that preference. Any other index
                    // enables the matching track and stores captions as on.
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

    override fun onDisplayTermsOfUse(termsDoc: WebContent) {
        // Accepting continues playback under the accepted terms. Declining stops remote playback
        // first and then records the decline.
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
        // Continuing from the intro dialog opens the full terms for review.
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

    override fun onGenericError(clearDialogs: Boolean) {
        if (clearDialogs) {
            displayTermsUseCase.clearDialogs()
        }
        val snackbar = Snackbar.make(
                playButton,
                playButton.resources.getText(R.string.generic_error)
        )
        snackbar.updateMaxLinesForHoopla()
        // The OK action has no handler of its own; tapping it only dismisses the snackbar.
        snackbar.setAction(android.R.string.ok) {
        }
        snackbar.show()
    }

}
