/*
 * Loads the comic and saved location into controller state, then reports them to the callback on
 * the main thread; any failure ends in callbackWithError.
 */
package com.soldavo.android.ui.comic

import android.content.SharedPreferences

import com.soldavo.android.ui.comic.ComicBookControllerImpl.ParsingException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun ComicBookControllerImpl.initializeComic(readerMode: ComicReaderMode) {
    try {
        val comic = dataSource.getComic() ?: throw ParsingException()
        val lastLocation = dataSource.getLastLocation()
        // Page mode resumes at the saved page index, and other modes resume at the saved panel
        // index.
        val currentPage = if (readerMode == ComicReaderMode.PAGE) { lastLocation.page } else { lastLocation.panel }

        mode = readerMode
        pages = comic.pages
        panels = comic.panels
        readingDirection = comic.readingDirection

        val comicTipAcknowledged = (prefs.level as SharedPreferences).getBoolean("comic_reader_tip", false)

        // The callback is posted only after every field is set.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onInitialize(readerMode, readingDirection, currentPage, pages, panels, comicTipAcknowledged)
        }
    } catch (e: ParsingException) {
        // A null comic is logged as a setup error, while other throwables are not logged.
        dataSource.logError(ErrorType.PLAYBACK_ERROR_COMIC_SETUP)
        callbackWithError()
    } catch (e: Throwable) {
        callbackWithError()
    }
}
