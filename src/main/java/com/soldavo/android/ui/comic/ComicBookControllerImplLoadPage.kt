/*
 * Fetches a page bitmap, caches it by index, and logs out-of-memory on null.
 */
package com.soldavo.android.ui.comic

fun ComicBookControllerImpl.loadPage(page: Page) =
    dataSource.getPage(page)?.also { bitmap ->
        cache.put(page.index, bitmap)
    }.also {
        if (it == null) {
            dataSource.logError(ErrorType.PLAYBACK_ERROR_OUT_OF_MEMORY)
        }
    }
