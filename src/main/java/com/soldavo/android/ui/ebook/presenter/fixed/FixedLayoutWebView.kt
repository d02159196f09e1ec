/*
 * A WebView that shows one fixed-layout page, routes every resource request to a callback and
 * drives the page's audio through JavaScript. The page script calls the bridge registered as
 * "JavascriptInterface". onPageReady marks the view ready and starts playback that was requested
 * earlier; onPageComplete is forwarded to the callback. Bridge methods run off the UI thread, so
 * both post their work to the view. The view never consumes touches, so gestures reach the parent.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebResourceResponse
import android.webkit.WebView

import android.webkit.WebResourceRequest
import android.webkit.WebViewClient

class FixedLayoutWebView : WebView {

    interface Callback {
        fun loadWebResource(uri: Uri): WebResourceResponse?
        fun onPageReady()
        fun onPageComplete()
    }

    /**
     * Each method returns the result of post, which is true when the work was queued.
     */
    class JavascriptInterface(private val webView: FixedLayoutWebView) {
        @android.webkit.JavascriptInterface
        fun onPageReady(): Boolean {
            return webView.post {
                webView.viewReady = true
                // This covers a playWhenReady call made before the page loaded: only the flag was
                // stored then, and playback starts here.
                if (webView.playWhenReady) {
                    webView.playWhenReady()
                }
                webView.callback?.onPageReady()

            }
        }

        @android.webkit.JavascriptInterface
        fun onPageComplete(): Boolean {
            return webView.post {
                webView.callback?.onPageComplete()
            }
        }
    }

    @JvmField
    var callback: Callback? = null
    internal var playWhenReady: Boolean = false
    /**
     * Set true only by the bridge; until then playWhenReady just records the request.
     */
    internal var viewReady: Boolean = false

    @JvmOverloads
    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet? = null,
                defStyleAttr: Int = android.R.attr.webViewStyle)
        : super(context, attrs, defStyleAttr) {
        settings.textZoom = 100
        // Lets media start from the play() script without a user tap, because this view takes no
        // touches.
        settings.mediaPlaybackRequiresUserGesture = false
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        // Every page request is answered by the callback (bundled reader files, decrypted book files).
        webViewClient = object : WebViewClient() {
            // Returning null, for example when no callback is set, lets the WebView load the
            // request itself.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                callback?.loadWebResource(request.url)
        }
        // The page scripts must call the bridge by this exact name.
        addJavascriptInterface(JavascriptInterface(this), "JavascriptInterface")
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves every touch to the parent views, which do the paging and zooming.
        return false
    }

    fun pause() {
        playWhenReady = false
        // A javascript: URL runs in the loaded page, so the page must define pause(); the same
        // applies to play(), resetPlayback() and setPlaybackSpeed().
        loadUrl("javascript:pause();")
    }

    fun playWhenReady() {
        playWhenReady = true
        if (viewReady) {
            loadUrl("javascript:play();")
        }
    }

    fun reset() {
        loadUrl("about:blank")
    }

    fun resetPlayback() {
        playWhenReady = false
        loadUrl("javascript:resetPlayback();")
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setPlaybackSpeed(playbackSpeed: Float) {
        // Example: 1.5f produces "javascript:setPlaybackSpeed(1.5);".
        loadUrl("javascript:setPlaybackSpeed($playbackSpeed);")
    }
}
