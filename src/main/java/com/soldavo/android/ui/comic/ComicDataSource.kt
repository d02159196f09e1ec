/*
 * Supplies the comic reader with the comic, cover art URL, page bitmaps and saved reading
 * location; only the location calls suspend.
 */
package com.soldavo.android.ui.comic

import android.graphics.Bitmap

// Abstraction for the various Comic Reader data sources.
interface ComicDataSource {

    fun getComic(): Comic?

    fun getCoverArtUrl(): String

    suspend fun getLastLocation(): ComicLocation

    suspend fun setLastLocation(lastLocation: ComicLocation)

    fun getPage(page: Page): Bitmap?

    fun fetchPostPlaySuggestion()

    fun logError(errorType: ErrorType)

}
