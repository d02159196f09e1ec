/*
 * Shows the pages of a fixed-layout ebook in a ViewPager, one page per spread in portrait and two
 * per spread in landscape, and reports page changes and reading location to the callbacks.
 * onCreate must run before anything else: it builds a view factory sized for the base view, picks
 * an adapter and moves to the starting spread. Lifecycle calls are passed to that adapter through
 * the PageHandler interface. When there is a media player, the audio adapter prepares and seeks
 * the page audio, then connects the page's view controller. Once a socket opens, it polls the
 * playback position on a background HandlerThread and streams it to the endpoint until the page's
 * end time. After that it loads the next page, turns the spread or reports that playback is
 * complete.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.soldavo.android.audio.MediaPlayer
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ebook.FixedLayoutRuntime
import com.soldavo.android.bean.ebook.Page
import com.soldavo.android.bean.ebook.Spread
import com.soldavo.android.dao.ReadAlongReaderPrefsDao
import com.soldavo.android.ebook.server.WebSocketListener
import com.soldavo.android.ebook.server.WebSocketListenerRegistry
import com.soldavo.android.bean.ebook.Ebook
import com.soldavo.android.bean.ebook.Location
import com.soldavo.android.util.determineSpreadSize
import java.io.File
import org.eclipse.jetty.websocket.api.RemoteEndpoint

/**
 * Shows fixed layout spreads in a ViewPager, using an audio synced adapter
 * when there is a media player. Also listens for page scrolls made by user
 */
