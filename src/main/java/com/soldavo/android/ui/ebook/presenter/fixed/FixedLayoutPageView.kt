/*
 * Shows one page of a fixed-layout book and plays its audio view by view, with one web view in
 * portrait and two side by side in landscape. setUp inflates the layout, loads the spread's URLs
 * and fills orderedViews in reading order. Each web view gets an InnerWebViewCallback that knows
 * its position. When a view finishes, the callback moves currentIndex forward and starts the next
 * view after 500 ms; after the last view it reports onPageComplete outward. pause, playWhenReady,
 * resetPlayback and setPlaybackSpeed pass the command on to the views, and resource loads go to
 * the outer callback.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceResponse

import androidx.constraintlayout.widget.ConstraintLayout

import com.soldavo.android.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FixedLayoutPageView(context: Context) : ConstraintLayout(context) {

    /**
     * Implemented by the owner of the page. loadWebResource answers requests from every web view
     * on the page, and onPageComplete fires once the last view in reading order completes.
     */
    interface Callback {
        fun loadWebResource(uri: Uri): WebResourceResponse?
        fun onPageComplete()
    }

    /**
     * Stays null until setCallback is called; resource requests then return null.
     */
    private var callback: Callback? = null

    /**
     * Holds the views in reading order, not screen order, and is rebuilt by each setUp call.
     */
    internal val orderedViews: MutableList<FixedLayoutWebView> = mutableListOf()
    /**
     * The callbacks read this flag, and they check it again after their delay, so a pause during
     * the delay stops the next view from starting.
     */
    internal var playWhenReady: Boolean = false
    /**
     * Index in orderedViews of the view that plays now or plays next.
     */
    internal var currentIndex: Int = 0
    /**
     * Stored so that each view applies it in onPageReady; this way a speed chosen before a view
     * finishes loading still reaches that view.
     */
    private var playbackSpeed = PlaybackSpeed.NORMAL.speed

    fun pause() {
        try {
            playWhenReady = false
            for (webView in orderedViews) {
                webView.pause()
            }
        } catch (e: Throwable) {
        }
    }

    fun playWhenReady() {
        try {
            playWhenReady = true
            // Only the current view starts here; later views start in turn from onPageComplete.
            // With an empty list the index throws, and the exception is ignored.
            orderedViews[currentIndex].playWhenReady()
        } catch (e: Throwable) {
        }
    }

    fun resetPlayback() {
        try {
            // Sending playback back to the first view in reading order lets the next play start
            // from the beginning.
            currentIndex = 0
            playWhenReady = false
            for (webView in orderedViews) {
                webView.resetPlayback()
            }
        } catch (e: Throwable) {
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setPlaybackSpeed(playbackSpeed: Float) {
        try {
            this.playbackSpeed = playbackSpeed
            for (webView in orderedViews){
                webView.setPlaybackSpeed(playbackSpeed)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * leftIndex selects the entry in initData.spreads and must be in range, otherwise the lookup
     * throws. This method catches nothing, unlike the playback methods.
     */
    fun setUp(initData: InitData, leftIndex: Int) {
        this.currentIndex = 0
        this.orderedViews.clear()
        val spread = initData.spreads

        val portrait = initData.portrait
        val readerHeight = initData.readerHeight
        val readerWidth = initData.readerWidth

        // Portrait shows a single view, so only leftUrl is loaded and rightUrl is ignored.
        if (portrait) {
            LayoutInflater.from(context).inflate(R.layout.fixed_layout_portrait_page, this)
            val webView: FixedLayoutWebView = findViewById(R.id.web_view)

            var layoutParams = webView.layoutParams
            layoutParams.width = readerWidth
            layoutParams.height = readerHeight
            webView.layoutParams = layoutParams

            webView.clearCache(true)

            // Position is orderedViews.size before the add, which is 0 for the single portrait
            // view.
            webView.setCallback(InnerWebViewCallback(orderedViews.size, webView))

            webView.loadUrl("about:blank")
            webView.loadUrl(spread[leftIndex].leftUrl)
            orderedViews.add(webView)
        } else {
            LayoutInflater.from(context).inflate(R.layout.fixed_layout_landscape_page, this)
            val leftWebView: FixedLayoutWebView = findViewById(R.id.web_view_left)
            val rightWebView: FixedLayoutWebView = findViewById(R.id.web_view_right)

            var layoutParams = leftWebView.layoutParams
            layoutParams.width = readerWidth
            layoutParams.height = readerHeight
            leftWebView.layoutParams = layoutParams

            leftWebView.clearCache(true)
            leftWebView.loadUrl("about:blank")
            leftWebView.loadUrl(spread[leftIndex].leftUrl)

            layoutParams = rightWebView.layoutParams
            layoutParams.width = readerWidth
            layoutParams.height = readerHeight
            rightWebView.layoutParams = layoutParams

            rightWebView.clearCache(true)
            rightWebView.loadUrl("about:blank")
            rightWebView.loadUrl(spread[leftIndex].rightUrl)

            // Positions follow reading order. With LTR the left view is 0 and the right view is 1.
            // Otherwise the right view is 0 and plays first, and the left view is 1.
            if (initData.layoutDirection == LayoutDirection.LTR) {
                leftWebView.setCallback(InnerWebViewCallback(orderedViews.size, leftWebView))
                orderedViews.add(leftWebView)
                rightWebView.setCallback(InnerWebViewCallback(orderedViews.size, rightWebView))
                orderedViews.add(rightWebView)
            } else {
                rightWebView.setCallback(InnerWebViewCallback(orderedViews.size, rightWebView))
                orderedViews.add(rightWebView)
                leftWebView.setCallback(InnerWebViewCallback(orderedViews.size, leftWebView))
                orderedViews.add(leftWebView)
            }
        }

        // With a wide viewport, top and bottom shadows are shown; otherwise start and end shadows
        // are shown.
        if (initData.wideViewPort) {
            findViewById<View>(R.id.shadow_top).visibility = View.VISIBLE
            findViewById<View>(R.id.shadow_bottom).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.shadow_start).visibility = View.VISIBLE
            findViewById<View>(R.id.shadow_end).visibility = View.VISIBLE
        }
    }

    /**
     * Connects one web view to this page. position is that view's index in orderedViews and is
     * fixed when setUp creates the callback.
     */
    inner class InnerWebViewCallback(
        private val position: Int,
        private val webView: FixedLayoutWebView
    ) : FixedLayoutWebView.Callback {

        override fun loadWebResource(uri: Uri): WebResourceResponse? {
            return callback?.loadWebResource(uri)
        }

        override fun onPageComplete() {
            val count = orderedViews.size
            // Example: in landscape with two views, position 0 completing gives nextIndex 1 < 2,
            // so the second view becomes current. Position 1 gives nextIndex 2, so the page
            // reports completion. In portrait, position 0 gives nextIndex 1 ≥ 1, which completes
            // at once.
            val nextIndex = position + 1
            // Move on to the next view of this page, or report the whole page as complete
            if (nextIndex >= 0 && nextIndex < count) {
                currentIndex = nextIndex
                if (playWhenReady) {
                    // The 500 ms wait runs on the main thread, and playWhenReady is checked again
                    // after it, so a pause within that gap cancels the start.
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(500)
                        if (playWhenReady) {
                            orderedViews[currentIndex].playWhenReady()
                        }
                    }
                }
            } else {
                callback?.onPageComplete()
            }
        }

        override fun onPageReady() {
            // Applies the stored speed as soon as the page script reports ready.
            webView.setPlaybackSpeed(playbackSpeed)
        }
    }
}
