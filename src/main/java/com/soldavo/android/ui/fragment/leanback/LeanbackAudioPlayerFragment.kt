/*
 * Runs the TV playback screen for audiobooks and music, driving an existing media session through
 * a controller once MediaBrowserConnectionManager reports a connection. onMediaBrowserConnected
 * builds the session adapter, the transport glue, the cover-art layer and the row adapter in that
 * order; glue and adapter must exist before any action or session callback is handled. Clicks on
 * control actions go through onActionClicked, which either sends commands to the session or opens
 * a choice dialog whose pick is sent as a custom action. Session callbacks (metadata, queue, sleep
 * timer, completion, errors) come back to update the cover-art layer and track rows or to finish
 * the activity.
 */
package com.soldavo.android.ui.fragment.leanback

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat.QueueItem
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.leanback.app.PlaybackSupportFragment
import androidx.leanback.app.PlaybackSupportFragment.OnFadeCompleteListener
import androidx.leanback.app.PlaybackSupportFragmentGlueHost
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.media.PlaybackGlueHost
import androidx.leanback.media.PlaybackBaseControlGlue
import androidx.leanback.widget.Action
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter
import androidx.leanback.widget.AbstractMediaItemPresenter
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackControlsRow.FastForwardAction
import androidx.leanback.widget.PlaybackControlsRow.PlayPauseAction
import androidx.leanback.widget.PlaybackControlsRow.RepeatAction
import androidx.leanback.widget.PlaybackControlsRow.RewindAction
import androidx.leanback.widget.PlaybackControlsRow.ShuffleAction
import androidx.leanback.widget.PlaybackControlsRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.PresenterSelector
import com.soldavo.android.ui.listener.leanback.AudioPlayerKeyListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.audio.LeanbackPlaybackSpeed
import com.soldavo.android.audio.MediaBrowserConnectionManager
import com.soldavo.android.bean.AlarmMode
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.ui.leanback.glue.AudioPlayerMediaSessionAdapter
import com.soldavo.android.ui.leanback.glue.AudioPlayerTransportationControlGlue
import com.soldavo.android.ui.leanback.glue.`AudioPlayerTransportationControlGlue$FastForward30Action` as FastForward30Action
import com.soldavo.android.ui.leanback.glue.`AudioPlayerTransportationControlGlue$PlaybackSpeedAction` as PlaybackSpeedAction
import com.soldavo.android.ui.leanback.glue.`AudioPlayerTransportationControlGlue$Rewind30Action` as Rewind30Action
import com.soldavo.android.ui.leanback.glue.`AudioPlayerTransportationControlGlue$SleepTimerAction` as SleepTimerAction
import com.soldavo.android.ui8.widget.ObservableImageView

import com.soldavo.android.service.Framework
import com.soldavo.android.ui.util.FixedIntervalProgressUpdater
import com.soldavo.android.ui.util.generateDarkPalette
import com.soldavo.android.ui.util.ensureActivityAndFragmentState

/**
 * Acts as its own action, row-click, connection and session listener, so every path runs on this
 * one instance and shares its lateinit state.
 */
