package com.soldavo.android.ui.ebook.test

import android.graphics.Bitmap
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.ui.comic.Comic
import com.soldavo.android.ui.comic.ComicDataSource
import com.soldavo.android.ui.comic.ComicLocation
import com.soldavo.android.ui.comic.ErrorType
import com.soldavo.android.ui.comic.Page

/**
 * The eval comic source: the work is done by Koin's comic role (Koin(comicFileName)), which cannot
 * implement ComicDataSource itself because its getLastLocation is the ebook one.
 */
class EvalComicDataSource(private val koin: Koin) : ComicDataSource {

    override fun getComic(): Comic? = koin.getComic()

    override fun getCoverArtUrl(): String = koin.getCoverArtUrl()

    override suspend fun getLastLocation(): ComicLocation = koin.getComicLastLocation()

    override suspend fun setLastLocation(lastLocation: ComicLocation) = koin.setLastLocation(lastLocation)

    override fun getPage(page: Page): Bitmap? = koin.getPage(page)

    override fun fetchPostPlaySuggestion() = koin.fetchPostPlaySuggestion()

    override fun logError(errorType: ErrorType) = koin.logError(errorType)
}
