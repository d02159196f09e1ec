/*
 * Loads the active patron's favorite titles as one row per enabled kind and hands each non-empty
 * row to the attached callback. onActive and onInactive attach and detach that callback. fetchData
 * does its network work on the IO dispatcher and posts every callback call to the main dispatcher.
 * It builds a single filter from the kids-mode preference, then asks for one page of up to 15
 * favorites per kind. When no kind yields any items, or the setup steps fail, it reports
 * onNoFavoriteTitles instead.
 */
package com.soldavo.android.controller.leanback

import com.soldavo.android.R
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.FavoritesFilter
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.leanback.MoreTitlesSpec
import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.ErrorHandler
import com.soldavo.android.util.getEnabledKindsForActivePatron
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LeanbackFavoriteTitlesControllerImpl : LeanbackFavoriteTitlesController, ErrorHandler {

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val framework: Framework = Framework.instance
    private val webService: WebServiceImpl = framework.webService

    /**
     * Set by onActive and cleared by onInactive; every use goes through a safe call, so results
     * arriving after detach are dropped.
     */
    private var callback: LeanbackFavoriteTitlesController.Callback? = null

    private var kidsModeEnabled = false

    override fun onActive(value: Any?) {
        // The value must be a Callback, since any other type throws ClassCastException here.
        callback = (value as LeanbackFavoriteTitlesController.Callback)
    }

    override fun onInactive() {
        callback = null
    }

    override fun fetchData() {
        CoroutineScope(dispatcher).launch {
            try {
                kidsModeEnabled = framework.userPreferencesDataStore.isKidsModeEnabled()
                // Kids mode limits results to the children audience, and the same filter is reused
                // for every kind and for the see-more spec.
                val audience = if (kidsModeEnabled) Audience.CHILDREN else Audience.ALL
                val filter = FavoritesFilter(
                        licenseType = LicenseType.PPU,
                        audience = audience
                )

                val kinds = withContext(Dispatchers.IO) {
                    getEnabledKindsForActivePatron(webService)
                }

                var count = 0

                for (kind in kinds) {
                    try {
                        // Asks for page 1 with a page size of 15. A response that is not
                        // OkWithDataResponse fails the cast and is caught below, so that kind is
                        // skipped.
                        val okWithDataResponse = webService.getFavoriteTitles(kind.id.toLong(), filter, FavoritesSort.NONE, 1, 15) as OkWithDataResponse<List<TitleListItem>>
                        val data = okWithDataResponse.data

                        if (data.isNotEmpty()) {
                            // The row label comes from the first item's kindName, given the number
                            // of items returned.
                            val title = data[0].kindName.getLabel(Framework.applicationContext, data.size)

                            var seeMoreTitle: SeeMoreTitle? = null

                            // A full page means more favorites may exist
                            if (data.size >= 15) {
                                seeMoreTitle = SeeMoreTitle(MoreTitlesSpec.Favorites(kind.id.toLong(), filter))
                            }

                            // UI callbacks are posted to the main dispatcher because this
                            // coroutine runs on IO.
                            CoroutineScope(Dispatchers.Main).launch {
                                callback?.onFavoriteTitlesLoaded(title, data, seeMoreTitle)
                            }
                        }

                        // Totals items across kinds. A kind that throws adds nothing, so if two
                        // kinds return 0 items each, or both fail, count stays 0.
                        count += data.size
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }

                if (count == 0) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onNoFavoriteTitles()
                    }
                }
            } catch (t: Throwable) {
                // A failure before the per-kind loop, such as reading kids mode or the kinds list,
                // is reported as having no favorites.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onNoFavoriteTitles()
                }
            }
        }
    }

    /**
     * These ErrorHandler hooks call the callback on whatever thread invokes them, and
     * onAppVersionError does not pass the message on.
     */
    override fun onAuthenticationError() {
        callback?.onAuthenticationError()
    }

    override fun onAppVersionError(message: String) {
        callback?.onAppVersionError()
    }
}
