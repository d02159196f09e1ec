/*
 * Adapts a video controller to leanback's PlayerAdapter. Leanback transport calls such as play,
 * pause and seekTo, and the position and duration getters, go to the ExoPlayer that the controller
 * supplies in onPlayerInitialized. Controller callbacks are turned into leanback callback events
 * or on-screen UI: buffering, completion, errors and captions. loadTitle creates the controller,
 * so play and pause do nothing until it has run, and onResume registers this adapter as the
 * controller's callback. Caption state is shared by onCaptionsAvailable, the selection dialog and
 * onCaptionsToggled through subtitles and selectedCaptionIndex, where row 0 means captions off.
 */
package com.soldavo.android.video.leanback

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.leanback.media.PlaybackGlueHost
import androidx.leanback.media.PlayerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.VideoPlayerController
import com.soldavo.android.controller.VideoPlayerControllerImpl
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.dash.Subtitle
import com.soldavo.android.ui.fragment.leanback.LeanbackMultipleDeviceWarningFragment

import com.soldavo.android.ui.leanback.action.ClosedCaptionEventsListener
import com.soldavo.android.ui.listener.leanback.ClickListener

class ExoPlayerAdapter(
        private val activity: FragmentActivity
) : PlayerAdapter(), VideoPlayerController.Callback {

    /**
     * Kept so that a row click in the selection dialog can close the dialog it came from.
     */
    private var captionsDialog: AlertDialog? = null
    private var captionEventListener: ClosedCaptionEventsListener? = null
    private var playerView: PlayerView? = null
    private var subtitles: List<Subtitle> = emptyList()
    /**
     * Indexes dialog rows, not subtitles: 0 is off and n means subtitles[n - 1].
     */
    private var selectedCaptionIndex: Int = 0
    /**
     * Stays null until onPlayerInitialized, so until then the getters report 0 or false and seekTo
     * is ignored.
     */
    private var player: ExoPlayer? = null
    private var controller: VideoPlayerController? = null
    private var playbackGlueHost: PlaybackGlueHost? = null
    /**
     * Set by the first onBufferingComplete so the prepared state is reported only once.
     */
    private var initialized = false
    private val handler: Handler
    private val updatePlaybackPositionRunnable: Runnable
    private val progressBar: ProgressBar

    /**
     * At 16 ms, the position runnable posts about 60 updates per second while progress updating is
     * enabled.
     */
    private val updatePeriod: Long
        get() = 16

    fun registerCaptionsListener(captionsToggledListener: ClosedCaptionEventsListener) {
        captionEventListener = captionsToggledListener
    }

    /**
     * Uses the subtitles known at call time; before onCaptionsAvailable the list shows only the
     * off row. The stored selectedCaptionIndex decides which row is checked and focused.
     */
    fun displayCaptionSelection() {
        val recyclerView = RecyclerView(activity)
        recyclerView.setPadding(50, 50, 50, 50)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = LanguageLabelAdapter(activity, subtitles, selectedCaptionIndex,
                object : Function1<Int, Unit> {
                    override fun invoke(value: Int) {
                        onCaptionsToggled(subtitles, value)
                    }
                })

        captionsDialog = AlertDialog.Builder(activity)
                .setView(recyclerView)
                .show()
    }

    /**
     * Example: row 2 enables subtitles[1], while row 0 disables captions and notifies the listener
     * with false.
     */
    private fun onCaptionsToggled(subtitles: List<Subtitle>, position: Int) {
        captionsDialog?.dismiss()
        captionsDialog = null

        selectedCaptionIndex = position

        // Index 0 is the "off" entry; the rest map onto subtitles shifted by one
        if (position == 0) {
            captionEventListener?.onCaptionsToggled(false)
            controller?.disableCaptions()
        } else {
            captionEventListener?.onCaptionsToggled(true)
            controller?.enableCaption(subtitles[position - 1])
        }
    }

    override fun seekTo(newPosition: Long) {
        if (player != null) {
            player?.seekTo(newPosition)
        }
    }

    override fun getDuration(): Long {
        if (player != null) {
            return player?.duration as Long
        }
        return 0
    }

    /**
     * Reports playWhenReady, the requested state, so it stays true while the player is buffering.
     */
    override fun isPlaying(): Boolean {
        if (player != null) {
            return player?.playWhenReady as Boolean
        }
        return false
    }

    override fun getCurrentPosition(): Long {
        if (player != null) {
            return player?.currentPosition as Long
        }
        return 0
    }

    /**
     * Only stores the view; the player is bound to it later in onPlayerInitialized.
     */
    fun loadTitle(playerView: PlayerView, playbackData: DashPlaybackData) {
        this.playerView = playerView
        controller = VideoPlayerControllerImpl(activity, playbackData)
    }

    fun onPause() {
        controller?.onInactive()
    }

    /**
     * Passes this adapter as the controller's callback, so the controller events below arrive only
     * after a resume.
     */
    fun onResume() {
        controller?.onActive(this)
    }

    /**
     * Reposts itself after every tick, so the loop runs until setProgressUpdatingEnabled removes
     * it.
     */
    inner class UpdatePlaybackPositionRunnable : Runnable {
        override fun run() {
            callback.onCurrentPositionChanged(this@ExoPlayerAdapter)
            handler.postDelayed(this, updatePeriod)
        }
    }

    override fun onAttachedToHost(host: PlaybackGlueHost) {
        playbackGlueHost = host
    }

    override fun onDetachedFromHost() {
        playbackGlueHost = null
    }

    override fun play() {
        if (controller != null) {
            controller?.togglePlayback(true)
            // Play state and position are reported at once so the controls update without waiting
            // for the next tick.
            callback.onPlayStateChanged(this)
            callback.onCurrentPositionChanged(this)
            playbackGlueHost?.setControlsOverlayAutoHideEnabled(true)
        }
    }

    override fun pause() {
        if (controller != null) {
            controller?.togglePlayback(false)
            callback.onPlayStateChanged(this)
            playbackGlueHost?.setControlsOverlayAutoHideEnabled(true)
        }
    }

    override fun setProgressUpdatingEnabled(enabled: Boolean) {
        // Removing first keeps two loops from running when progress updating is enabled twice.
        handler.removeCallbacks(updatePlaybackPositionRunnable)
        if (enabled) {
            handler.postDelayed(updatePlaybackPositionRunnable, updatePeriod)
        }
    }

    override fun onTermsOfUseRequired(journey: Boolean, termsDoc: WebContent) {
        //nothing
    }

    override fun onDisplayTermsOfUse(termsDoc: WebContent) {
        //nothing
    }

    override fun hideTermsDialog() {
        //nothing
    }

    override fun onCaptionsAvailable(subtitles: List<Subtitle>, defaultTrackIndex: Int) {
        captionEventListener?.onCaptionsAvailable()
        this.subtitles = subtitles;
        // Shifts the track index by one for the off row: default 0 becomes row 1, and -1 (no
        // default) becomes row 0. Only the stored selection changes; the controller is not told to
        // enable a caption.
        selectedCaptionIndex = if (defaultTrackIndex == -1) 0 else defaultTrackIndex + 1
    }

    override fun onCaptionsUnavailable() {
        //nothing
    }

    init {
        handler = Handler(Looper.getMainLooper())
        updatePlaybackPositionRunnable = UpdatePlaybackPositionRunnable()
        // Builds one spinner up front and reuses it for every buffering event.
        progressBar = ProgressBar(this.activity)
        // Density is truncated to an Int, so a density of 1.5 gives 1 * 50 = 50 px, and 2.75 gives
        // 100 px.
        val density = activity.resources.displayMetrics.density.toInt()
        val size = density * 50
        val params = FrameLayout.LayoutParams(size, size)
        params.gravity = Gravity.CENTER
        progressBar.layoutParams = params
    }

    override fun onPlaybackError(message: String?) {
        // -1 stands for any controller error, since the controller provides only a message.
        callback.onError(this, -1, message)
    }

    override fun onMultipleDeviceError(message: String?) {
        // Playback is paused before the dialog opens. Resume plays again and dismiss finishes the
        // activity.
        pause()

        val activity: FragmentActivity = activity

        val resumeClickListener = object : ClickListener<DialogFragment> {
            override fun onClick(view: View?, item: DialogFragment?) {
                item!!.dismiss()
                play()
            }
        }

        val dismissClickListener = object : ClickListener<DialogFragment> {
            override fun onClick(view: View?, item: DialogFragment?) {
                item!!.dismiss()
                this@ExoPlayerAdapter.activity.finish()
            }
        }

        if (activity != null) {
            // Looking up this tag first keeps repeated errors from stacking several warning
            // dialogs.
            val tag = "com.soldavo.android.ui.fragment.leanback.LeanbackMultipleDeviceWarningFragment"
            if (activity.supportFragmentManager.findFragmentByTag(tag) == null) {
                val fragment = LeanbackMultipleDeviceWarningFragment()

                val args = Bundle()
                args.putString(LeanbackMultipleDeviceWarningFragment.MESSAGE, message)
                fragment.arguments = args

                fragment.resumeClickListener = resumeClickListener
                fragment.dismissClickListener = dismissClickListener
                // Not cancelable, so the user must pick resume or leave.
                fragment.isCancelable = false

                fragment.show(activity.supportFragmentManager, tag)
            }
        }
    }

    override fun onUserAccountLocked() {
        //nothing
    }

    override fun onInitiatePlaybackFailed() {
        //nothing
    }

    override fun onTermsOfUseAlreadyAccepted() {
        //nothing
    }

    override fun onConnectedToRemoveDevice(remoteControlOnly: Boolean, deviceName: String) {
        //nothing
    }

    override fun onGenericError(doesRemoteDeviceSupportHtml5: Boolean) {
        //nothing
    }

    override fun onPlaybackComplete() {
        callback.onPlayCompleted(this)
    }

    override fun onPlayerInitialized(player: ExoPlayer) {
        this.player = player
        // If loadTitle has not run, playerView is null and the player is kept but not bound to any
        // view.
        playerView?.player = player
    }

    override fun onConnectingToRemoteDevice(deviceName: String) {
        //nothing
    }

    override fun onIntentToStartPlayback(intent: Intent) {
        //nothing
    }

    override fun onBuffering() {
        // A view can have only one parent, and addView throws if the spinner is still attached.
        // Detaching it first also keeps repeated buffering events from adding it twice.
        val parent: ViewGroup? = progressBar.parent as ViewGroup?
        if (parent != null) {
            parent.removeView(progressBar)
        }
        playerView?.addView(progressBar)
    }

    override fun onBufferingComplete() {
        val parent: ViewGroup? = progressBar.parent as ViewGroup?
        if (parent != null) {
            parent.removeView(progressBar)
        }

        // Only the first completed buffering marks the adapter prepared. Later rebuffers just hide
        // the spinner.
        if (!initialized) {
            initialized = true
            callback.onPreparedStateChanged(this)
            callback.onPlayStateChanged(this)
        }
    }

    /**
     * Holds the label and check views looked up once per inflated row.
     */
    class LanguageLabelViewHolder(
            itemView: View,
            val label: TextView,
            val check: ImageView
    ) : RecyclerView.ViewHolder(itemView)

    class LanguageLabelAdapter(
            val context: Context,
            items: List<Subtitle>,
            val selectedIndex: Int,
            val callback: Function1<Int, Unit>
    ) : RecyclerView.Adapter<LanguageLabelViewHolder>() {

        private val inflater = LayoutInflater.from(context)
        /**
         * Row 0 holds the off text and each subtitle label follows in order, so the row count is
         * subtitles.size + 1. This matches the shift in onCaptionsToggled.
         */
        val labels = ArrayList<String>()

        init {
            labels.add(context.getString(R.string.off_label))
            for (item in items) {
                labels.add(item.label)
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LanguageLabelViewHolder {
            val itemView = inflater.inflate(R.layout.selectable_list_item, viewGroup, false)
            return LanguageLabelViewHolder(
                    itemView,
                    itemView.findViewById(R.id.label)!!,
                    itemView.findViewById(R.id.check)!!)
        }

        override fun getItemCount() = labels.size

        override fun onBindViewHolder(holder: LanguageLabelViewHolder, position: Int) {
            holder.label.text = labels[position]
            // The callback gets the row position, including the off row, not a subtitle index.
            holder.itemView.setOnClickListener({ callback(position) })
            if (position == selectedIndex) {
                // Focusing the selected row makes D-pad navigation start on the current choice.
                holder.itemView.requestFocus()
                holder.check.visibility = View.VISIBLE
            } else {
                holder.check.visibility = View.GONE
            }
        }
    }

}
