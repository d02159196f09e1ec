/*
 * Shows one ebook chapter as reflowable HTML in a WebView and bridges it with the host app through
 * JavaScript. Kotlin drives the page with javascript: URLs or evaluateJavascript. The page reports
 * back through MainJsInterface, which posts each call to the UI thread and forwards it to the
 * Callback. determineDeviceSpecifications first loads an initializer page with InitJsInterface,
 * which reports screen values once and then removes itself. loadChapter then swaps in the main
 * interface and a gesture detector picked by orientation. Text selection opens this view's own
 * action-mode menu, whose items run page scripts, and page gestures are paused while it is open.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ActionMode
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.soldavo.android.R
import com.soldavo.android.ui.comic.ComicBookPresenter.InnerGestureDetector

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class ReflowableWebView : WebView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.webViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Host-side receiver for page events; MainJsInterface delivers these through post, so they run
     * on the UI thread.
     */
    interface Callback {
        fun createHighlight(cfi: String, offset: Int, snippet: String, deletedHighlightCfis: List<String>)
        fun defineWord(text: String?)
        fun displayImage(url: String)
        fun getHtmlResource(url: String?): FileMetaData
        fun handleScreenTap()
        fun loadNextChapter()
        fun loadPreviousChapter()
        fun onBookmarkCreated(cfi: String, offset: Int, snippet: String)
        fun onHighlightClicked(cfi: String)
        fun onLinkClicked(href: String?)
        fun onLocationUpdate(pageIndex: Int, pageCount: Int, chapterId: String, activeBookmarkCfi: String)
        fun onPageReady(pageIndex: Int, pageCount: Int, chapterId: String, activeBookmarkCfi: String)
        fun performSearch(text: String?)
        fun setActiveBookmark(cfi: String)
        fun setNextChapterButtonVisible(visible: Boolean)
        fun setPreviousChapterButtonVisible(visible: Boolean)
    }

    /**
     * Each read builds a new callback instance, so every started action mode gets its own instance
     * and a yOffset taken from the current display density.
     */
    private val actionModeCallback: ActionMode.Callback
        get() = InnerActionModeCallbackApi23()

    init {
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true

        // Every touch position is stored for onGetContentRect and lastTouchPoint, then passed to
        // the gesture detector if one is set. Returning false lets the WebView still handle the
        // touch itself, so scrolling, selection and links keep working.
        setOnTouchListener { _: View, motionEvent: MotionEvent ->
            lastTouchPosition = Point(motionEvent.x.toInt(), motionEvent.y.toInt())
            gestureDetector?.onTouchEvent(motionEvent)
            false
        }
    }

    /**
     * A non-null callback installs a new ReflowableEbookWebViewClient bound to it. Null only drops
     * the gesture detector, so swipes stop until loadChapter calls setup again, and the previous
     * web view client stays in place.
     */
    var callback: Callback? = null
        set(value) {
            field = value

            if (field == null) {
                gestureDetector = null
            } else {
                webViewClient = ReflowableEbookWebViewClient(field!!)
            }
        }

    private var lastTouchPosition = Point()
    private var gestureDetector: GestureDetector? = null

    val lastTouchPoint: Point
        get() = lastTouchPosition

    /**
     * Only setup reads this, so a change takes effect on the next loadChapter.
     */
    var orientation: ReaderOrientation = ReaderOrientation.HORIZONTAL

    /**
     * Each item asks the page to act on the current selection. Results return through
     * MainJsInterface (onTextSelectedForDictionaryLookup, onTextSelectedForWebSearch,
     * onHighlightCreated). Any other id does nothing.
     */
    private fun onActionModeMenuItemSelected(item: MenuItem) {
        when (item.itemId) {
            R.id.define -> loadUrl("javascript:getSelectedTextForDictionaryLookUp();")
            R.id.search -> loadUrl("javascript:getSelectedTextForWebSearch();")
            R.id.highlight -> loadUrl("javascript:createHighlight();")
        }
    }

    private fun setTouchGesturesEnabled(enabled: Boolean) {
        loadUrl("javascript:setTouchGesturesEnabled($enabled);")
    }

    /**
     * Horizontal mode gets the subclass that turns pages on flings; any other orientation uses
     * InnerGestureDetector with the same first argument, 2.
     */
    private fun setup() {
        gestureDetector = GestureDetector(
                context,
                if (orientation == ReaderOrientation.HORIZONTAL) InnerHorizontalGestureDetector(this)
                else InnerGestureDetector(2, this)
        )
    }

    /**
     * Both names are removed before one is re-added, so the page about to load sees only the
     * interface meant for it.
     */
    private fun tearDown() {
        removeJavascriptInterface("InitJsInterface")
        removeJavascriptInterface("JavascriptInterface")
    }

    /**
     * If filling the object fails, an empty object is returned instead of a partly filled one, so
     * applyHighlights may receive {} entries.
     */
    private fun Highlight.toJsonObject(): JSONObject {
        var jsonObject: JSONObject
        try {
            jsonObject = JSONObject()
            jsonObject.put("cfi", cfi)
            jsonObject.put("decoration", decoration.cssClassName)
        } catch (error: Throwable) {
            jsonObject = JSONObject()
        }
        return jsonObject
    }

    fun deleteHighlight(cfi: String) {
        // JSONObject.quote wraps the cfi in double quotes and escapes it, which makes it a valid
        // JavaScript string literal.
        evaluateJavascript("deleteHighlight(${JSONObject.quote(cfi)});", null)
    }

    /**
     * The interface is added before loadUrl, since added interfaces become visible to pages loaded
     * afterwards.
     */
    fun determineDeviceSpecifications(callback: (Float, Float, Int) -> Unit) {
        tearDown()
        addJavascriptInterface(InitJsInterface(this, callback), "InitJsInterface")
        loadUrl("file:///android_asset/ebooks/initializer.xhtml")
    }

    fun loadChapter(url: String) {
        tearDown()
        // setup runs on every chapter load, so the gesture detector always matches the current
        // orientation.
        setup()
        addJavascriptInterface(MainJsInterface(this), "JavascriptInterface")
        loadUrl(url)
    }

    fun setHighlightsForChapter(highlights: List<Highlight>) {
        // JSON is built on the IO dispatcher and only evaluateJavascript hops back to Main,
        // because WebView calls must be made on the UI thread. The array is passed as a quoted
        // string, e.g. one highlight becomes "[{\"cfi\":...,\"decoration\":...}]", which the page
        // parses. If any step throws, the update is skipped without notice.
        CoroutineScope(IO).launch {
            try {
                val jsonArray = JSONArray()

                highlights.forEach { highlight ->
                    jsonArray.put(highlight.toJsonObject())
                }

                val jsonString: String = jsonArray.toString()

                CoroutineScope(Main).launch {
                    evaluateJavascript("applyHighlights(${JSONObject.quote(jsonString)});", null)
                }
            } catch (error: Throwable) {
            }
        }
    }

    fun setBookmarksForChapter(bookmarks: List<Bookmark>) {
        // Same pattern as the highlights, but only cfi strings are sent; two bookmarks become a
        // quoted "[\"a\",\"b\"]".
        CoroutineScope(IO).launch {
            try {
                val jsonArray = JSONArray()

                bookmarks.forEach { bookmark ->
                    jsonArray.put(bookmark.cfi)
                }

                val jsonString = jsonArray.toString()

                CoroutineScope(Main).launch {
                    evaluateJavascript("setBookmarks(${JSONObject.quote(jsonString)});", null)
                }
            } catch (error: Throwable) {
            }
        }
    }

    fun setDefaultHighlightStyle(style: HighlightStyle) {
        loadUrl("javascript:updateDefaultHighlightStyle('${style.cssClassName}');")
    }

    fun updateHighlight(cfi: String, style: HighlightStyle) {
        evaluateJavascript(
                "updateHighlight(${JSONObject.quote(cfi)},${JSONObject.quote(style.cssClassName)});",
                null
        )
    }

    internal fun nextPage() {
        loadUrl("javascript:nextPage();")
    }

    internal fun previousPage() {
        loadUrl("javascript:previousPage();")
    }

    fun createBookmark() {
        loadUrl("javascript:createBookmark();")
    }

    fun deleteActiveBookmark() {
        loadUrl("javascript:deleteActiveBookmark();")
    }

    fun clearSearch() {
        loadUrl("javascript:clearSearchResults();")
    }

    /**
     * Both overloads ignore the callback passed in and use this view's own callback, after first
     * telling the page that selection has stopped.
     */
    override fun startActionMode(callback: ActionMode.Callback?): ActionMode {
        this.evaluateJavascript("onSelectionStop()", null)
        return super.startActionMode(actionModeCallback)
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode {
        this.evaluateJavascript("onSelectionStop()", null)
        return super.startActionMode(actionModeCallback, type)
    }

    /**
     * Same flow as the API 23 variant, but without the floating type or a content rect.
     */
    private inner class InnerActionModeCallbackPreApi23 : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            setTouchGesturesEnabled(false)
            mode.menuInflater.inflate(R.menu.text_selection_menu, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            onActionModeMenuItemSelected(item)
            mode.finish()
            clearFocus()

            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Gestures come back 900 ms after the menu closes rather than at once, so touches that
            // end the selection do not reach the page gesture handling.
            postDelayed({ this@ReflowableWebView.setTouchGesturesEnabled(true) }, 900)
        }
    }

    private inner class InnerActionModeCallbackApi23 : ActionMode.Callback2() {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // page touch gestures stay off while the selection menu is shown
            setTouchGesturesEnabled(false)

            mode.menuInflater.inflate(R.menu.text_selection_menu, menu)
            // A floating menu is placed near the rect from onGetContentRect.
            mode.type = ActionMode.TYPE_FLOATING
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            onActionModeMenuItemSelected(item)
            mode.finish()
            clearFocus()
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            postDelayed({ this@ReflowableWebView.setTouchGesturesEnabled(true) }, 900)
        }

        /**
         * Gives a zero-size rect at the last touch point, yOffset above it, or yOffset below it if
         * that would reach the top edge. Example: density 2 gives yOffset 40. A touch at y=30
         * gives 30-40=-10, which is ≤0, so the rect is at 70. A touch at y=300 gives 260.
         */
        override fun onGetContentRect(mode: ActionMode?, view: View?, outRect: Rect?) {
            outRect?.let {
                var topOfContentRect = lastTouchPosition.y - yOffset
                outRect.left = lastTouchPosition.x
                outRect.right = lastTouchPosition.x

                if (topOfContentRect <= 0) {
                    topOfContentRect = lastTouchPosition.y + yOffset
                }

                outRect.top = topOfContentRect
                outRect.bottom = topOfContentRect
            }
        }

        private val yOffset: Int = (20 * context.resources.displayMetrics.density).toInt()
    }

    /**
     * Page calls arrive off the UI thread, so each method posts its work; the Boolean returned is
     * post's result. The callback is read when the posted block runs, so if it has been cleared by
     * then the event is dropped.
     */
    class MainJsInterface(private val webView: ReflowableWebView) {

        @JavascriptInterface
        fun onBookmarkCreated(cfi: String, offset: Int, snippet: String): Boolean {
            return webView.post { webView.callback?.onBookmarkCreated(cfi, offset, snippet) }
        }

        @JavascriptInterface
        fun onHighlightClicked(cfi: String): Boolean {
            return webView.post { webView.callback?.onHighlightClicked(cfi) }
        }

        @JavascriptInterface
        fun onHighlightCreated(cfi: String, offset: Int, snippet: String, deletedHighlightCfisJsonArray: String) {
            // "[\"a\",\"b\"]" yields [a, b]. A string that is not an array leaves the list empty,
            // and entries read before a failure are kept. Unlike its siblings, this method returns
            // nothing.
            val deletedHighlightCfis = ArrayList<String>()
            try {
                val deletedHighlightCfisJsonObject = JSONArray(deletedHighlightCfisJsonArray)
                for (i in 0 until deletedHighlightCfisJsonObject.length()) {
                    deletedHighlightCfis.add(deletedHighlightCfisJsonObject.getString(i))
                }
            } catch (ite: Throwable) {
                // a malformed json array is ignored
            }

            webView.post { webView.callback?.createHighlight(cfi, offset, snippet, deletedHighlightCfis) }
        }

        @JavascriptInterface
        fun onLinkClicked(href: String?): Boolean {
            return webView.post { webView.callback?.onLinkClicked(href) }
        }

        @JavascriptInterface
        fun onLocationUpdate(pageIndex: Int, pageCount: Int, cfi: String, activeBookmarkCfi: String): Boolean {
            return webView.post { webView.callback?.onLocationUpdate(pageIndex, pageCount, cfi, activeBookmarkCfi) }
        }

        @JavascriptInterface
        fun onNextChapter(): Boolean {
            return webView.post { webView.callback?.loadNextChapter() }
        }

        @JavascriptInterface
        fun onPageReady(pageIndex: Int, pageCount: Int, cfi: String, activeBookmarkCfi: String): Boolean {
            return webView.post { webView.callback?.onPageReady(pageIndex, pageCount, cfi, activeBookmarkCfi) }
        }

        @JavascriptInterface
        fun onPreviousChapter(): Boolean {
            return webView.post { webView.callback?.loadPreviousChapter() }
        }

        @JavascriptInterface
        fun onScreenTapped(): Boolean {
            return webView.post { webView.callback?.handleScreenTap() }
        }

        @JavascriptInterface
        fun onTextSelectedForDictionaryLookup(text: String?): Boolean {
            return webView.post { webView.callback?.defineWord(text) }
        }

        @JavascriptInterface
        fun onTextSelectedForWebSearch(text: String?): Boolean {
            return webView.post { webView.callback?.performSearch(text) }
        }

        @JavascriptInterface
        fun setActiveBookmark(activeBookmarkCfi: String): Boolean {
            return webView.post { webView.callback?.setActiveBookmark(activeBookmarkCfi) }
        }

        @JavascriptInterface
        fun setNextChapterButtonVisible(visible: Boolean): Boolean {
            return webView.post { webView.callback?.setNextChapterButtonVisible(visible) }
        }

        @JavascriptInterface
        fun setPreviousChapterButtonVisible(visible: Boolean): Boolean {
            return webView.post { webView.callback?.setPreviousChapterButtonVisible(visible) }
        }
    }

    /**
     * Reports once: on the UI thread it unregisters itself before handing width, height and
     * density to the lambda.
     */
    class InitJsInterface(
            private val webView: ReflowableWebView,
            private val callback: (Float, Float, Int) -> Unit
    ) {
        @JavascriptInterface
        fun onDeviceSpecifications(width: Float, height: Float, density: Int) {
            webView.post {
                webView.removeJavascriptInterface("InitJsInterface")
                callback.invoke(width, height, density)
            }
        }
    }

    /**
     * Only onFling is overridden. The larger displacement decides the axis, and a negative
     * velocityX turns to the next page. Example: dx 150 and dy 20 is horizontal, so velocityX -800
     * calls nextPage. Flings where |dy| ≥ |dx|, or with a null first event, still return true and
     * are consumed without turning the page.
     */
    private class InnerHorizontalGestureDetector(private val webView: ReflowableWebView) : InnerGestureDetector(2, webView) {

        override fun onFling(firstEvent: MotionEvent?, lastEvent: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (firstEvent == null)
                return true

            // only mostly horizontal flings turn the page
            if (abs(firstEvent.x - lastEvent.x) > abs(firstEvent.y - lastEvent.y)) {
                if (velocityX < 0) {
                    webView.nextPage()
                } else {
                    webView.previousPage()
                }
            }

            return true
        }
    }
}
