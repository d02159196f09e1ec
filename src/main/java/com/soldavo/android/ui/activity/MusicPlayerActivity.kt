/*
 * Wires the player views to a MusicPlayerControllerImpl in both directions: view callbacks from
 * the buttons, seek bar, track list and mode dialogs become controller calls, and controller
 * callbacks redraw the views. The activity keeps the last playlist, selected index and playing
 * flag it was told about, because later callbacks such as a shuffle change or a play/pause tap
 * need them and do not carry them. The controller is attached in onResume and detached in onPause,
 * so its updates reach the views only while the screen is resumed. A playback that first needs
 * terms acceptance goes through the player terms view model and returns through observePlayerTerms
 * as a controller playback action.
 */
package com.soldavo.android.ui.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.AudioPlaybackData
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.RepeatMode
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.feature.termsofuse.MusicPlaybackAction
import com.soldavo.android.feature.termsofuse.PlayerTermsViewModel
import com.soldavo.android.util.intentForAudioPlayer
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.soldavo.android.controller.MusicPlayerController
import com.soldavo.android.controller.MusicPlayerControllerImpl
import com.soldavo.android.ui.MusicPlayerView
import com.soldavo.android.ui.util.WindowUtils
import com.soldavo.android.util.displayPlaybackBackgroundRestrictionDialog
import com.soldavo.android.util.displayRepeatModeListDialog
import com.soldavo.android.util.displayShuffleModeListDialog
import com.soldavo.android.util.formatTimeHMS
import com.soldavo.android.util.intentForHelpPage
import com.soldavo.android.view.CoverPlaylistToggleImageView
import com.soldavo.android.view.MusicViewPager
import com.soldavo.android.view.PlayImageView
import com.soldavo.android.view.RepeatImageView
import com.soldavo.android.view.ShuffleImageView
import com.soldavo.android.view.TrackList

/**
 * The music player screen: the cover and track-list pager, play/pause, previous and next, repeat and
 * shuffle, and a seek bar. It follows the audio service through MusicPlayerController while it is in
 * front, and finishes when playback ends.
 */
class MusicPlayerActivity : BaseActivity(), MusicPlayerController.Callback, MusicPlayerView.Callback {

    /**
     * The screen background, which takes a colour drawn from the current cover.
     */
    var bg: View? = null

