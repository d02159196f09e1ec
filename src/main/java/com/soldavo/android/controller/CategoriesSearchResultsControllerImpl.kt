/*
 * Runs one category search as three concurrent web requests (collections, genres, subjects)
 * sharing the same query, kind id and audience, then hands all three lists together to the
 * callback on the main thread. Each request writes into its own local list, and the search waits
 * for all of them before building SearchCategoriesData. A request that fails or returns another
 * response type leaves its list empty rather than ending the search.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.SearchCategoriesData
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The dispatcher runs the search coroutine and all three requests.
 */
class CategoriesSearchResultsControllerImpl(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : CategoriesSearchResultsController {
    /**
     * Read on the main thread when results are posted; if it is null then, the results are
     * dropped.
     */
    var callback: CategoriesSearchResultsController.Callback? = null
    private val webService: WebServiceImpl = Framework.instance.webService

    /**
     * Each call starts its own scope and nothing cancels an earlier search, so results can arrive
     * out of order; the query is passed back with them so the receiver can tell which search they
     * belong to.
     */
    fun search(query: String, kindId: Long) {
        CoroutineScope(dispatcher).launch {
            // Each list stays empty when its request fails
            var collections: List<Collection> = emptyList()
            var genres: List<Genre> = emptyList()
            var subjects: List<Subject> = emptyList()
            try {
                val deferredList: MutableList<Deferred<Unit>> = ArrayList<Deferred<Unit>>()
                // Read once, so all three requests use the same audience: CHILDREN when kids mode
                // is on, ALL otherwise.
                val audience =
                    if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled) Audience.CHILDREN else Audience.ALL
                // The cast throws when the service returns something other than
                // OkWithDataResponse, and the catch then keeps the empty list.
                deferredList.add(CoroutineScope(dispatcher).async {
                    try {
                        collections = (webService.getCollections(
                            query,
                            kindId,
                            audience
                        ) as OkWithDataResponse<List<Collection>>).data
                    } catch (throwable: Throwable) {
                        //no op
                    }
                })
                deferredList.add(CoroutineScope(dispatcher).async {
                    try {
                        genres = (webService.getGenres(
                            query,
                            kindId,
                            audience
                        ) as OkWithDataResponse<List<Genre>>).data
                    } catch (throwable: Throwable) {
                        //no op
                    }
                })
                deferredList.add(CoroutineScope(dispatcher).async {
                    try {
                        subjects = (webService.getSubjects(
                            query,
                            kindId,
                            audience
                        ) as OkWithDataResponse<List<Subject>>).data
                    } catch (throwable: Throwable) {
                        //no op
                    }
                })
                // All requests are already running, so the total wait is set by the slowest one,
                // not by the sum of all three.
                for (deferred in deferredList) {
                    try {
                        deferred.await()
                    } catch (e: Throwable) {
                        //no op
                    }
                }
            } catch (throwable: Throwable) {
                //no op
            }
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onSearchResults(SearchCategoriesData(collections, genres, subjects), query)
            }
        }
    }
}
