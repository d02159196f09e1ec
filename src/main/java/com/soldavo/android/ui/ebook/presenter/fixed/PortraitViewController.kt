/*
 * Displays the right page of a spread in a WebView through a shell HTML page served locally on
 * runtime.serverPort. The first onPageFinished sends setupPlayback with the escaped page data. The
 * script then calls onSetupComplete, which sets initialized and tells the listener that this index
 * is ready. connect and disconnect only post script calls.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.soldavo.android.bean.ebook.FixedLayoutRuntime
import com.soldavo.android.bean.ebook.Page
import com.soldavo.android.bean.ebook.Spread

class PortraitViewController(
  val listener: EventListener,
  val webView: WebView,
  val runtime: FixedLayoutRuntime,
  val index: Int
) : ViewController {

  private var page: Page? = null
  private var initialized = false

  init {
    webView.webViewClient = PageLoadedWebViewClient()
    webView.addJavascriptInterface(PlaybackCompleteJavascriptInterface(), "JavascriptInterface")
  }

  override fun load(spread: Spread) {
    // Only the spread's right page is kept, and getCurrentPage returns it.
    page = spread.right
    webView.loadUrl("http://127.0.0.1:${runtime.serverPort}/resource/fixed_layout_page.html")
  }

  override fun connect() {
    webView.post {
      webView.loadUrl("javascript:connectPage();")
    }
  }

  override fun disconnect() {
    webView.post {
      webView.loadUrl("javascript:disconnectPage();")
    }
  }

  override fun isViewReady() = initialized

  /**
   * Never advances: it disconnects the page script and returns false.
   */
  override fun loadNextPage(): Boolean {
    disconnect()
    return false
  }

  override fun getCurrentPage() = page

  inner class PlaybackCompleteJavascriptInterface {

    @JavascriptInterface
    fun onSetupComplete(value: Int) {
      // Javascript callbacks arrive off the UI thread, so the flag write and listener call are
      // posted to the WebView.
      webView.post {
        initialized = true
        listener.onViewReady(index)
      }
    }

    @JavascriptInterface
    fun onHighLightComplete() {

    }

  }

  private inner class PageLoadedWebViewClient : WebViewClient() {

    private var pageFinishedCalled = false

    override fun onPageFinished(view: WebView?, s: String?) {
      // Sends setup only once per client, even if onPageFinished fires again.
      if (pageFinishedCalled) {
        return
      }

      pageFinishedCalled = true

      if (view == null) {
        return
      }

      view.loadUrl("javascript:setupPlayback('/fixedlayoutcontent${jsEscape(page?.url)}',${runtime.serverPort},${runtime.viewportWidth},${runtime.viewportHeight},'${runtime.mediaOverlayClass}','${jsEscape(page?.getSmilAsJson())}',0,true);")
    }

  }

}
