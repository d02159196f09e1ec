/*
 * Loads a comic from ComicDataSource on an IO coroutine, stores its pages, panels and reading
 * direction, and reports back to the attached presenter on the main thread. onActive sets the
 * callback and onInactive clears it, so results that arrive while detached are dropped. initialize
 * has to finish before setupInPageMode, setupInPanelMode, getPanel or location updates run,
 * because those read the lateinit pages and panels lists. Whole page bitmaps are cached by page
 * index so that panels can be cropped from them. Each position change saves the reading location
 * and, near the end, requests a post-play suggestion once.
 */
package com.soldavo.android.ui.comic

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Rect
import com.soldavo.android.R
import com.soldavo.android.ui.comic.ComicBookPresenter
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.bean.WebContent
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.soldavo.android.ui.comic.onPageChanged as onPageChangedCheckingTerms

class ComicBookControllerImpl(
        val dataSource: ComicDataSource
) : ComicBookController {

    var mode = ComicReaderMode.PAGE
    lateinit var pages: ArrayList<Page>
    lateinit var panels: ArrayList<Panel>
    var readingDirection = ReadingDirection.LTR
    /**
     * Set by checkPostPlaySuggestion, so the suggestion is requested at most once for the life of
     * this controller.
     */
    var postPlaySuggestionFetched = false

    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val businessAnalyticsService: BusinessAnalyticsService = Framework.instance.businessAnalyticsService

    val framework = Framework.instance

    var callback: ComicBookPresenter? = null
    val cache = ImageCache()

    // Terms of use: page changes check, after a pause, whether the terms must be accepted again.
    val termsOfUseRepository = framework.termsRepository
    var termsDoc: WebContent? = null
    var termsStatusCheckJob: Job? = null

    /**
     * Each terms step builds a separate coroutine or action object around this controller and
     * invokes it.
     */
    suspend fun checkTermsStatusOnPageChange() = CheckTermsStatusCoroutine(this).invoke()

    suspend fun accountActivated() = AcceptTermsOnSuccessAction(this).invoke()

    suspend fun accountActivationFailed() = AcceptTermsOnErrorAction(this).invoke()

    override fun onActive(callback: ComicBookController.Callback) {
        // Any Callback that is not a ComicBookPresenter throws ClassCastException here.
        this.callback = callback as ComicBookPresenter
    }

    override fun onInactive() {
        this.callback = null
    }

    class ParsingException : Exception()

    override fun initialize(readerMode: ComicReaderMode) {
        CoroutineScope(dispatcher).launch {
            try {
                // Only a null comic becomes ParsingException and logs PLAYBACK_ERROR_COMIC_SETUP.
                // Any other failure shows only the generic error.
                val comic = dataSource.getComic() ?: throw ParsingException()

                val page: Int
                val location = dataSource.getLastLocation()

                // The saved location holds both indexes, so the start index follows the requested
                // mode.
                page = if (readerMode == ComicReaderMode.PAGE) location.page else location.panel

                mode = readerMode
                pages = comic.pages
                panels = comic.panels
                readingDirection = comic.readingDirection

                val comicReaderTipAcknowledged = isComicTipAcknowledged()

                // The presenter is called on the main dispatcher, while the loading above stays on
                // IO.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onInitialize(readerMode, readingDirection, page, pages, panels, comicReaderTipAcknowledged)
                }
            } catch (e: ParsingException) {
                dataSource.logError(ErrorType.PLAYBACK_ERROR_COMIC_SETUP)
                callbackWithError()
            } catch (t: Throwable) {
                callbackWithError()
            }
        }
    }

    override fun setupInPageMode(panel: Panel) {
        CoroutineScope(dispatcher).launch {
            try {
                mode = ComicReaderMode.PAGE
                val comicReaderTipAcknowledged = isComicTipAcknowledged()
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onInitialize(ComicReaderMode.PAGE, readingDirection, panel.page, pages, panels, comicReaderTipAcknowledged)
                }
                // Runs after the UI launch is queued and saves the panel's page together with its
                // index.
                updateLocationAndCheckForPostPlaySuggestion(panel.page, panel.index)
            } catch (t: Throwable) {
            }
        }
    }

    override fun setupInPanelMode(page: Page, panelX: Int, panelY: Int) {
        CoroutineScope(dispatcher).launch {
            mode = ComicReaderMode.PANEL
            val panels = page.panels

            try {
                val size = panels.size
                var i = 0
                while (i < size) {
                    val panel = panels[i]
                    // Rect.contains includes left and top but excludes right and bottom. For x=100
                    // and width=50, taps at 100 to 149 match. If no panel matches, nothing is sent
                    // and no location is saved.
                    val rect = Rect(panel.x, panel.y, (panel.x + panel.width), (panel.y + panel.height))
                    if (rect.contains(panelX, panelY)) {
                        val comicReaderTipAcknowledged = isComicTipAcknowledged()
                        CoroutineScope(Dispatchers.Main).launch {
                            callback?.onInitialize(ComicReaderMode.PANEL, readingDirection, panel.index, pages,
                                    this@ComicBookControllerImpl.panels, comicReaderTipAcknowledged)
                        }
                        updateLocationAndCheckForPostPlaySuggestion(panel.page, panel.index)
                        break
                    }
                    i++
                }
            } catch (t: Throwable) {
            }
        }
    }

    override fun onPageChanged(pageIndex: Int, panelIndex: Int) {
        CoroutineScope(dispatcher).launch {
            // The top-level onPageChanged is imported under an alias, because the bare name here
            // would resolve to this member override and call itself.
            onPageChangedCheckingTerms(pageIndex, panelIndex)
        }
    }

    override suspend fun getPage(page: Page): Bitmap? {
        return withContext(dispatcher) {
            var bitmap = dataSource.getPage(page)
            // Keyed by page.index, the same key getPanel looks up.
            if (bitmap != null) cache.put(page.index, bitmap)

            if (bitmap == null) dataSource.logError(ErrorType.PLAYBACK_ERROR_OUT_OF_MEMORY)

            bitmap
        }
    }

    override suspend fun getPanel(panel: Panel): Bitmap? {
        return withContext(dispatcher) {
            // On a miss, panel.page is used as an index into pages, so page numbers must match
            // list positions.
            var bitmap: Bitmap? = cache.get(panel.page)
            if (bitmap == null) {
                bitmap = dataSource.getPage(pages[panel.page])
                if (bitmap != null) cache.put(panel.page, bitmap)
            }
            if (bitmap == null) dataSource.logError(ErrorType.PLAYBACK_ERROR_OUT_OF_MEMORY)

            var panelBitmap: Bitmap? = null
            try {
                // A null bitmap throws here, and the catch below turns that into a null result.
                val width = bitmap!!.width
                val height = bitmap.height

                var x = panel.x
                var w = panel.width
                val right = x + w
                var y = panel.y
                var h = panel.height
                val bottom = y + h

                // keep the panel rectangle inside the page bitmap
                if (right > width) {
                    // Example: page width 800, x=600 and w=300 give right=900 and shift=100.
                    // Because x>w, x moves to 500 and the width stays 300. With x=200 and w=700,
                    // the width shrinks to 600 instead.
                    val shift = right - width
                    if (x > w)
                        x -= shift
                    else
                        w -= shift
                }

                if (bottom > height) {
                    val shift = bottom - height
                    if (y > h)
                        y -= shift
                    else
                        h -= shift
                }

                // createBitmap throws if the rectangle still falls outside the page, for example
                // when x becomes negative. The result is then null.
                panelBitmap = Bitmap.createBitmap(bitmap, x, y, w, h)
            } catch (_: Throwable) {
            }

            panelBitmap
        }
    }

    override fun setComicTipAcknowledged() {
        CoroutineScope(dispatcher).launch {
            // commit() writes synchronously, which is why this runs on the IO dispatcher. Failures
            // are ignored.
            try {
                (prefs.level as SharedPreferences).edit().putBoolean(KEY_COMIC_READER_TIP, true).commit()
            } catch (t: Throwable) {
            }
        }
    }

    suspend fun updateLocationAndCheckForPostPlaySuggestion(page: Int, panel: Int) {
        // Reaching the last page resets the saved location to the start, so the next open begins
        // again.
        if (mode == ComicReaderMode.PAGE) {
            if (page == pages.size - 1) {
                dataSource.setLastLocation(ComicLocation(0, 0, 0, System.currentTimeMillis()))

                checkPostPlaySuggestion(page)
                return
            }
        }

        if (mode == ComicReaderMode.PANEL) {
            if (panel == panels.size - 1) {
                dataSource.setLastLocation(ComicLocation(0, 0, 0, System.currentTimeMillis()))

                checkPostPlaySuggestion(page)
                return
            }
        }

        // Integer truncation gives whole percentages. For example, page 30 of 120 gives 25.
        val percentComplete = (page.toFloat() / pages.size * 100).toInt()
        dataSource.setLastLocation(ComicLocation(
                page,
                panel,
                percentComplete,
                System.currentTimeMillis()))

        checkPostPlaySuggestion(page)

    }

    fun checkPostPlaySuggestion(page: Int) {
        if (postPlaySuggestionFetched) return

        // Triggers within the last five pages. With 120 pages, any page from 115 on fetches the
        // suggestion.
        if (pages.size - 5 <= page) {
            postPlaySuggestionFetched = true
            dataSource.fetchPostPlaySuggestion()
        }
    }

    /**
     * Callers in this class pass no message, so the generic_error string is always shown.
     */
    fun callbackWithError(error: String = "") {
        var errorMessage = error
        try {
            if (errorMessage.isBlank()) {
                errorMessage = Framework.getString(R.string.generic_error)
            }
            val nonBlankError = errorMessage
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onError(nonBlankError)
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Defaults to false until setComicTipAcknowledged has stored the flag.
     */
    suspend fun isComicTipAcknowledged() = (prefs.level as SharedPreferences).getBoolean(KEY_COMIC_READER_TIP, false)
    val prefs = AppLinkPrefsDao(8)

    companion object {
        private const val KEY_COMIC_READER_TIP = "comic_reader_tip"
    }
}
