/*
 * Loads a paged, filterable grid of comic titles and hands each page to a fragment on the main
 * thread. initialize reads preference flags and the bundle's publisher, imprint, series and comic
 * type into fields, looks up an imprint or series name for the view title when needed, builds
 * default filters and fetches page 1. refine reuses those fields to fetch another page or a
 * changed filter set. fetchTitles does the blocking search, merges the result's aggregations into
 * new filters, posts the results and reports a grid-view analytics event. Fields written by
 * initialize are shared state, so refine relies on initialize having finished first.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.Series
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.fragment.BrowseComicTitlesFragment
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.GraphQLResponseMapper
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin
import kotlin.collections.listOf
import com.soldavo.android.ui.fragment.BundleUtil

/**
 * Controller that loads comic titles for browsing by kind, publisher, imprint or series.
 */
class BrowseComicTitlesControllerImpl(private val webService: WebService) : BrowseComicTitlesController {

    /**
     * Set by onActive; results and failures are posted through a safe call, so nothing is
     * delivered while it is null.
     */
    var callback: BrowseComicTitlesFragment? = null

    /**
     * Background dispatcher for initialize and refine, because fetchTitles and the name lookups
     * make blocking network calls.
     */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val framework: Framework = Framework.instance
    val businessAnalyticsWebService: BusinessAnalyticsServiceImpl = framework.businessAnalyticsService
    /**
     * Used both as the requested page size and as the threshold for deciding whether more pages
     * exist.
     */
    private val pageSize: Int = Framework.deviceConfiguration.infiniteScrollLimit

    /**
     * The flags below are filled from user preferences in initialize and are read by every later
     * fetchTitles call.
     */
    private var ppuEnabled: Boolean = false
    private var estEnabled: Boolean = false
    private var requestsEnabled: Boolean = false
    private var kidsModeEnabled: Boolean = false
    var availabilityFilterVisible: Boolean = false
    private var showReleaseDate: Boolean = false
    /**
     * Assigned in initialize before the first fetch; a refine that runs before that throws when
     * fetchTitles reads it, and the failure is reported through onFailure.
     */
    private lateinit var defaultAvailabilityType: AvailabilityType
    private var viewTitle: String = ""

    /**
     * -1 marks an id absent from the bundle; later checks use > 0, so 0 is also treated as absent.
     */
    private var publisherId: Long = -1
    private var seriesId: Long = -1
    private var imprintId: Long = -1
    private var comicType: ComicType = ComicType.ALL

    /**
     * Kept as this default when the label request in initialize fails.
     */
    private var filterLabels: FilterLabels = FilterLabels()

    /**
     * Unchecked cast: a callback of any other type throws ClassCastException here.
     */
    override fun onActive(callback: Any) {
        this.callback = callback as BrowseComicTitlesFragment
    }

    override fun onInactive() {
        throw NullPointerException()
    }

