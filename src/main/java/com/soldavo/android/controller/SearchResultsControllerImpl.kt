/*
 * Loads and refines search results for a search screen and hands them to a SearchResultsFragment.
 * `initialize` reads user preference flags, filter labels and bundle extras into the controller's
 * fields. It then calls the shared `fetchTitles` routine, which `refine` and
 * `searchResultsForTrendingSearch` also use. `fetchTitles` runs blocking web calls on the injected
 * dispatcher and reports analytics. It posts results, a no-results state with trending searches,
 * or a generic error to the callback on the main dispatcher. `onActive` should come first so there
 * is a callback to notify, and `initialize` should complete before the other entry points because
 * they read the state it sets.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.TrendingSearch
import com.soldavo.android.ui.fragment.SearchResultsFragment
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.RestWebServiceImpl
import com.soldavo.android.webservices.manager.RestResponseMapper
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.ui.fragment.BundleUtil.extractKindIdFromBundle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every search request is built from this object's mutable fields, so the most recent `initialize`
 * or trending-search call decides the terms and flags used by later `refine` pages.
 */
class SearchResultsControllerImpl(
    private val dispatcher: CoroutineDispatcher,
    private val webService: WebService
) : SearchResultsController {

    companion object {
        /**
         * Does one blocking search round trip and must run off the main thread. It builds criteria
         * from the controller's fields plus the given filters, and turns the returned aggregations
         * into the filter set the screen shows next. Any failure is thrown to the launching
         * coroutine, which shows the generic error.
         */
        private fun fetchTitles(controller: SearchResultsControllerImpl, page: Int, selectedFilters: Map<FilterType, Filter>) {
            // The page number is passed as the selected page, so page 2 goes out as page 2, not as an
            // item count.
            val searchCriteria: SearchCriteria = AESCryptoUtil.toSearchCriteria(
                childrenOnly = controller.kidsModeEnabled,
                filters = selectedFilters,
                query = controller.query,
                artistName = controller.artistName,
                genreName = controller.genreName,
                isbn = controller.isbn,
                publisherName = controller.publisherName,
                seriesName = controller.seriesName,
                title = controller.title,
                selectedPage = page,
                pageSize = controller.pageSize
            )

            // A response that is not an OkWithDataResponse carrying a SearchResult fails these
            // casts and throws, so a failed search never reaches the callback as results.
            val findTitlesResponse: Response = (controller.webService as WebServiceImpl).search(searchCriteria)
            val searchResult = (findTitlesResponse as OkWithDataResponse<*>).data as SearchResult
            // The filters sent to the screen are rebuilt from the response aggregations on each
            // page, not reused from the filters that were passed in.
            val response = AESCryptoUtil.generateNewFilters(
                oldFilters = selectedFilters,
                aggregations = searchResult.aggregations,
                filterLabels = controller.filterLabels,
                defaultAvailability = controller.defaultAvailabilityType,
                enabledSEC = controller.ppuEnabled,
                enabledIA = controller.estEnabled,
                showAvailabilityFilters = controller.requestsEnabled,
                hideChildrensContent = controller.kidsModeEnabled
            )
            val searchAlgorithm: String = searchResult.algorithm
            // Stored on the controller so the algorithm of the latest response stays available
            // after this call returns.
            controller.searchAlgorithm = searchAlgorithm
            val businessAnalyticsService = controller.framework.businessAnalyticsService
            val hits = searchResult.hits
            businessAnalyticsService.onSearchResults(hits, searchAlgorithm)

            val items = hits

            // An empty first page shows trending searches instead of results
            if (page == 1 && items.isEmpty()) {
                var trendingSearches = emptyList<TrendingSearch>()
                try {
                    // A failure while collecting trending searches still shows the no-results
                    // state, just with an empty list.
                    trendingSearches = tryToFindTrendingSearches(controller)
                } catch (e: Throwable) {
                    // do nothing
                }
                // The callback is read when this runs on the main thread, so a null callback at
                // that moment drops the update silently.
                CoroutineScope(Dispatchers.Main).launch {
                    controller.callback?.onNoResults(
                        viewTitle = controller.toolbarTitle,
                        query = controller.query,
                        isStreaming = controller.estEnabled,
                        filters = response,
                        trendingSearches = trendingSearches.toMutableList()
                    )
                }
            } else {
                // `found` is the total match count reported by the search, not the size of this
                // page.
                val totalFound = searchResult.found
                CoroutineScope(Dispatchers.Main).launch {
                    controller.callback?.onResults(
                        numResults = totalFound,
                        viewTitle = controller.toolbarTitle,
                        isStreaming = controller.estEnabled,
                        titles = items as List<TitleListItem>,
                        filters = response,
                        page = page
                    )
                }
                // A later page that comes back empty still goes through onResults with an empty
                // list, but no grid-view analytics event is sent. For example, page 3 with zero
                // hits reaches the screen as an empty page and nothing is logged.
                if (items.isNotEmpty()) {
                    controller.businessAnalyticsWebService.onGridViewLoaded(
                        BusinessAnalyticsViewName.SEARCH_RESULTS,
                        (-1L).toString(),
                        items,
                        searchCriteria,
                        searchAlgorithm
                    )
                }
            }
        }

        @Throws(Throwable::class)
        private fun tryToFindTrendingSearches(controller: SearchResultsControllerImpl): List<TrendingSearch> {
            val result = mutableListOf<TrendingSearch>()

            // The device's items-per-row count goes into each trending query's pagination.
            val limit = Framework.deviceConfiguration.getItemsPerRow()

            val restWebService: RestWebServiceImpl = (controller.webService as WebServiceImpl).restWebService
            val trendingResponse: Response = try {
                restWebService.httpClient.execute(
                    Request(
                        url = restWebService.urlProvider.baseUrl + "/trendingsearch",
                        formBody = mapOf("limit" to 3.toString()),
                        useAuthToken = true,
                        cacheResponseWithKey = "TRENDING-SEARCHES-3",
                        useKidsModeHeader = true,
                        responseParser = RestResponseMapper(restWebService, 27)
                    )
                )
            } catch (e: Throwable) {
                // The error response fails the cast below and throws, so a failed trending request
                // ends in the caller's catch with no trending searches shown.
                ErrorResponse()
            }

            @Suppress("UNCHECKED_CAST")
            val queries: List<String> = (trendingResponse as OkWithDataResponse<List<String>>).data

            for (query in queries) {
                try {
                    val searchCriteria = SearchCriteria(
                        q = query,
                        pagination = SearchPagination(limit, 1, 0)
                    )
                    val searchResponse: Response = (controller.webService as WebServiceImpl).search(searchCriteria)

                    val hits = (searchResponse as OkWithDataResponse<*>).data as SearchResult

                    // Throwing here reuses the catch below to skip queries that have no hits.
                    if (hits.hits.isEmpty()) {
                        throw Exception()
                    }

                    result.add(TrendingSearch(searchTerm = query, hits = hits.hits))
                } catch (e: Throwable) {
                    // do nothing
                }
            }

            return result
        }
    }

    /**
     * Set by `onActive`; every result, no-result and error update goes through it.
     */
    var callback: SearchResultsFragment? = null
    val framework = Framework.instance
    val businessAnalyticsWebService = framework.businessAnalyticsService

    /**
     * Page size for every search request, taken from the device's infinite-scroll limit.
     */
    val pageSize = Framework.deviceConfiguration.infiniteScrollLimit

    /**
     * Keeps this default when the label request fails in `initialize`.
     */
    var filterLabels: FilterLabels = FilterLabels()
    private var query: String = ""

    private var artistName: String = ""

    private var genreName: String = ""

    private var isbn: String = ""

    private var publisherName: String = ""

    private var seriesName: String = ""

    private var title: String = ""

    var toolbarTitle: String = ""

    var ppuEnabled: Boolean = false
    var estEnabled: Boolean = false
    var requestsEnabled: Boolean = false
    var kidsModeEnabled: Boolean = false
    var availabilityFilterVisible: Boolean = false
    /**
     * Only assigned in `initialize`. A `refine` call before that fails on first read inside
     * `fetchTitles` and surfaces as the generic error.
     */
    private lateinit var defaultAvailabilityType: AvailabilityType

    var searchAlgorithm: String = ""

    override fun onActive(callback: Any?) {
        // The argument must be a non-null SearchResultsFragment, otherwise the cast throws.
        this.callback = callback as SearchResultsFragment
    }

    override fun onInactive() {
        throw NullPointerException()
    }

    override fun initialize(bundle: Bundle?) {
        CoroutineScope(dispatcher).launch {
            try {
                val userPreferencesStore = framework.userPreferencesDataStore
                // These flags are copied once here; later preference changes are not seen until
                // `initialize` runs again.
                ppuEnabled = userPreferencesStore.internalGetBooleanValueForColumn("ppu_enabled")
                estEnabled = userPreferencesStore.internalGetBooleanValueForColumn("est_enabled")
                requestsEnabled = userPreferencesStore.internalGetBooleanValueForColumn("requests_enabled")
                kidsModeEnabled = userPreferencesStore.internalGetBooleanValueForColumn("kids_mode")

                // This visibility flag is derived once from the two preferences and is not
                // recomputed.
                availabilityFilterVisible = estEnabled || requestsEnabled
                defaultAvailabilityType = userPreferencesStore.getDefaultAvailabilityFilter()

                // A failed or unexpected label response leaves the current labels in place instead
                // of failing initialization.
                filterLabels = try {
                    ((webService as WebServiceImpl).getFilterLabels() as OkWithDataResponse<FilterLabels>).data
                } catch (e: Throwable) {
                    filterLabels
                }

                // The elvis fallback covers a null bundle, and the default argument covers a
                // missing key, so every search field ends up as a string.
                query = bundle?.getString("EXTRA_QUERY", "") ?: ""
                artistName = bundle?.getString("EXTRA_ARTIST_NAME", "") ?: ""
                genreName = bundle?.getString("EXTRA_GENRE_NAME", "") ?: ""
                isbn = bundle?.getString("EXTRA_ISBN", "") ?: ""
                publisherName = bundle?.getString("EXTRA_PUBLISHER_NAME", "") ?: ""
                seriesName = bundle?.getString("EXTRA_SERIES_NAME", "") ?: ""
                title = bundle?.getString("EXTRA_TITLE_NAME", "") ?: ""
                // The first non-blank field in this order becomes the title. For example, a blank
                // query with a title extra of "Dune" and an artist extra shows "Dune".
                toolbarTitle = when {
                    query.isNotBlank() -> query
                    title.isNotBlank() -> title
                    artistName.isNotBlank() -> artistName
                    publisherName.isNotBlank() -> publisherName
                    seriesName.isNotBlank() -> seriesName
                    genreName.isNotBlank() -> genreName
                    isbn.isNotBlank() -> isbn
                    else -> Framework.getString(R.string.search_results_label)
                }

                // The safe cast falls back to the stored default when the extra is missing or has
                // another type. The date and license extras below fall back to ALL and NONE the
                // same way.
                val availabilityType =
                    bundle?.getSerializable("EXTRA_AVAILABILITY_TYPE") as? AvailabilityType
                        ?: defaultAvailabilityType
                val kindId = extractKindIdFromBundle(bundle)
                // With no bundle or no extra, the language id is -1.
                val languageId = bundle?.getLong("EXTRA_LANGUAGE_ID", -1L) ?: -1L
                val displayDate = bundle?.getSerializable("EXTRA_DISPLAY_DATE") as? DateRange ?: DateRange.ALL
                val releaseDate = bundle?.getSerializable("EXTRA_RELEASE_DATE") as? DateRange ?: DateRange.ALL
                val downloadType = bundle?.getSerializable("EXTRA_LICENSE_TYPE") as? LicenseType ?: LicenseType.NONE

                // The first page always starts from default selected filters seeded from the
                // bundle extras, not from any filters chosen earlier.
                fetchTitles(
                    controller = this@SearchResultsControllerImpl,
                    page = 1,
                    selectedFilters = AESCryptoUtil.getDefaultSelectedFiltersForSearch(
                        filterLabels = filterLabels,
                        availability = availabilityType,
                        kind = kindId,
                        language = languageId,
                        displayDate = displayDate,
                        releaseDate = releaseDate,
                        licenseType = downloadType,
                        instantBorrow = ppuEnabled,
                        flexBorrow = estEnabled,
                        showAvailabilityFilters = requestsEnabled
                    )
                )
            } catch (e: Throwable) {
                // Every failure during setup, including preference, cast or search errors,
                // collapses into this one generic message.
                notifyGenericError()
            }
        }
    }

    /**
     * Fetches the requested page with the caller's filter map. Search terms and flags come from
     * the fields set by `initialize`.
     */
    override fun refine(page: Int, filters: Map<FilterType, Filter>) {
        CoroutineScope(dispatcher).launch {
            try {
                fetchTitles(this@SearchResultsControllerImpl, page, filters)
            } catch (e: Throwable) {
                notifyGenericError()
            }
        }
    }

    private fun notifyGenericError() {
        // Posted to the main dispatcher because the failure is caught on the background
        // dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onFailure(Framework.getString(R.string.generic_error))
        }
    }

    /**
     * Replaces the current search with the tapped trending term and reloads from page 1.
     */
    override fun searchResultsForTrendingSearch(trendingSearch: String) {
        CoroutineScope(dispatcher).launch {
            try {
                query = trendingSearch
                // The other search fields are cleared so that only the trending term goes into the
                // criteria built by `fetchTitles`.
                artistName = ""
                genreName = ""
                isbn = ""
                publisherName = ""
                seriesName = ""
                title = ""
                toolbarTitle = trendingSearch

                // Earlier bundle extras such as kind, language and dates are dropped here, leaving
                // the default availability and preference flags.
                val availabilityType = defaultAvailabilityType

                fetchTitles(
                    controller = this@SearchResultsControllerImpl,
                    page = 1,
                    selectedFilters = AESCryptoUtil.getDefaultSelectedFiltersForSearch(
                        filterLabels = filterLabels,
                        availability = availabilityType,
                        instantBorrow = ppuEnabled,
                        flexBorrow = estEnabled,
                        showAvailabilityFilters = requestsEnabled
                    )
                )
            } catch (e: Throwable) {
                // Any failure during the trending reload, including an unset default availability,
                // ends in the generic error.
                notifyGenericError()
            }
        }
    }
}
