/*
 * Fills the now-playing page of a leanback browse screen. The controller, built once when the
 * fragment is constructed, gets this fragment as its callback in onResume and is released in
 * onPause. Through onMetaData and onNothingPlaying it switches which of three views is visible:
 * the progress view, the track details, or the empty-state view. The open button starts the audio
 * player activity.
 */
package com.soldavo.android.ui.fragment.leanback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import com.soldavo.android.R
import com.soldavo.android.bean.AudioMetaData
import com.soldavo.android.controller.leanback.LeanbackNowPlayingController
import com.soldavo.android.controller.leanback.LeanbackNowPlayingControllerImpl
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.intentForAudioPlayer
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.util.ensureActivityAndFragmentState
import com.soldavo.android.controller.leanback.LeanbackApplicationControllerFactory.getInstance

class LeanbackNowPlayingFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider,
        LeanbackNowPlayingController.Callback {

    private val controller: LeanbackNowPlayingController

    /**
     * Set in onCreateView, which runs before onResume hands this fragment to the controller.
     */
    private lateinit var progressView: View
    private lateinit var nowPlayingView: View
    private lateinit var nothingPlayingView: View

    init {
        // The returned value is not kept; the call is made before the controller below is
        // constructed.
        getInstance()
        controller = LeanbackNowPlayingControllerImpl()
    }

    /**
     * A new adapter wrapping this fragment is made on each call.
     */
    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return InnerMainFragmentAdapter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.leanback_now_playing, container, false)

        progressView = view.findViewById(R.id.progress_bar)
        nowPlayingView = view.findViewById(R.id.now_playing)
        nothingPlayingView = view.findViewById(R.id.nothing_playing)

        view.findViewById<View>(R.id.open).setOnClickListener {
            ensureActivityAndFragmentState { activity ->
                activity.startActivity(intentForAudioPlayer(activity, null))
            }
        }

        return view
    }

    override fun onMetaData(metaData: AudioMetaData) {
        // with(context) is called on the shared loader first, then load sends the cover art into
        // the now-playing image view.
        val loader = Framework.imageLoader
        loader.with(context)
        loader.load(metaData.coverArtUri).into(nowPlayingView.findViewById<ImageView>(R.id.cover_art))
        // Both other views are hidden before the track fields are filled and the panel shown, so
        // after this call only the now-playing view is visible.
        progressView.visibility = View.GONE
        nothingPlayingView.visibility = View.GONE
        nowPlayingView.findViewById<TextView>(R.id.track_title).text = metaData.trackTitle
        nowPlayingView.findViewById<TextView>(R.id.track_artist).text = metaData.artist
        nowPlayingView.visibility = View.VISIBLE
    }

    override fun onNothingPlaying() {
        progressView.visibility = View.GONE
        nowPlayingView.visibility = View.GONE
        nothingPlayingView.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Paired with onActive in onResume, so the fragment is handed to the controller on each
        // resume and released on each pause.
        controller.onInactive()
    }

    override fun onResume() {
        super.onResume()
        controller.onActive(this)
    }

    /**
     * Lets the browse fragment host this fragment as a page, using the base adapter's default
     * behaviour.
     */
    class InnerMainFragmentAdapter(fragment: Fragment) :
            BrowseSupportFragment.MainFragmentAdapter<Fragment>(fragment)

}