    /**
     * Blocking and throwing; both callers run it inside a coroutine on dispatcher and turn any
     * exception into onFailure.
     */
    private fun fetchTitles(pageRequested: Int, selectedFilterTypeToFilterValue: MutableMap<FilterType, Filter>) {
        // imprintId is applied with copy after the criteria are built, replacing whatever value
        // the builder produced.
        val searchCriteria = AESCryptoUtil.toSearchCriteria(
                kidsModeEnabled,
                selectedFilterTypeToFilterValue,
                seriesId,
                publisherId = publisherId,
                comicType = comicType,
                selectedPage = pageRequested,
                pageSize = pageSize).copy(imprintId = imprintId)

        // A non-OK response fails this cast, and the exception propagates to the caller's catch.
        val searchResult = ((webService as WebServiceImpl).search(searchCriteria) as OkWithDataResponse<SearchResult>).data

        AESCryptoUtil.generateNewFilters(
                selectedFilterTypeToFilterValue,
                searchResult.aggregations,
                filterLabels,
                defaultAvailabilityType,
                ppuEnabled,
                estEnabled,
                requestsEnabled,
                kidsModeEnabled
        ).let {
            // The kind filter is carried over from the incoming selection; if it is missing, !!
            // throws and no results are posted for this page.
            it[FilterType.KIND] = selectedFilterTypeToFilterValue[FilterType.KIND]!!
            // SORT is kept only for release-date browsing; a missing SORT entry throws inside the
            // try and is swallowed, so results are still posted without it.
            try {
                if (showReleaseDate) {
                    it[FilterType.SORT] = selectedFilterTypeToFilterValue[FilterType.SORT]!!
                }
            } catch (e: Throwable) {
                // ignore
            }
            // The fragment is UI, so delivery switches to the main thread while this coroutine
            // continues with analytics.
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onResults(
                        viewTitle = viewTitle,
                        isFreeForWeek = estEnabled,
                        hasMore = searchResult.hits.size >= pageSize,
                        titles = searchResult.hits as List<TitleListItem>,
                        filters = it,
                        page = pageRequested
                )
            }
        }
        val titleResults = searchResult.hits
        // Analytics are sent only for a non-empty page.
        if (titleResults.isNotEmpty()) {
            val businessAnalyticsViewName: BusinessAnalyticsViewName
            val businessAnalyticsId: Long
            // Branch order decides the view: a release-date sort wins over comic type, then
            // imprint, then series. With imprintId 7, seriesId 3, ComicType.ALL and no release
            // sort, the event is BROWSE_IMPRINT with id "7"; a publisher-only browse falls to
            // UNKNOWN with id -1.
            when {
                searchCriteria.sort == Sort.RELEASE_DATE -> {
                    businessAnalyticsViewName = BusinessAnalyticsViewName.BROWSE_KIND_RECENT
                    businessAnalyticsId = searchCriteria.kindId
                }
                searchCriteria.comicType != ComicType.ALL -> {
                    businessAnalyticsViewName = BusinessAnalyticsViewName.BROWSE_KIND_COLLECTIONS
                    businessAnalyticsId = searchCriteria.kindId
                }
                searchCriteria.imprintId > 0L -> {
                    businessAnalyticsViewName = BusinessAnalyticsViewName.BROWSE_IMPRINT
                    businessAnalyticsId = searchCriteria.imprintId
                }
                searchCriteria.seriesId > 0L -> {
                    businessAnalyticsViewName = BusinessAnalyticsViewName.BROWSE_SERIES
                    businessAnalyticsId = searchCriteria.seriesId
                }
                else -> {
                    businessAnalyticsViewName = BusinessAnalyticsViewName.UNKNOWN
                    businessAnalyticsId = -1L
                }
            }
            businessAnalyticsWebService.onGridViewLoaded(
                    businessAnalyticsViewName,
                    businessAnalyticsId.toString(),
                    titleResults,
                    searchCriteria,
                    searchResult.algorithm
            )
        }
    }

    /**
     * Runs entirely in one background coroutine, so the fields are set, the title is resolved and
     * page 1 is fetched in that order.
     */
    override fun initialize(arguments: Bundle?) {
        CoroutineScope(dispatcher).launch {
            try {
                val userPreferencesDataStore = framework.userPreferencesDataStore
                ppuEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("ppu_enabled")
                estEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled")
                requestsEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("requests_enabled")
                kidsModeEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")
                // The availability filter is shown when either est or requests is enabled.
                availabilityFilterVisible = estEnabled || requestsEnabled
                defaultAvailabilityType = AvailabilityType.ALL_TITLES

                // A failed label request is ignored, and the existing labels stay in use.
                try {
                    filterLabels = (webService.getFilterLabels() as OkWithDataResponse<FilterLabels>).data
                } catch (e: Throwable) {
                    // ignore
                }

                publisherId = BundleUtil.extractPublisherId(arguments)
                // A missing extra or a null bundle both give -1.
                imprintId = arguments?.getLong("EXTRA_IMPRINT_ID", -1) ?: -1
                seriesId = arguments?.getLong("EXTRA_SERIES_ID", -1) ?: -1

                // A value that is not a ComicType becomes null through as? and falls back to ALL;
                // any exception also gives ALL.
                comicType = try {
                    arguments?.getSerializable("EXTRA_COMIC_TYPE") as? ComicType
                            ?: ComicType.ALL
                } catch (e: Throwable) {
                    ComicType.ALL
                }

                val kindId = BundleUtil.extractKindIdFromBundle(arguments)
                val sort = BundleUtil.extractSort(arguments)
                // !! throws when the labels have no entry for this kind, which ends initialize in
                // the outer catch with onFailure.
                val selectedFilters = AESCryptoUtil.getDefaultSelectedFiltersForComicBrowse(
                        kind = kindId,
                        kindLabel = filterLabels.kinds[kindId.toString()]!!,
                        sort = sort,
                        enabledSEC = ppuEnabled,
                        enabledIA = estEnabled,
                        showAvailabilityFilters = requestsEnabled
                )
                // fetchTitles reads this to decide whether the SORT filter survives into the
                // posted filters.
                showReleaseDate = sort == Sort.RELEASE_DATE

                // Title precedence matches the analytics order: release date, then comic type,
                // then imprint, then series. When both an imprint and a series are given, only the
                // imprint name is fetched.
                viewTitle = when {
                    sort == Sort.RELEASE_DATE -> Framework.getString(R.string.recent_label)
                    comicType != ComicType.ALL -> when (comicType) {
                        ComicType.CE -> Framework.getString(R.string.collected_editions_label)
                        ComicType.ISSUE -> Framework.getString(R.string.issues_label)
                        else -> Framework.getString(R.string.special_editions_label)
                    }
                    imprintId > 0L -> {
                        try {
                            val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                            // A failed request becomes ErrorResponse; the cast below then throws,
                            // and the outer catch turns the title into "".
                            val response: Response = try {
                                val executor = graphQLWebService.httpClient
                                val parameter = Query.ObjectQueryParameter()
                                parameter.keyValues["id"] = imprintId
                                QueryBuilder.addAudience(parameter, Audience.ALL)
                                val queryArguments = Query.ObjectQueryParameter()
                                queryArguments.keyValues["criteria"] = parameter
                                val query = Koin.wrapQuery(
                                        listOf(Query.QueryBlock("imprint", queryArguments, "id name"))
                                                .joinToString(" "))
                                // Imprint responses are cached under "IMPRINT-" plus the id; the
                                // series request below sets no cache key.
                                executor.execute(Request(
                                        Method.POST,
                                        graphQLWebService.url,
                                        graphQLWebService.defaultHeaders,
                                        jsonBody = query,
                                        useAuthToken = true,
                                        cacheResponseWithKey = "IMPRINT-$imprintId",
                                        responseParser = GraphQLResponseMapper(graphQLWebService, 18)))
                            } catch (e: Throwable) {
                                ErrorResponse()
                            }
                            (response as OkWithDataResponse<Imprint>).data.name ?: ""
                        } catch (e: Throwable) {
                            ""
                        }
                    }
                    // A series name is looked up only when no release sort, no specific comic type
                    // and no imprint apply.
                    seriesId > 0L -> {
                        try {
                            val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                            val response: Response = try {
                                val executor = graphQLWebService.httpClient
                                val queryArguments = Query.ObjectQueryParameter()
                                queryArguments.keyValues["id"] = seriesId
                                val query = Koin.wrapQuery(
                                        listOf(Query.QueryBlock("series", queryArguments,
                                                "id name isFavorited kind { id name singular plural }"))
                                                .joinToString(" "))
                                // Same failure handling as the imprint lookup: any error ends with
                                // an empty title.
                                executor.execute(Request(
                                        Method.POST,
                                        graphQLWebService.url,
                                        graphQLWebService.defaultHeaders,
                                        jsonBody = query,
                                        useAuthToken = true,
                                        responseParser = graphQLWebService::parseSeries))
                            } catch (e: Throwable) {
                                ErrorResponse()
                            }
                            (response as OkWithDataResponse<Series>).data.name
                        } catch (e: Throwable) {
                            ""
                        }
                    }
                    else -> ""
                }

                // Page 1 is fetched only after every field above is set, because fetchTitles reads
                // them.
                fetchTitles(1, selectedFilters)

            } catch (throwable: Throwable) {
                // Any failure during setup, including a failed first fetch, is reported on the
                // main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    /**
     * Keeps the ids, flags and labels from initialize and changes only the page and the filter
     * selection.
     */
    override fun refine(page: Int, selectedFilterTypeToFilterValue: MutableMap<FilterType, Filter>) {
        CoroutineScope(dispatcher).launch {
            try {
                fetchTitles(pageRequested = page, selectedFilterTypeToFilterValue = selectedFilterTypeToFilterValue)
            } catch (throwable: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }
}
