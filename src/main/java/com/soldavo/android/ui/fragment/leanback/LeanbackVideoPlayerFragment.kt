package com.soldavo.android.ui.fragment.leanback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.PlaybackSupportFragment
import androidx.leanback.app.PlaybackSupportFragmentGlueHost
import com.google.android.exoplayer2.ui.PlayerView
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.ui.listener.leanback.TVVideoKeyListener
import com.soldavo.android.video.leanback.ExoPlayerAdapter
import com.soldavo.android.video.leanback.VideoMediaPlayerGlue

/**
 * TV video screen: an ExoPlayer view under leanback's playback controls. ExoPlayerAdapter plays the
 * activity's EXTRA_VIDEO_PLAYBACK data through VideoPlayerControllerImpl, VideoMediaPlayerGlue draws
 * the controls and TVVideoKeyListener handles the remote's keys.
 */
class LeanbackVideoPlayerFragment : PlaybackSupportFragment() {

    /**
     * Set by TVVideoKeyListener when D-pad down is pressed with the controls hidden: the next
     * tickle is skipped, so that press does not bring the controls back.
     */
    @JvmField
    var shouldSkipATickle = false

    private lateinit var playbackData: DashPlaybackData
    private lateinit var playerAdapter: ExoPlayerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        playbackData = activity.intent.getSerializableExtra("EXTRA_VIDEO_PLAYBACK") as DashPlaybackData
        playerAdapter = ExoPlayerAdapter(activity)
        VideoMediaPlayerGlue(activity, playerAdapter, playbackData).also {
            it.host = PlaybackSupportFragmentGlueHost(this)
            it.playWhenPrepared()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        // The video sits under the controls overlay; the glue's controls stand in for the player
        // view's own.
        val playerView = PlayerView(root.context).apply { useController = false }
        root.addView(playerView, 0)
        playerAdapter.loadTitle(playerView, playbackData)
        setOnKeyInterceptListener(TVVideoKeyListener(this))
        return root
    }

    override fun onResume() {
        super.onResume()
        playerAdapter.onResume()
    }

    override fun onPause() {
        playerAdapter.onPause()
        super.onPause()
    }

    override fun tickle() {
        if (shouldSkipATickle) {
            shouldSkipATickle = false
        } else {
            super.tickle()
        }
    }
}
