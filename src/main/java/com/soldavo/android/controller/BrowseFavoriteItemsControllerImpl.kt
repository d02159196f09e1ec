/*
 * Loads the user's favorite artists or series from a GraphQL endpoint and hands the list to a
 * fragment callback on the main thread. Setting the item type starts a first-page load at once.
 * fetchItems delays requests that are not immediate by 1.5 seconds, and each call cancels the
 * pending job. The private fetch builds a POST query for the current type, logs analytics for
 * non-empty results and wraps the list in a ServerResponse; any failure becomes null. The callback
 * should be set before the type, because setting the type starts loading immediately.
 */
package com.soldavo.android.controller

import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.task.v2.ServerResponse
import com.soldavo.android.ui.fragment.BrowseFavoriteItemsFragment
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.webservices.manager.QueryBuilder.queryForFavoriteItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Each launch makes its own CoroutineScope; only the job held in debounceJob can be cancelled by
 * this class.
 */
class BrowseFavoriteItemsControllerImpl : BrowseFavoriteItemsController {

    /**
     * Picks the query, parser and fragment handler; null or an unhandled value makes fetch return
     * null and delivery call onError.
     */
    private var favoriteItemType: FavoriteItemType? = null

    private val webService: WebServiceImpl = Framework.instance.webService
    private val businessAnalyticsWebService: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService
    /**
     * Only its kids-mode flag is read, to choose the query audience.
     */
    private val userPreferences: PostPlayInfoTableHelper = Framework.instance.userPreferencesDataStore

    private var callback: BrowseFavoriteItemsController.Callback? = null

    /**
     * The latest fetchItems coroutine; it is replaced on every call, so only the newest request
     * should reach the callback.
     */
    private var debounceJob: Job? = null

    fun setCallback(callback: BrowseFavoriteItemsController.Callback?) {
        this.callback = callback
    }

    /**
     * initialize runs at once, and if no callback is set yet its results are silently dropped by
     * callback?.let.
     */
    fun setFavoriteItemType(itemType: FavoriteItemType?) {
        favoriteItemType = itemType
        initialize()
    }

