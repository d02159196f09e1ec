/*
 * Drives the two web views of one landscape spread. load points each page that is present at the
 * local page template, and each view's client then calls setupPlayback once with a side number.
 * The script reports back through onSetupComplete until every present page is ready, and then the
 * listener gets onViewReady. After that, connect, loadNextPage and disconnect move the active page
 * from left to right and send connectPage or disconnectPage into the views, all sharing
 * activePage, activeWebView, the ready flags and the page fields.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.soldavo.android.bean.ebook.FixedLayoutRuntime
import com.soldavo.android.bean.ebook.Page
import com.soldavo.android.bean.ebook.Spread

internal class LandscapeViewController(
        val listener: EventListener,
        val left: WebView, val right: WebView,
        val runtime: FixedLayoutRuntime, val index: Int
) : ViewController {

    /**
     * The clients and the script bridge are installed here, before load can start any page load,
     * so the first onPageFinished and onSetupComplete are caught.
     */
    init {
        left.webViewClient = LeftPageLoadedWebViewClient()
        left.addJavascriptInterface(PlaybackCompleteJavascriptInterface(), "JavascriptInterface")
        right.webViewClient = RightPageLoadedWebViewClient()
        right.addJavascriptInterface(PlaybackCompleteJavascriptInterface(), "JavascriptInterface")
    }

    private var activePage: Page? = null
        get() = field

    override fun getCurrentPage(): Page? = activePage

    private var activeWebView: WebView? = null

    private var leftReady = false
    private var rightReady = false

    private var leftPage: Page? = null
    private var rightPage: Page? = null

    /**
     * The first present page becomes active. A side whose page is null is never loaded, so its
     * ready flag is not needed.
     */
    override fun load(spread: Spread) {
        leftPage = spread.left
        rightPage = spread.right
        when (leftPage) {
            null -> {
                activePage = rightPage
                activeWebView = right
            }
            else -> {
                activePage = leftPage
                activeWebView = left
                left.loadUrl("http://127.0.0.1:${runtime.serverPort}/resource/fixed_layout_page.html")
            }
        }
        when (rightPage) {
            null -> {
            } // nothing needs to be done
            else -> {
                right.loadUrl("http://127.0.0.1:${runtime.serverPort}/resource/fixed_layout_page.html")
            }
        }
    }

    override fun connect() {
        when (activeWebView) {
            null -> return
            else -> activeWebView!!.post {
                activeWebView?.loadUrl("javascript:connectPage();")
            }
        }
    }

    /**
     * Both pages are disconnected, and the active page is reset to the first present page so a
     * later connect starts the spread over.
     */
    override fun disconnect() {
        left.post {
            left.loadUrl("javascript:disconnectPage();")
            right.loadUrl("javascript:disconnectPage();")
        }
        when (leftPage) {
            null -> {
                activePage = rightPage
                activeWebView = right
            }
            else -> {
                activePage = leftPage
                activeWebView = left
            }
        }
    }

    private var initialized: Boolean = false

    override fun isViewReady(): Boolean = initialized

    /**
     * Moves from left to right only when the left page is active and a right page exists;
     * otherwise the spread is used up. For a spread with only a right page, activePage is that
     * right page and not leftPage (null), so one call clears it and returns false.
     */
    override fun loadNextPage(): Boolean {
        when {
            activePage == leftPage && rightPage != null -> {
                disconnectWebView(activeWebView)
                activePage = rightPage
                activeWebView = right
            }
            else -> {
                disconnectWebView(activeWebView)
                activePage = null // no more pages in this spread
            }
        }
        return activePage != null
    }

    private inner class LeftPageLoadedWebViewClient : WebViewClient() {
        private var pageFinishedCalled = false
        /**
         * The flag makes setupPlayback run only for the first finished load of this view.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            if (!pageFinishedCalled) {
                pageFinishedCalled = true
                if (view != null) {
                    // The 0 here and the 1 in the right client are the side values that
                    // onSetupComplete tells apart.
                    view.loadUrl("javascript:setupPlayback('/fixedlayoutcontent${jsEscape(leftPage?.url)}'," +
                            "${runtime.serverPort},${runtime.viewportWidth},${runtime.viewportHeight},'${runtime.mediaOverlayClass}','${jsEscape(leftPage?.smilAsJson)}',${0},false);")
                }
            }
        }
    }

    private inner class RightPageLoadedWebViewClient : WebViewClient() {
        private var pageFinishedCalled = false
        override fun onPageFinished(view: WebView?, url: String?) {
            if (!pageFinishedCalled) {
                pageFinishedCalled = true
                if (view != null) {
                    view.loadUrl("javascript:setupPlayback('/fixedlayoutcontent${jsEscape(rightPage?.url)}'," +
                            "${runtime.serverPort},${runtime.viewportWidth},${runtime.viewportHeight},'${runtime.mediaOverlayClass}','${jsEscape(rightPage?.smilAsJson)}',${1},false);")
                }
            }
        }
    }

    inner class PlaybackCompleteJavascriptInterface {
        @JavascriptInterface
        fun onSetupComplete(side: Int) {
            when (side) {
                0 -> leftReady = true
                else -> rightReady = true
            }
            // Ready means every present page has reported: with left null, a right report alone is
            // enough. Any side value other than 0 counts as right.
            if ((leftReady && rightReady) || (leftReady && rightPage == null) || (rightReady && leftPage == null)) {
                // With no active view nothing is posted, so initialized stays false.
                when (activeWebView) {
                    null -> return
                    else -> activeWebView!!.post {
                        initialized = true
                        listener.onViewReady(index)
                    }
                }
            }
        }

        /**
         * Disconnects whichever page is active when the highlight finishes.
         */
        @JavascriptInterface
        fun onTextHighlightComplete() {
            disconnectWebView(activeWebView)
        }
    }

    private fun disconnectWebView(webView: WebView?) {
        if (webView != null) {
            webView.post { webView.loadUrl("javascript:disconnectPage();") }
        }
    }

}