    /**
     * Created with the activity, but it has this activity as its callback only between onResume
     * and onPause.
     */
    private val controller = MusicPlayerControllerImpl()
    private lateinit var pager: MusicViewPager
    private lateinit var trackList: TrackList
    private lateinit var playButton: PlayImageView
    private lateinit var repeatButton: RepeatImageView
    private lateinit var shuffleButton: ShuffleImageView
    private lateinit var playlistToggle: CoverPlaylistToggleImageView
    private lateinit var seekBar: SeekBar
    private lateinit var elapsedTime: TextView
    private lateinit var remainingTime: TextView
    /**
     * Last playlist from onPlaylistUpdated; it stays empty until then, so a track tap before the
     * first update selects nothing.
     */
    private var playlist: List<AudioPlaybackData> = emptyList()
    /**
     * Set by onCurrentItemChanged and passed to the pager and track list whenever the playlist or
     * shuffle mode is redrawn; it stays 0 until the controller reports an item.
     */
    private var currentIndex = 0
    /**
     * Mirrors the last onPlaybackStateChanged so that a play/pause tap can ask for the opposite
     * state.
     */
    private var playing = false
    /**
     * The lambda hands over supportFragmentManager when the use case asks for it, instead of
     * reading it while the activity is still being constructed.
     */
    private val displayTermsDialogsUseCase = DisplayTermsDialogsUseCase { supportFragmentManager }
    /**
     * Resolved through Koin's viewModel delegate, so the same instance is kept across
     * configuration changes of this activity.
     */
    private val playerTermsViewModel: PlayerTermsViewModel by viewModel<PlayerTermsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_player)
        bg = findViewById(R.id.bg)
        WindowUtils.applyWindowInsetShims(findViewById(R.id.root), findViewById(R.id.status_bar_shim), findViewById(R.id.nav_bar_shim))

        pager = findViewById(R.id.view_pager)
        pager.setCallbacks(this) { }
        trackList = findViewById(R.id.track_list)
        trackList.setListener(this)
        // The play button, the mode buttons and the playlist toggle report through
        // MusicPlayerView.Callback, which this activity implements below.
        playButton = findViewById(R.id.play_pause)
        playButton.listener = this
        repeatButton = findViewById(R.id.repeat)
        repeatButton.listener = this
        shuffleButton = findViewById(R.id.shuffle)
        shuffleButton.listener = this
        playlistToggle = findViewById(R.id.playlist_toggle)
        playlistToggle.listener = this
        findViewById<View>(R.id.previous).setOnClickListener { controller.previousTrack() }
        findViewById<View>(R.id.next).setOnClickListener { controller.nextTrack() }
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        elapsedTime = findViewById(R.id.elapsed_time)
        remainingTime = findViewById(R.id.remaining_time)
        seekBar = findViewById(R.id.seek_bar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the user's touches seek: onPlaybackTimingUpdated also sets progress, and
                // without this check every timing update would be sent back to the controller as a
                // seek.
                if (fromUser) controller.seek(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The pager anchors the error snackbar. A playback held back for the terms comes back as
        // an action and is cast to MusicPlaybackAction, so an action of any other kind would throw
        // here.
        observePlayerTerms(playerTermsViewModel, displayTermsDialogsUseCase, pager) {
            controller.doPlaybackAction(it as MusicPlaybackAction)
        }
    }

    override fun onResume() {
        super.onResume()
        // Attached first, so that the page-load request can report back to this activity.
        controller.onActive(this)
        controller.onPageLoad()
    }

    override fun onPause() {
        super.onPause()
        // After this, no controller callbacks reach the views until the next onResume.
        controller.onInactive()
    }

    override fun onBackgroundRestriction() {
        // The dialog's action opens the help page about background restrictions.
        displayPlaybackBackgroundRestrictionDialog(this, {
            startActivity(intentForHelpPage(this, HelpDocType.BACKGROUND_RESTRICTIONS))
        })
    }

    override fun onCurrentItemChanged(playbackData: AudioPlaybackData, index: Int) {
        // Stored so that later playlist and shuffle redraws keep this selection.
        currentIndex = index
        pager.updateSelectedTrack(index, playbackData)
        trackList.updateSelectedTrack(index, playbackData)
    }

    override fun onMultipleDevices(message: String) {
        Snackbar.make(pager, message, Snackbar.LENGTH_LONG).show()
    }

    override fun onPlaybackFinished(message: String) {
        finish()
    }

    override fun onPlaybackStateChanged(playing: Boolean) {
        this.playing = playing
        playButton.updateImage(playing)
    }

    override fun onPlaybackTimingUpdated(position: Int, duration: Int) {
        // Position and duration go onto the seek bar's scale unchanged: position 65 and duration
        // 200 set max 200 and progress 65, and the remaining label gets formatTimeHMS(135).
        seekBar.max = duration
        seekBar.progress = position
        elapsedTime.text = formatTimeHMS(position)
        remainingTime.text = formatTimeHMS(duration - position)
    }

    override fun onPlaylistUpdated(playlist: ArrayList<AudioPlaybackData>) {
        this.playlist = playlist
        // A null mode from the media session is shown as OFF, and repeat below uses the same
        // fallback.
        val shuffleMode = controller.getShuffleModeFromMediaSession() ?: ShuffleMode.OFF
        pager.update(playlist, currentIndex, shuffleMode)
        trackList.update(playlist, currentIndex, shuffleMode)
        repeatButton.updateImage(controller.getRepeatModeFromMediaSession() ?: RepeatMode.OFF)
        shuffleButton.updateImage(shuffleMode)
    }

    override fun onTermsOfUseRequired(kidsModeEnabled: Boolean, termsDoc: WebContent, action: MusicPlaybackAction) {
        // The view model turns this into a uiState that observePlayerTerms shows as dialogs, and
        // the action comes back through observePlayerTerms once the terms allow it.
        playerTermsViewModel.onTermsOfUseRequired(kidsModeEnabled, termsDoc, action)
    }

    override fun onSwitchToAudiobookPlayer() {
        // Finishing right after the start replaces this screen with the audiobook player instead
        // of leaving it underneath.
        startActivity(intentForAudioPlayer(this, KindName.AUDIOBOOK))
        finish()
    }

    override fun onContentNotFound() {
        Snackbar.make(pager, R.string.generic_error, Snackbar.LENGTH_LONG).show()
    }

    override fun onShuffleModeChanged(shuffleMode: ShuffleMode) {
        shuffleButton.updateImage(shuffleMode)
        // Only the mode has changed, so the cached playlist and index are passed again.
        pager.update(playlist, currentIndex, shuffleMode)
        trackList.update(playlist, currentIndex, shuffleMode)
    }

    override fun onRepeatModeChanged(repeatMode: RepeatMode) {
        repeatButton.updateImage(repeatMode)
    }

    override fun onPlayPauseClicked() {
        // Asks for the opposite of the last reported state, so while playing it sends false.
        controller.togglePlay(!playing)
    }

    override fun onPlaylistToggled(showPlaylist: Boolean) {
        pager.updateSlide(showPlaylist)
        trackList.updateSlide(showPlaylist)
    }

    override fun onRepeatModeClicked(repeatMode: RepeatMode, dismissDialogOnClickListener: DialogInterface.OnClickListener) {
        // The current mode is passed as its ordinal, its position in RepeatMode's declaration
        // order; the shuffle dialog below works the same way.
        displayRepeatModeListDialog(this, repeatMode.ordinal, dismissDialogOnClickListener)
    }

    override fun onRepeatModeUpdated(repeatMode: RepeatMode) {
        // The repeat button's image is changed only by onRepeatModeChanged and onPlaylistUpdated,
        // not here.
        controller.setRepeatMode(repeatMode)
    }

    override fun onShuffleModeClicked(shuffleMode: ShuffleMode, dismissDialogOnClickListener: DialogInterface.OnClickListener) {
        displayShuffleModeListDialog(this, shuffleMode.ordinal, dismissDialogOnClickListener)
    }

    override fun onShuffleModeUpdated(shuffleMode: ShuffleMode) {
        controller.setShuffleMode(shuffleMode)
    }

    override fun onTrackClicked(position: Int) {
        // A position outside the cached playlist is ignored: position 5 on a three-track list
        // selects nothing.
        playlist.getOrNull(position)?.let { controller.selectTrack(it) }
    }
}