    fun fetchItems(queryString: String, sort: FavoritesSort, page: Int, immediate: Boolean) {
        try {
            // A job still in its delay is dropped here; a job already inside the blocking fetch
            // finishes it but then fails ensureActive, so it never calls back.
            debounceJob?.cancel()
            debounceJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Debounce non-immediate requests
                    if (!immediate) {
                        // Typing "ab" and then "abc" within 1.5 s cancels the first job during
                        // this delay, so only "abc" is requested.
                        delay(1500)
                    }

                    val serverResponse = fetch(queryString, sort, page)
                    ensureActive()
                    // A null response from fetch is forced into the Throwable branch below.
                    val items = if (serverResponse?.data != null) serverResponse.data as List<Any> else throw Exception()

                    doCallbackOnMainDispatcher(page, items)
                    // The identity check stops this job from clearing a newer job that a later
                    // call has already stored.
                    if (debounceJob == coroutineContext[Job]) debounceJob = null
                } catch (e: CancellationException) {
                    // NOOP
                } catch (e: Throwable) {
                    // Failures other than cancellation still report this page, but with an empty
                    // list rather than onError.
                    doCallbackOnMainDispatcher(page, emptyList())
                    if (debounceJob == coroutineContext[Job]) debounceJob = null
                }
            }
        } catch (e: Throwable) {
            // Only reached if launching the coroutine itself throws.
            doCallbackOnMainDispatcher(page, emptyList())
        }
    }

    fun doCallbackOnMainDispatcher(page: Int, items: List<Any>) {
        CoroutineScope(Dispatchers.Main).launch {
            // The type is read at delivery time, not when the request was made, so a type change
            // in between routes items to the other handler.
            when (favoriteItemType) {
                FavoriteItemType.ARTIST -> {
                    callback?.let {
                        // The callback must be a BrowseFavoriteItemsFragment; any other
                        // implementation throws ClassCastException inside this coroutine.
                        it as BrowseFavoriteItemsFragment
                        it.onArtistItemsFetched(items, page)
                    }
                }

                FavoriteItemType.SERIES -> {
                    callback?.let {
                        it as BrowseFavoriteItemsFragment
                        it.onSeriesItemsFetched(items, page)
                    }
                }

                else -> {
                    // Reached when favoriteItemType is null or any value other than ARTIST or
                    // SERIES.
                    callback?.let { (it as BrowseFavoriteItemsFragment).onError() }
                }
            }
        }
    }

    /**
     * First load: empty query, NONE sort, page 1, no delay, and not stored in debounceJob, so
     * fetchItems cannot cancel it.
     */
    private fun initialize() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val serverResponse = fetch("", FavoritesSort.NONE, 1)
                val items = if (serverResponse?.data != null) serverResponse.data as List<Any> else throw Exception()

                doCallbackOnMainDispatcher(1, items)
            } catch (e: Throwable) {
                // Unlike fetchItems, a failure here calls onError instead of delivering an empty
                // page.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.let { (it as BrowseFavoriteItemsFragment).onError() }
                }
            }
        }
    }

    /**
     * Blocking network call; callers run it on Dispatchers.IO.
     */
    private fun fetch(queryString: String, sort: FavoritesSort, page: Int): ServerResponse? {
        return try {
            // Kids mode restricts results to Audience.CHILDREN; otherwise ALL is requested.
            val audience = if (userPreferences.isKidsModeEnabled) Audience.CHILDREN else Audience.ALL

            when (favoriteItemType) {
                FavoriteItemType.ARTIST -> {
                    val graphQLWebService = webService.graphQLWebService
                    val response: Response = try {
                        graphQLWebService.httpClient.execute(
                            Request(
                                method = Method.POST,
                                url = graphQLWebService.url,
                                headers = graphQLWebService.defaultHeaders,
                                jsonBody = GraphQLWebServiceImpl.wrapQuery(
                                    queryForFavoriteItem(FavoriteItemType.ARTIST, 0, page, query = queryString, audience = audience, sort = sort)
                                ),
                                useAuthToken = true,
                                responseParser = { json -> graphQLWebService.parseFavoriteArtists(json) }
                            )
                        )
                    } catch (e: Throwable) {
                        // A thrown request error becomes ErrorResponse; if the cast below then
                        // fails, the outer catch makes fetch return null.
                        ErrorResponse()
                    }
                    // Only the class is checked at runtime; the list element type is not verified.
                    val result = (response as OkWithDataResponse<List<ArtistSummary>>).data

                    // Analytics are sent only for non-empty pages, so empty searches log nothing.
                    if (result.isNotEmpty()) {
                        businessAnalyticsWebService.onFavoriteArtistsGridViewLoaded(
                            result,
                            queryString,
                            sort,
                            audience,
                            page
                        )
                    }

                    // The 200 status is set here rather than taken from the HTTP response; data
                    // carries the parsed list.
                    val serverResponse = ServerResponse(200)
                    serverResponse.data = result
                    serverResponse
                }

                // Same as the artist branch, but with the series query, parser and analytics
                // event.
                FavoriteItemType.SERIES -> {
                    val graphQLWebService = webService.graphQLWebService
                    val response: Response = try {
                        graphQLWebService.httpClient.execute(
                            Request(
                                method = Method.POST,
                                url = graphQLWebService.url,
                                headers = graphQLWebService.defaultHeaders,
                                jsonBody = GraphQLWebServiceImpl.wrapQuery(
                                    queryForFavoriteItem(FavoriteItemType.SERIES, 0, page, query = queryString, audience = audience, sort = sort)
                                ),
                                useAuthToken = true,
                                responseParser = { json -> graphQLWebService.parseFavoriteSeries(json) }
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }
                    val result = (response as OkWithDataResponse<List<SeriesListItem>>).data

                    if (result.isNotEmpty()) {
                        businessAnalyticsWebService.onFavoriteSeriesGridViewLoaded(
                            result,
                            queryString,
                            sort,
                            audience,
                            page
                        )
                    }

                    val serverResponse = ServerResponse(200)
                    serverResponse.data = result
                    serverResponse
                }

                else -> throw Exception()
            }
        } catch (e: Throwable) {
            // Every exception, including an unhandled type, returns null, which both callers treat
            // as a failure.
            null
        }
    }
}
