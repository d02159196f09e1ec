/*
 * Turns search-box input and trending-search actions into background network requests and hands
 * results to one optional callback on the main thread. fetchSearchSuggestions cancels any earlier
 * pending call, normalizes the text, waits, and then calls internalFetchSuggestions. That method
 * posts a GraphQL query and flattens series, titles and artists into one list, with a header row
 * before each non-empty group. fetchTrendingSearches asks a REST endpoint for up to ten terms, and
 * onTrendingSearchSelected reports a chosen term to the server and to analytics.
 */
package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.bean.SearchSuggestion
import com.soldavo.android.bean.SearchSuggestionSet
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.manager.WebServiceImpl
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchControllerImpl : SearchController {

    /**
     * Read on the main thread only when a result is delivered, so results are dropped while it is
     * null.
     */
    var callback: SearchController.Callback? = null

    /**
     * Holds only the latest suggestion job; each job runs in its own new scope, so this reference
     * is the only way the next call can cancel it.
     */
    var debounceJob: Job? = null
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * These are read from Framework.instance when the object is constructed, so Framework must be
     * ready before this class is created.
     */
    val libraryBrandingRepository: LibraryBrandingRepository = Framework.instance.brandingRepository
    val webService: WebServiceImpl = Framework.instance.webService
    val userPreferences: PostPlayInfoTableHelper = Framework.instance.userPreferencesDataStore
    val analytics: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService

    /**
     * Makes a network call and so must run off the main thread. With 2 series, no titles and 1
     * artist the result is [series header, s1, s2, artists header, a1], which is 5 rows in a fixed
     * order. Any exception yields an empty list instead.
     */
    private fun internalFetchSuggestions(s: String): List<SearchSuggestion> {
        return try {
            val graphQLWebService = webService.graphQLWebService

            val response: Response = try {
                val arguments = Query.ObjectQueryParameter()
                arguments.putEscapedString("prefix", s)
                // The cache key contains the prefix, so each distinct normalized prefix is cached
                // under its own key.
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = GraphQLWebServiceImpl.wrapQuery(
                            Query(
                                "searchSuggestions",
                                arguments,
                                "artists { id text } titles { id text } series { id text }"
                            ).buildQuery()
                        ),
                        useAuthToken = true,
                        cacheResponseWithKey = "SEARCH-SUGGESTION-$s",
                        responseParser = { graphQLWebService.parseSearchSuggestions(it) }
                    )
                )
            } catch (e: Throwable) {
                // A failed request becomes an ErrorResponse rather than escaping, so the cast
                // below decides the outcome.
                ErrorResponse()
            }

            // The cast succeeds only for an OkWithDataResponse; any other response throws
            // ClassCastException, and the outer catch turns that into an empty list.
            val searchSuggestionSet = (response as OkWithDataResponse<SearchSuggestionSet>).data
            val framework = Framework.instance

            // filterIsInstance keeps only SearchSuggestion elements and drops nulls or other types
            // from the parsed lists.
            val series: List<SearchSuggestion> = searchSuggestionSet.series.filterIsInstance<SearchSuggestion>()
            val titles: List<SearchSuggestion> = searchSuggestionSet.titles.filterIsInstance<SearchSuggestion>()
            val artists: List<SearchSuggestion> = searchSuggestionSet.artists.filterIsInstance<SearchSuggestion>()

            mutableListOf<SearchSuggestion>().apply {
                if (series.isNotEmpty()) {
                    add(
                        SearchSuggestion().apply {
                            // A header row carries only a label and the HEADER type, so consumers
                            // must check type before treating a row as a result.
                            label = Framework.getString(R.string.series_label)
                            type = SearchSuggestion.Type.HEADER
                        }
                    )
                    series.let { addAll(it) }
                }

                if (titles.isNotEmpty()) {
                    add(
                        SearchSuggestion().apply {
                            label = Framework.getString(R.string.titles_heading)
                            type = SearchSuggestion.Type.HEADER
                        }
                    )
                    titles.let { addAll(it) }
                }

                if (artists.isNotEmpty()) {

                    add(
                        SearchSuggestion().apply {
                            label = Framework.getString(R.string.artists_label)
                            type = SearchSuggestion.Type.HEADER
                        }
                    )

                    artists.let { addAll(it) }
                }
            }
        } catch (e: Throwable) {
            emptyList()
        }
    }

    override fun fetchSearchSuggestions(search: String) {
        try {
            debounceJob?.cancel()
        } catch (ignored: Throwable) {
        }
        debounceJob = null

        // A new scope is created on every call, and no lifecycle owner cancels it.
        debounceJob = CoroutineScope(dispatcher).launch {
            val query: String

            try {
                // For example, "  The " becomes "the" and is skipped, while "Ab" becomes "ab" and
                // goes on to the request.
                query = search.lowercase(Locale.ROOT).trim()
                // Kids mode, empty or one-character input and the articles "a", "an" and "the"
                // produce no request and no callback.
                if (userPreferences.isKidsModeEnabled()
                    || query.length <= 1
                    || query == "a"
                    || query == "an"
                    || query == "the"
                ) {
                    // Throwing here jumps to the catch below, which ends the job quietly.
                    throw Exception()
                }
                // Debounce typing; a newer call cancels this job while it waits
                delay(900)
            } catch (e: Throwable) {
                // The catch also receives the CancellationException raised when a newer call
                // cancels this job during delay, so a superseded job ends here.
                return@launch
            }

            try {
                val fetchedSearchSuggestions = internalFetchSuggestions(query)
                // Delivery is switched to the main thread, and an empty list is still delivered
                // when the fetch failed.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onSearchSuggestions(fetchedSearchSuggestions)
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * There is no debounce here, so each call starts an independent request and callback.
     */
    override fun fetchTrendingSearches() {
        CoroutineScope(dispatcher).launch {
            try {
                val restWebService = webService.restWebService
                // The limit is used in both the form body and the cache key, so changing it also
                // changes which cached entry is read.
                val limit = 10

                val response: Response = try {
                    restWebService.httpClient.execute(
                        Request(
                            url = restWebService.urlProvider.baseUrl + "/trendingsearch",
                            formBody = mapOf("limit" to limit.toString()),
                            useAuthToken = true,
                            cacheResponseWithKey = "TRENDING-SEARCHES-$limit",
                            useKidsModeHeader = true,
                            responseParser = { restWebService.parseTrendingSearches(it) }
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }

                (response as OkWithDataResponse<List<String>>).data.let { trendingSearches ->
                    CoroutineScope(Dispatchers.Main).launch {
                        // Reached only after the cast succeeds; otherwise the outer catch skips
                        // the callback entirely.
                        callback?.onTrendingSearches(trendingSearches)
                    }
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Runs on the IO dispatcher and returns at once; nothing is reported to the callback.
     */
    fun onTrendingSearchSelected(search: String) {
        CoroutineScope(dispatcher).launch {
            val restWebService = webService.restWebService
            try {
                restWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = restWebService.urlProvider.baseUrl + "/trendingsearch/metric",
                        formBody = mapOf("term" to search),
                        useAuthToken = true
                    )
                )
            } catch (e: Throwable) {
            }

            // Runs whether or not the metric request succeeded, because that request's failure is
            // swallowed above.
            analytics.onTrendingSearch(search)
        }
    }
}