class LeanbackAudioPlayerFragment : PlaybackSupportFragment(), OnActionClickedListener,
        MediaBrowserConnectionManager.Callback, BaseOnItemViewClickedListener<Any>,
        AudioPlayerMediaSessionAdapter.MediaSessionCallback {
    /**
     * Cover-art layer inflated by injectCoverArtView; until then, any access throws and is
     * swallowed by the callers' catch blocks.
     */
    private lateinit var coverArtView: View
    private lateinit var glue: AudioPlayerTransportationControlGlue
    /**
     * Set only in onMediaBrowserConnected, to MUSIC or AUDIOBOOK; it must be assigned before
     * injectCoverArtView, which reads it through onMetaDataChanged.
     */
    private lateinit var kindName: KindName
    private lateinit var audioPlayerAdapter: AudioPlayerMediaSessionAdapter

    private var alarmMode: AlarmMode = AlarmMode.NONE
    /**
     * Wall-clock time when the sleep timer fires, as sent by the session; updateAlarmMessage
     * counts down to it.
     */
    private var alarmTriggerTimeMillis: Long = 0

    /**
     * Runs updateAlarmMessage while a sleep timer is set; started and stopped by the sleep-timer
     * callbacks and onPause, and its executor is shut down in onDestroy.
     */
    private val alarmProgressUpdater = FixedIntervalProgressUpdater(::updateAlarmMessage, 60000L, 0)

    /**
     * Tints the controls dock while the overlay is shown and clears it when hidden; a missing dock
     * fragment or failed cast is swallowed.
     */
    private val fadeListener: OnFadeCompleteListener = object : OnFadeCompleteListener() {
        override fun onFadeInComplete() {
            try {
                val rowsSupportFragment: RowsSupportFragment = childFragmentManager.findFragmentById(R.id.playback_controls_dock) as RowsSupportFragment
                activity?.also {
                    rowsSupportFragment.view?.setBackgroundColor(ContextCompat.getColor(it, R.color.resume_overlay))
                }
            } catch (t: Throwable) {
            }
        }

        override fun onFadeOutComplete() {
            try {
                val rowsSupportFragment: RowsSupportFragment = childFragmentManager.findFragmentById(R.id.playback_controls_dock) as RowsSupportFragment
                // Colour value 0 has zero alpha, so the dock becomes fully transparent.
                rowsSupportFragment.view?.setBackgroundColor(0)
            } catch (t: Throwable) {
            }
        }
    }

    // Swaps the thumbnail size in the URL for the full cover art size
    private fun convertThumbnailUrlToCoverArtUrl(kindName: KindName, url: String): String {
        // Every occurrence of "270" is replaced, e.g. ".../270/a.jpg" becomes ".../1080/a.jpg" for
        // an audiobook and ".../916/a.jpg" for music.
        return url.replace("270", if (kindName == KindName.AUDIOBOOK) {
            "1080"
        } else {
            "916"
        })
    }

    private fun createArrayObjectAdapter(kindName: KindName): ArrayObjectAdapter {
        return when (kindName) {
            KindName.AUDIOBOOK -> ArrayObjectAdapter(createPlaybackControlsRowPresenter())
            // Any kind other than AUDIOBOOK or MUSIC throws. In onMediaBrowserConnected that lands
            // in the catch, which finishes the activity.
            // Queue items get the track presenter. Not a ClassPresenterSelector: PlaybackSupportFragment
            // would put the glue's row presenter in it for the controls row, bypassing onActionClicked.
            KindName.MUSIC -> ArrayObjectAdapter(object : PresenterSelector() {
                private val presenters: Array<Presenter> = arrayOf(createPlaybackControlsRowPresenter(), TrackPresenter())
                // Position 0 holds the controls row and every other entry is a QueueItem, so index
                // 1 selects TrackPresenter for tracks and index 0 the controls presenter for
                // anything else.
                override fun getPresenter(item: Any?): Presenter = presenters[if (item is QueueItem) 1 else 0]
                override fun getPresenters(): Array<Presenter> = presenters
            })
            else -> throw Exception("INVALID KIND!")
        }
    }

    private fun createPlaybackControlsRowPresenter(): PlaybackControlsRowPresenter {
        // Routing action clicks to this fragment is what makes onActionClicked receive both
        // primary and secondary actions.
        return PlaybackControlsRowPresenter(GlueDescriptionPresenter()).apply {
            onActionClickedListener = this@LeanbackAudioPlayerFragment
        }
    }

    private fun displayPlaybackSpeedOptions() {
        ensureActivityAndFragmentState { activity: Activity ->
            val selectedPlaybackSpeed = LeanbackPlaybackSpeed.fromValue(
                    try {
                        // With no playback state the read throws and the dialog falls back to
                        // marking normal speed.
                        audioPlayerAdapter.mediaController.playbackState.playbackSpeed
                    } catch (t: Throwable) {
                        1.0f
                    }
            )
            val recyclerView: RecyclerView = buildAlertDialogRecyclerView(activity)
            // The dialog is shown first and the adapter attached afterwards, so the selection
            // callback can capture the dialog and dismiss it.
            val dialog: AlertDialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle(R.string.playback_speed)
                    .setView(recyclerView)
                    .show()

            // The check mark lands on the row at the enum's ordinal, so the order of the string
            // array must follow LeanbackPlaybackSpeed's order.
            recyclerView.adapter = MenuItemAdapter(
                    context = activity,
                    menuItems = activity.resources.getStringArray(R.array.playback_speeds),
                    selectedIndex = selectedPlaybackSpeed.ordinal,
                    onItemSelectedCallback = { which: Int ->
                        dialog.dismiss()
                        val newSpeed: LeanbackPlaybackSpeed = LeanbackPlaybackSpeed.fromInt(which)
                        onPlaybackSpeedSelected(selectedPlaybackSpeed!!, newSpeed)
                    }
            )
        }
    }

    private fun displayShuffleModeOptions(action: ShuffleAction) {
        ensureActivityAndFragmentState { activity: Activity ->
            val shuffleMode = audioPlayerAdapter.shuffleMode

            val recyclerView: RecyclerView = buildAlertDialogRecyclerView(activity)
            val dialog: AlertDialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle(R.string.shuffle_mode)
                    .setView(recyclerView)
                    .show()

            recyclerView.adapter = MenuItemAdapter(
                    context = activity,
                    menuItems = activity.resources.getStringArray(R.array.shuffle_modes),
                    selectedIndex = shuffleMode.ordinal,
                    onItemSelectedCallback = { which: Int ->
                        dialog.dismiss()

                        val newMode: ShuffleMode =
                                when (which) {
                                    0 -> ShuffleMode.OFF
                                    1 -> ShuffleMode.ALBUM
                                    2 -> ShuffleMode.ALL_ALBUMS
                                    else -> ShuffleMode.OFF
                                }

                        onShuffleModeSelected(action, shuffleMode, newMode)
                    }
            )
        }
    }

    private fun displaySleepTimerOptions(action: SleepTimerAction) {
        ensureActivityAndFragmentState { activity: Activity ->
            val currentAlarmMode: AlarmMode = audioPlayerAdapter.sleepTimer

            val recyclerView: RecyclerView = buildAlertDialogRecyclerView(activity)
            val dialog: AlertDialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle(R.string.alarm_mode)
                    .setView(recyclerView)
                    .show()

            // The row index is both the marked position (ordinal) and the value handed to
            // AlarmMode.fromInt, so the string array must match the enum order.
            recyclerView.adapter = MenuItemAdapter(
                    context = activity,
                    menuItems = activity.resources.getStringArray(R.array.audiobook_alarm_modes),
                    selectedIndex = currentAlarmMode.ordinal,
                    onItemSelectedCallback = { which: Int ->
                        dialog.dismiss()
                        val newMode: AlarmMode = AlarmMode.fromInt(which)
                        onSleepTimerSelected(action, currentAlarmMode, newMode)
                    }
            )
        }
    }

    /**
     * Builds the dialog body; each dialog gets a fresh list, and the 20-pixel top padding
     * separates it from the title.
     */
    private fun buildAlertDialogRecyclerView(activity: Activity): RecyclerView {
        return RecyclerView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(0, 20, 0, 0)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
        }
    }

    private fun injectCoverArtView() {
        try {
            view?.also {
                // The cover view is added at index 0 of the background container so it is drawn
                // beneath everything else there.
                val playbackFragmentContainer: FrameLayout = it.findViewById(R.id.playback_fragment_background)

                coverArtView = LayoutInflater.from(activity).inflate(R.layout.leanback_audio_player_cover_art_view, playbackFragmentContainer, false).also {
                    playbackFragmentContainer.addView(it, 0)
                }

                // Fills title, artist and art from whatever metadata the session already has,
                // because onMetaDataChanged only fires on later changes.
                audioPlayerAdapter.mediaController.metadata.also {
                    onMetaDataChanged(
                            it?.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI),
                            it?.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                            it?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
                    )
                }

                onSleepTimerSet(
                        audioPlayerAdapter.sleepTimer,
                        try {
                            // When the session has no extras the read throws and 0 is used as the
                            // trigger time.
                            audioPlayerAdapter.mediaController.extras.getLong("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TRIGGER_TIME")
                        } catch (t: Throwable) {
                            0L
                        }
                )
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Sends the new speed to the session as a custom action with a float extra; an unchanged pick
     * or any failure sends nothing.
     */
    private fun onPlaybackSpeedSelected(previousSpeed: LeanbackPlaybackSpeed, newSpeed: LeanbackPlaybackSpeed) {
        if (previousSpeed != newSpeed) {
            try {
                Bundle().apply {
                    putFloat("MEDIA_SESSION_EXTRA_PLAYBACK_SPEED", newSpeed.speed)
                    audioPlayerAdapter.mediaController?.transportControls?.sendCustomAction("MEDIA_SESSION_COMMAND_PLAYBACK_SPEED", this)
                }
            } catch (t: Throwable) {
            }
        }
    }

    private fun onShuffleModeSelected(action: ShuffleAction, previousMode: ShuffleMode, shuffleMode: ShuffleMode) {
        if (previousMode == shuffleMode) {
            return
        }

        // The icon has two states: index 0 for OFF and 1 for either shuffle mode.
        action.setIndex(if (shuffleMode == ShuffleMode.OFF) 0 else 1)
        // Refreshes the whole secondary row so the changed icon is redrawn.
        glue.controlsRow.secondaryActionsAdapter.notifyItemRangeChanged(0, glue.controlsRow.secondaryActionsAdapter.size())

        try {
            // The session receives the mode as its integer form from toMediaSessionInt.
            audioPlayerAdapter.mediaController.transportControls.setShuffleMode(shuffleMode.toMediaSessionInt())
        } catch (t: Throwable) {
        }
    }

    private fun onSleepTimerSelected(action: SleepTimerAction, previousMode: AlarmMode, alarmMode: AlarmMode) {
        if (previousMode == alarmMode) {
            return
        }

        // Same two-state icon rule as shuffle: index 0 only for NONE.
        action.setIndex(if (alarmMode == AlarmMode.NONE) 0 else 1)
        glue.controlsRow.secondaryActionsAdapter.notifyItemRangeChanged(0, glue.controlsRow.secondaryActionsAdapter.size())

        if (alarmMode == AlarmMode.NONE) {
            try {
                audioPlayerAdapter.mediaController?.transportControls?.sendCustomAction("MEDIA_SESSION_COMMAND_DISABLE_SLEEP_TIMER", null)
            } catch (t: Throwable) {
            }
        } else {
            try {
                // Enabling sends the mode's name and its length in seconds, so the session can
                // start the timer without knowing the enum.
                audioPlayerAdapter.mediaController?.transportControls?.sendCustomAction(
                        "MEDIA_SESSION_COMMAND_ENABLE_BASIC_SLEEP_TIMER",
                        Bundle().apply {
                            putString("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TYPE", alarmMode.name)
                            putInt("MEDIA_SESSION_EXTRA_SLEEP_TIMER_VALUE_SECONDS", alarmMode.getSleepTimeSeconds())
                        }
                )
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Dispatches each control by its type; a null or unknown action does nothing.
     */
    override fun onActionClicked(action: Action?) {
        if (action == null) {
            return
        }

        if (action is RepeatAction) {
            // Cycles the repeat icon and wraps to 0 after the last state, e.g. with three states
            // 0, 1, 2, 0; the session is then told the new index.
            action.setIndex(if (action.index < action.actionCount - 1) action.index + 1 else 0)
            glue.controlsRow.secondaryActionsAdapter.notifyItemRangeChanged(0, glue.controlsRow.secondaryActionsAdapter.size())
            audioPlayerAdapter.setRepeatAction(action.index)
        } else if (action is ShuffleAction) {
            displayShuffleModeOptions(action)
        } else if (action is FastForward30Action) {
            try {
                audioPlayerAdapter.mediaController.transportControls.sendCustomAction("MEDIA_SESSION_COMMAND_FORWARD_30", null)
            } catch (t: Throwable) {
            }
        } else if (action is FastForwardAction) {
            try {
                audioPlayerAdapter.mediaController.transportControls.sendCustomAction("MEDIA_SESSION_COMMAND_FORWARD_5M", null)
            } catch (t: Throwable) {
            }
        } else if (action is Rewind30Action) {
            try {
                audioPlayerAdapter.mediaController.transportControls.sendCustomAction("MEDIA_SESSION_COMMAND_REWIND_30", null)
            } catch (t: Throwable) {
            }
        } else if (action is RewindAction) {
            try {
                audioPlayerAdapter.mediaController.transportControls.sendCustomAction("MEDIA_SESSION_COMMAND_REWIND_5M", null)
            } catch (t: Throwable) {
            }
        } else if (action is PlaybackSpeedAction) {
            displayPlaybackSpeedOptions()
        } else if (action is SleepTimerAction) {
            displaySleepTimerOptions(action)
        } else if (action is PlayPauseAction) {
            // Index 1 resumes playback through playAudioContent; any other index pauses.
            if (action.index == 1) {
                playAudioContent(null)
            } else {
                audioPlayerAdapter.pause()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        try {
            // Registers for the connection result before connecting, so the callback is in place
            // when connect reports; if setup throws the screen closes.
            MediaBrowserConnectionManager.instance.also {
                it.callback = this
                it.connect()
            }
        } catch (t: Throwable) {
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Shuts down the updater's executor and cancels any scheduled run, interrupting it, so no
        // tick touches the view after the fragment is gone.
        alarmProgressUpdater.executorService.shutdown()
        alarmProgressUpdater.scheduleFuture?.cancel(true)
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Any?) {
        // Each track is its own row, so the clicked row, not the item, is the QueueItem to play.
        if (row is QueueItem) {
            playAudioContent(row)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onMediaBrowserConnected() {
        // Once the session token is in hand the manager is released and its callback cleared, so
        // this is called only once per connection.
        MediaBrowserConnectionManager.instance.also {
            it.callback = null
            it.disconnect()

            try {
                audioPlayerAdapter = AudioPlayerMediaSessionAdapter(MediaControllerCompat(activity, it.mediaSessionToken)).also {
                    it.listener = this
                }

                kindName = try {
                    // Only an explicit music type in the playback-state extras gives MUSIC; a
                    // missing state, missing extras or any other value gives AUDIOBOOK.
                    if (audioPlayerAdapter.mediaController.playbackState?.extras?.getString("MEDIA_SESSION_EXTRA_AUDIO_TYPE") == "MEDIA_SESSION_AUDIO_TYPE_MUSIC") {
                        KindName.MUSIC
                    } else {
                        KindName.AUDIOBOOK
                    }
                } catch (t: Throwable) {
                    KindName.AUDIOBOOK
                }

                glue = AudioPlayerTransportationControlGlue(activity!!, kindName, audioPlayerAdapter)
                // The custom host supplies InnerPlayerCallback, so player errors reported through
                // the glue close the screen.
                glue.host = InnerGlueHost(this)
                glue.playWhenPrepared()

                injectCoverArtView()

                // The blank PlaybackControlsRow holds position 0 for the controls row; music then
                // appends one row per queue item after it.
                adapter = createArrayObjectAdapter(kindName).also { arrayObjectAdapter ->
                    arrayObjectAdapter.add(PlaybackControlsRow())

                    if (kindName == KindName.MUSIC) {
                        arrayObjectAdapter.addAll(arrayObjectAdapter.size(), audioPlayerAdapter.mediaController.queue)
                    }
                }

                setOnItemViewClickedListener(this)

                // Key presses are intercepted and handed to the session adapter before normal
                // handling.
                setOnKeyInterceptListener(AudioPlayerKeyListener(audioPlayerAdapter))

                setFadeCompleteListener(fadeListener)
            } catch (t: Throwable) {
                // Any failure during setup releases the manager and closes the screen.
                onMediaBrowserConnectionFailure()
            }
        }
    }

    /**
     * Releases the connection manager, then closes the screen.
     */
    override fun onMediaBrowserConnectionFailure() {
        MediaBrowserConnectionManager.instance.also {
            it.callback = null
            it.disconnect()
            activity?.finish()
        }
    }

    override fun onMetaDataChanged(albumArtUri: String?, title: String?, artist: String?) {
        try {
            coverArtView.findViewById<ObservableImageView>(R.id.cover_art).also {
                // A null art URI throws here and skips the image, but title and artist below are
                // still set.
                val imageUrl: String = convertThumbnailUrlToCoverArtUrl(kindName, albumArtUri!!)

                // When the image loads, a dark palette is derived from it and used as the backdrop
                // of the cover layer.
                it.setOnBitmapDrawableLoadedListener { bitmap ->
                    bitmap!!.generateDarkPalette { drawable ->
                        coverArtView.background = drawable
                    }
                }

                Framework.imageLoader.with(context).load(imageUrl).into(it)
            }
        } catch (t: Throwable) {
        }

        try {
            coverArtView.findViewById<TextView>(R.id.track_title).also {
                it.text = title
            }
            coverArtView.findViewById<TextView>(R.id.track_artist).also {
                it.text = artist
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Shows the warning when one is given, then closes the screen either way.
     */
    override fun onMultipleDeviceWarning(message: String?) {
        if (message != null) {
            try {
                Toast.makeText(activity!!, message, Toast.LENGTH_LONG).show()
            } catch (t: Throwable) {
            }
        }
        activity?.finish()
    }

    override fun onPause() {
        super.onPause()

        // Stops the countdown while not visible; onSleepTimerSet restarts it.
        alarmProgressUpdater.stop()
    }

    override fun onPlaybackComplete() {
        activity?.finish()
    }

    override fun onQueueChanged(queue: List<*>) {
        // Keep the controls row at position 0 and replace every track row after it
        (adapter as ArrayObjectAdapter).removeItems(1, adapter.size() - 1)

        (adapter as ArrayObjectAdapter).addAll(1, queue)
        // Tracks are refreshed from position 1, leaving the controls row untouched.
        adapter.notifyItemRangeChanged(1, queue.size)

        // Turns progress updates back on after the rows are rebuilt.
        audioPlayerAdapter.setProgressUpdatingEnabled(true)
    }

    override fun onResume() {
        super.onResume()

        // Re-applies the dock tint that matches the overlay's current state, since the fade
        // callbacks only fire on a transition.
        if (isControlsOverlayVisible) {
            fadeListener.onFadeInComplete()
        } else {
            fadeListener.onFadeOutComplete()
        }
    }

    override fun onSleepTimerSet(alarmMode: AlarmMode, alarmTriggerTimeMillis: Long) {
        // Both values are stored before the updater starts, so its first tick sees the new trigger
        // time.
        this.alarmTriggerTimeMillis = alarmTriggerTimeMillis
        this.alarmMode = alarmMode

        if (alarmMode == AlarmMode.NONE) {
            alarmProgressUpdater.stop()
        } else {
            alarmProgressUpdater.start()
        }

        try {
            coverArtView.findViewById<View>(R.id.sleep_timer).also {
                it.visibility = if (alarmMode == AlarmMode.NONE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Clears the countdown text and resets the sleep icon to its off state once the timer has
     * fired.
     */
    fun onSleepTimerTriggered() {
        alarmProgressUpdater.stop()

        try {
            coverArtView.findViewById<View>(R.id.sleep_timer).visibility = View.GONE
        } catch (t: Throwable) {
        }

        resetSleepTimerIcon()
    }

    /**
     * A queue item skips the session to that item's queue id; null resumes whatever is current.
     */
    private fun playAudioContent(queueItem: QueueItem?) {
        if (queueItem != null) {
            try {
                audioPlayerAdapter.mediaController.transportControls.skipToQueueItem(queueItem.queueId)
            } catch (t: Throwable) {
            }
        } else {
            audioPlayerAdapter.play()
        }
    }

    /**
     * Finds the first SleepTimerAction in the secondary row, resets it to index 0, redraws the row
     * and stops searching.
     */
    private fun resetSleepTimerIcon() {
        try {
            glue.controlsRow.secondaryActionsAdapter.also { adapter ->
                for (index in 0 until adapter.size()) {
                    val item = adapter.get(index)
                    if (item is SleepTimerAction) {
                        item.setIndex(0)
                        adapter.notifyItemRangeChanged(0, adapter.size())
                        return
                    }
                }
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Rounds the time left to whole minutes: 90,000 ms gives 1.5, which rounds to 2 and uses the
     * plural text; 60,000 ms gives 1 and the singular text, as does any past trigger time, which
     * yields zero or less.
     */
    fun updateAlarmMessage() {
        val diff: Long = alarmTriggerTimeMillis - System.currentTimeMillis()
        val minutesLeft: Long = Math.round((diff / 1000.0) / 60.0)

        (if (minutesLeft > 1) {
            getString(R.string.sleep_timer_plural_message, minutesLeft)
        } else {
            getString(R.string.sleep_timer_singular_message)
        }).let {
            try {
                coverArtView.findViewById<TextView>(R.id.sleep_timer).also { textView ->
                    textView.text = it
                }
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Closes the screen on any player error, whatever the code or message.
     */
    inner class InnerPlayerCallback : PlaybackGlueHost.PlayerCallback() {
        override fun onError(errorCode: Int, errorMessage: CharSequence?) {
            activity?.finish()
        }
    }

    inner class InnerGlueHost(fragment: LeanbackAudioPlayerFragment) : PlaybackSupportFragmentGlueHost(fragment) {
        override fun getPlayerCallback(): PlaybackGlueHost.PlayerCallback {
            return InnerPlayerCallback()
        }
    }

    /**
     * Lists the dialog's choices as focusable text rows; a click reports the row's position and
     * the row at selectedIndex gets a check mark.
     */
    internal class MenuItemAdapter(val context: Activity, val menuItems: Array<String>, val selectedIndex: Int, val onItemSelectedCallback: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val layoutParam: ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        /**
         * Paddings scale with density: at density 2.0 they are 50 px on the sides and 34 px top
         * and bottom.
         */
        private val paddingSE: Int = (context.resources.displayMetrics.density * 25).toInt()
        private val paddingTB: Int = (context.resources.displayMetrics.density * 17).toInt()
        private val checkMarkDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.lb_check_mark)

        override fun getItemCount(): Int {
            return menuItems.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, which: Int) {
            (holder as MenuItemViewHolder).also { viewHolder ->
                menuItems[which].let {
                    viewHolder.menuItem.also { textView ->
                        textView.text = it
                        textView.setOnClickListener {
                            // The listener captures this row's position, which the dialogs map
                            // back to a speed, shuffle mode or sleep timer mode.
                            onItemSelectedCallback.invoke(which)
                        }

                        if (which == selectedIndex) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkDrawable, null)
                            // Focusing the current choice makes the remote's D-pad start from it.
                            textView.requestFocus()
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return MenuItemViewHolder(TextView(context).also { textView ->
                textView.layoutParams = layoutParam
                textView.setPadding(paddingSE, paddingTB, paddingSE, paddingTB)
                textView.setTextColor(Color.WHITE)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                // The focus background gives visible highlight as the remote moves between rows.
                textView.background = ContextCompat.getDrawable(context, R.drawable.lb_bg_focus)
                textView.isClickable = true
                textView.isFocusable = true
                textView.isFocusableInTouchMode = true
            })
        }
    }

    internal class MenuItemViewHolder(val menuItem: TextView) : RecyclerView.ViewHolder(menuItem)

    /** Description area of the controls row: a glue item shows its title and subtitle. */
    internal class GlueDescriptionPresenter : AbstractDetailsDescriptionPresenter() {
        /**
         * Items that are not a glue leave the title and subtitle as they were.
         */
        override fun onBindDescription(vh: AbstractDetailsDescriptionPresenter.ViewHolder, item: Any?) {
            (item as? PlaybackBaseControlGlue<*>)?.let {
                vh.title.text = it.title
                vh.subtitle.text = it.subtitle
            }
        }
    }

    internal class TrackPresenter : AbstractMediaItemPresenter() {
        override fun onBindMediaDetails(vh: AbstractMediaItemPresenter.ViewHolder?, item: Any?) {
            // Shows the queue item's title; any other item sets the text to null.
            vh?.mediaItemNameView?.text = (item as? QueueItem)?.description?.title
        }
    }

}