class ScrollingLayoutPresenter(
        private val context: Context,
        private val content: Content,
        private val portrait: Boolean,
        val callbacks: FixedLayoutCallbacks
) : ViewPager.OnPageChangeListener, LayoutPresenter {

    /**
     * Null until onCreate runs, so resume, pause, reset and destroy calls made before then do
     * nothing.
     */
    private var pageHandler: PageHandler? = null
    /**
     * Read from the saved preferences at construction and changed through setAutoPageTurns;
     * onPlaybackComplete checks it to decide whether to turn to the next spread.
     */
    private var autoPageTurnsEnabled: Boolean

    // for audio text sync
    private val handlerThread = HandlerThread(ScrollingLayoutPresenter::class.java.name)
    /**
     * Bound to handlerThread's looper, so the progress runnable posted here runs off the main
     * thread.
     */
    private val handler: Handler

    private var initialized: Boolean = false

    /**
     * Set in onCreate and used by getCurrentLocation to map a spread back to a page and to compute
     * the percentage.
     */
    private var pageCount: Int = 0
    /**
     * The adapter's spread count, reported as the total with every page change.
     */
    private var spreadCount: Int = 0

    private var mediaPlayer: MediaPlayer? = null

    internal val viewPager: ViewPager = ViewPager(context)

    init {
        // The thread must be started before its looper is taken for the Handler on the next line.
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        viewPager.addOnPageChangeListener(this)

        val prefsDao = ReadAlongReaderPrefsDao()
        autoPageTurnsEnabled = prefsDao.retrieveAutoPage()
    }

    override fun onCreate(baseView: FrameLayout, mediaPlayer: MediaPlayer?, ebook: Ebook, runtimeId: Int) {
        // Both branches below give this same content size, with the available area, to
        // determineSpreadSize.
        val contentSize = Point(ebook.contentWidth, ebook.contentHeight)

        initialized = true
        this.mediaPlayer = mediaPlayer

        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        viewPager.layoutParams = layoutParams
        baseView.addView(viewPager)

        val factory: ViewFactory

        // Portrait passes the full base width, while landscape passes half of it because two pages
        // share the screen; the base view must already be laid out for these sizes to mean
        // anything.
        if (portrait) {
            factory = PortraitViewFactory(
                    context,
                    FixedLayoutRuntime(
                            runtimeId,
                            ebook.mediaOverlayClass,
                            ebook.contentWidth,
                            ebook.contentHeight,
                            determineSpreadSize(Point(baseView.width, baseView.height), contentSize)
                    )
            ) { callbacks.onPageTapped() }
        } else {
            factory = LandscapeViewFactory(
                    context,
                    FixedLayoutRuntime(
                            runtimeId,
                            ebook.mediaOverlayClass,
                            ebook.contentWidth,
                            ebook.contentHeight,
                            determineSpreadSize(Point(baseView.width / 2, baseView.height), contentSize)
                    )
            ) { callbacks.onPageTapped() }
        }

        // Without a media player there is nothing to sync, so the plain adapter is used and all
        // lifecycle calls are no-ops.
        if (mediaPlayer == null) {
            pageHandler = NonAudioPagerAdapter(generateSpreads(ebook.pages), factory)
            viewPager.adapter = pageHandler as NonAudioPagerAdapter
        } else {
            pageHandler = AudioPagerAdapter(generateSpreads(ebook.pages), factory)
            viewPager.adapter = pageHandler as AudioPagerAdapter
        }

        // in landscape, map the start page to the spread that holds it
        var startingPosition = ebook.fixedLayoutStartPosition
        // This is the inverse of generateSpreads in landscape, where page 0 is alone and later
        // pages are paired: page 3 becomes 4 and then spread 2, page 2 becomes spread 1 and page 0
        // stays at 0.
        if (!portrait) {
            if (startingPosition % 2 != 0) {
                startingPosition++
            }

            startingPosition /= 2
        }

        viewPager.currentItem = startingPosition

        pageCount = ebook.pages.size
        spreadCount = viewPager.adapter?.count ?: 0

        // Positions are reported 1-based; for example, spread 0 of 6 is reported as 1 of 6.
        callbacks.onPageChanged(viewPager.currentItem + 1, spreadCount)
    }

    override fun onResume(explicit: Boolean) {
        pageHandler?.onResume(explicit)
    }

    override fun onPause(explicit: Boolean) {
        pageHandler?.onPause(explicit)
    }

    override fun onDestroy() {
        pageHandler?.onDestroy()
        // Pending progress updates are dropped before the looper thread quits.
        handler.removeCallbacksAndMessages(null)
        handlerThread.quit()
    }

    override fun onReset() {
        pageHandler?.onReset()
        viewPager.currentItem = 0
    }

    override fun setAutoPageTurns(autoPageTurnsEnabled: Boolean) {
        this.autoPageTurnsEnabled = autoPageTurnsEnabled
    }

    override fun getCurrentLocation(): Location? {
        return if (viewPager.adapter == null) {
            null
        } else {
            // calculate current location
            var currentSpread = viewPager.currentItem

            if (!portrait) {
                // Maps a landscape spread back to its first page, the inverse of onCreate: spread
                // 2 gives page 3 and spread 0 gives page 0.
                currentSpread = if (currentSpread == 0) 0 else (currentSpread shl 1) - 1
            }

            // Any position at or past the last page index is reported as 0; with 10 pages,
            // landscape spread 5 maps to page 9 and becomes 0.
            if (currentSpread >= (pageCount - 1)) {
                currentSpread = 0
            }

            Location().apply {
                timestamp = (System.currentTimeMillis() / 1000).toInt()
                fixedLayoutPosition = currentSpread
                // Worked example: page 3 of 10 gives 30.
                percentComplete = ((currentSpread.toDouble() / pageCount.toDouble()) * 100.0).toInt()
            }
        }
    }

    override fun onPageSelected(position: Int) {
        callbacks.onPageChanged(position + 1, spreadCount)
        // The selection is re-applied without animation.
        viewPager.setCurrentItem(position, false)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * In landscape, even-indexed pages fill the right slot and close a spread, and odd-indexed
     * pages fill the left slot, waiting for the next page. Pages 0 to 4 become [0], [1,2] and
     * [3,4], while four pages give [0], [1,2] and [3] with only a left page. An empty list gives
     * no spreads.
     */
    private fun generateSpreads(pages: List<Page>): List<Spread> {
        val spreads = ArrayList<Spread>()
        var spread = Spread()

        for (i in 0..pages.size - 1) {
            if (!portrait && i % 2 != 0) {
                spread.left = pages[i]

                if (i + 1 == pages.size) {
                    // last page, add the spread
                    spreads.add(spread)
                }
            } else {
                spread.right = pages[i]
                spreads.add(spread)
                spread = Spread()
            }
        }

        return spreads
    }

    /**
     * Both adapters implement this alongside PagerAdapter, so the presenter can forward lifecycle
     * calls without knowing which adapter is in use.
     */
    interface PageHandler : EventListener {

        /**
         * @param explicit if true, sets the playback state to playing
         */
        fun onResume(explicit: Boolean)

        /**
         * @param explicit if true, sets the playback state to paused
         */
        fun onPause(explicit: Boolean)

        fun onReset()

        fun onDestroy()
    }

    private inner class NonAudioPagerAdapter(private val spreads: List<Spread>, private val factory: ViewFactory) : PagerAdapter(), PageHandler {

        private val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        /**
         * instantiateItem returns the page view itself as the key, so identity with the view is
         * the match test.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return spreads.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The adapter is handed to the factory as the listener, which is how onViewReady can
            // reach it.
            val view = factory.newInstance(this, spreads[position], position)
            view.layoutParams = params
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }


        override fun onResume(explicit: Boolean) {
            // nothing to do
        }

        override fun onPause(explicit: Boolean) {
            // nothing to do
        }

        override fun onReset() {
            // nothing to do
        }

        override fun onDestroy() {
            // nothing to do
        }

        override fun onViewReady(position: Int) {
            // nothing to do
        }
    }

    internal inner class AudioPagerAdapter(private val spreads: List<Spread>, private val factory: ViewFactory) : PagerAdapter(), MediaPlayer.PlayerStateListener, WebSocketListener, PageHandler {

        private val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        /**
         * Points at the controller of the spread that currently has focus; it is disconnected
         * whenever focus moves.
         */
        private var currentViewController: ViewController? = null
        /**
         * Starts at -1 so the first setPrimaryItem call always takes the new spread.
         */
        private var currentIndex: Int = -1

        private val runnable = UpdateProgressRunnable(handler)

        /**
         * Only an explicit resume sets PLAYING, and only an explicit pause or a reset sets it
         * back, so implicit calls keep the user's choice.
         */
        private var playbackState: Int = PlaybackState.PAUSED

        init {
            // Registers for socket events and player callbacks, which lead to onSocketOpened,
            // onSocketAlreadyOpen and onPrepared.
            WebSocketListenerRegistry.register(this)
            mediaPlayer?.setPlayerStateListener(this)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return `object` == view
        }

        override fun getCount(): Int {
            return spreads.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = factory.newInstance(this, spreads[position], position)
            view.layoutParams = params
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * ViewPager calls this often, so the early return stops repeated work for the same spread.
         * The object must be a ReaderView, because it is cast here.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            if (currentIndex == position) {
                return;
            }

            if (currentViewController != null) {
                currentViewController?.disconnect()
            }

            // Pausing implicitly stops progress polling and the player but keeps the playing state
            // for the next spread.
            onPause(false)

            currentIndex = position
            currentViewController = (`object` as ReaderView).viewController

            // A view that is already ready is resumed after one second; otherwise onViewReady
            // resumes it once it has loaded.
            if (currentViewController?.isViewReady() ?: false) {
                viewPager.postDelayed(object : Runnable {
                    override fun run() {
                        onResume(false)
                    }
                }, 1000)
            }
        }

        override fun onViewReady(position: Int) {
            // Ready signals from spreads other than the focused one are ignored.
            if (position == currentIndex) {

                onResume(false)
            }
        }

        override fun onResume(explicit: Boolean) {
            // An implicit resume keeps the current state, so nothing plays unless the user has
            // started playback.
            playbackState = if (explicit) PlaybackState.PLAYING else playbackState

            if (playbackState != PlaybackState.PLAYING) {
                return;
            }

            val page = currentViewController?.getCurrentPage()
            val startTime = page?.startTimeMilliseconds ?: 0
            val endTime = page?.endTimeMilliseconds ?: 0

            // A page with no timing is treated as finished at once, which moves on to the next
            // page or spread.
            if (startTime == 0 && endTime == 0) {
                // there is no audio on this page, fire the on complete function directly
                onPlaybackComplete()
            } else {
                var currentUri: String = mediaPlayer?.contentUri?.toString() ?: "";
                var pageUri: String = if (page != null) {
                    if (TextUtils.isEmpty(page.audioTrackLocation)) "" else page.audioTrackLocation
                } else ""

                // Only the tail after the last slash is compared; for example, "x/y/track.mp3"
                // becomes "/track.mp3" on both sides.
                if (!TextUtils.isEmpty(currentUri) && currentUri.contains("/")) {
                    currentUri = currentUri.substring(currentUri.lastIndexOf("/"))
                }

                if (!TextUtils.isEmpty(pageUri) && pageUri.contains("/")) {
                    pageUri = pageUri.substring(pageUri.lastIndexOf("/"))
                }

                // When the same track is already loaded, preparing is skipped and seeking happens
                // right away through onPrepared.
                if (!TextUtils.isEmpty(currentUri) && currentUri == pageUri) {
                    // the audio src is already set
                    onPrepared()
                } else {
                    // there is audio on the page, so change the audio src because
                    // it needs to be set
                    mediaPlayer?.prepareRawAudio(Uri.fromFile(File(page?.audioTrackLocation ?: "")))
                }
            }
        }

        override fun onPause(explicit: Boolean) {
            playbackState = if (explicit) PlaybackState.PAUSED else playbackState

            // Stops the polling loop so no more positions are sent while paused.
            handler.removeCallbacks(runnable)

            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer?.pause()
            }
        }

        override fun onReset() {
            playbackState = PlaybackState.PAUSED

            // Each step is wrapped on its own, so a failed pause still lets the seek to the start
            // run.
            try {
                mediaPlayer?.pause()
            } catch(t: Throwable) {
                // ignore
            }

            try {
                mediaPlayer?.seekTo(0)
            } catch(t: Throwable) {
                // ignore
            }
        }

        override fun onDestroy() {
            playbackState = PlaybackState.PAUSED
        }

        fun onPlaybackComplete() {
            // A pause that arrives while the last poll is running stops here, so playback does not
            // go on.
            if (playbackState == PlaybackState.PAUSED) {
                return
            }

            // stop progress updates and pause the player
            onPause(false)

            // A spread with more pages stays on screen and plays its next page.
            if (currentViewController?.loadNextPage() ?: false) {
                // the current spread has another page
                onResume(false)
            } else if (autoPageTurnsEnabled == true && currentIndex + 1 < spreads.size) {
                // After 1.5 seconds the current item is incremented, and setPrimaryItem then
                // starts the next spread.
                viewPager.postDelayed({
                    // turn to the next spread
                    viewPager.currentItem++
                }, 1500)
            } else if (currentIndex + 1 == spreads.size) {
                // this is the last page
                onPause(true)
                // This may run on the handler thread, so the callback is posted to the view's
                // thread.
                viewPager.post {
                    callbacks.onPlaybackComplete()
                }
            }
        }

        override fun onError(error: String) {
        }

        override fun onSocketOpened(endPoint: RemoteEndpoint) {
            // The endpoint must be stored before polling starts, because the runnable sends
            // positions to it.
            runnable.endpoint = endPoint
            onSocketAlreadyOpen()
        }

        override fun onSocketAlreadyOpen() {
            // Polling and playback start together.
            handler.post(runnable)
            mediaPlayer?.play()
        }

        override fun onPrepared() {
            val page = currentViewController?.getCurrentPage()
            val startTime: Int = page?.startTimeMilliseconds ?: 0
            val duration: Int = mediaPlayer?.duration?.toInt() ?: 0
            val endTime: Int = page?.endTimeMilliseconds ?: 0
            val currentPosition: Long = mediaPlayer?.currentPosition ?: 0

            // The end time is capped at the track duration; for example, an end of 65000 ms on a
            // 60000 ms track gives 60000.
            runnable.currentEndTime = if (endTime > duration) duration else endTime

            // Seeks to the page start only when the player is outside [startTime, endTime), so a
            // resume within the page keeps its place.
            if (currentPosition < startTime || currentPosition >= endTime) {
                mediaPlayer?.seekTo(startTime.toLong())
            }

            // Connecting is the last step, after the position is set.
            currentViewController?.connect()
        }

        override fun onComplete() {
        }

        override fun onSeeked() {
        }

        /**
         * Runs on the background handler, reading the player position every 20 ms and sending it
         * as a string to the socket endpoint.
         */
        private inner class UpdateProgressRunnable(private val handler: Handler) : Runnable {

            var currentEndTime: Int = 0
            var endpoint: RemoteEndpoint? = null

            override fun run() {
                try {
                    val time: Long = mediaPlayer?.currentPosition ?: 0

                    // Passing the capped end time ends the page and stops the loop, because the
                    // runnable is not reposted.
                    if (time > currentEndTime) {
                        onPlaybackComplete()
                        return
                    }

                    try {
                        endpoint?.sendString(time.toString())
                    } catch (t: Throwable) {
                        // A failed send stops the loop only when paused; while playing, polling
                        // goes on.
                        if (playbackState == PlaybackState.PAUSED) {
                            return
                        }
                    }

                    handler.postDelayed(this, 20)
                } catch (t: Throwable) {
                    // stop updating
                }
            }
        }
    }

    /**
     * Plain integer states shared by the audio adapter; PAUSED is the initial and reset value.
     */
    object PlaybackState {
        val PLAYING = 1
        val PAUSED = 2
    }
}
