/*
 * Drives a screen that browses one series. It loads the series' titles page by page, rebuilds the
 * filter set from each search's aggregations, and sends the results to a Callback on the main
 * thread. Ebook and audiobook series use a dedicated GraphQL query that merges in the patron's
 * reading progress, while other kinds use the web service's search; loadComicSeriesData instead
 * runs four title queries in parallel and reports them together. Most action methods launch a
 * coroutine on the IO dispatcher and pass the work to a helper routine. Results and errors come
 * back only through the callback that onActive registers. The lateinit fields (kindName, series,
 * defaultAvailabilityType) must be assigned before fetchTitles runs.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.WebContent
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.webservices.JSONResponseParser
import kotlin.jvm.internal.Ref
import com.soldavo.android.controller.declineTermsOfUse as runDeclineTermsOfUse
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Series
import com.soldavo.android.bean.Title
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.util.updatePlaybackStartedForContent
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.SeriesSearchResult
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.feature.termsofuse.ReviewTermsForPlaybackUseCase
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.launchdarkly.LaunchDarklyAnalytics
import com.soldavo.android.service.Framework
import com.soldavo.android.service.MarketingAnalyticsService
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ServerResponse
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import org.json.JSONObject
import kotlin.collections.listOf
import com.soldavo.android.analytics.onBookSeriesGridViewLoaded

/**
 * The webService must be a WebServiceImpl for every network path here, because each of them casts
 * to it to reach the GraphQL or REST service.
 */
class BrowseSeriesControllerImpl(val webService: WebService) : BrowseSeriesController {

    /**
     * Every action method launches its coroutine on this IO dispatcher, so network calls stay off
     * the main thread; results are switched back to Dispatchers.Main before they reach the
     * callback.
     */
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Set by onActive. Every delivery uses a safe call, so results that arrive while no callback
     * is set are dropped without error.
     */
    var callback: BrowseSeriesController.Callback? = null

    val businessAnalyticsService: BusinessAnalyticsServiceImpl
    val marketingAnalyticsService: MarketingAnalyticsService
    val launchDarklyAnalytics: LaunchDarklyAnalytics
    val termsOfUseRepository: TermsOfUseRepository
    val reviewTermsForPlaybackUseCase: ReviewTermsForPlaybackUseCase
    val framework: Framework

    private val pageSize: Int

    /**
     * All services are read from Framework.instance once, when the object is built. Later changes
     * to the Framework's services are not picked up by this controller.
     */
    init {
        val framework = Framework.instance
        businessAnalyticsService = framework.businessAnalyticsService
        marketingAnalyticsService = framework.marketingAnalyticsService
        launchDarklyAnalytics = framework.launchDarklyAnalytics
        termsOfUseRepository = framework.termsRepository
        // The use case is built here from the terms repository and the analytics service taken
        // above, so it shares the same instances as this controller.
        reviewTermsForPlaybackUseCase =
            ReviewTermsForPlaybackUseCase(termsOfUseRepository, businessAnalyticsService)
        this.framework = framework
        // Read once, so every page requested by fetchTitles uses the same page size even if the
        // device configuration changes later.
        pageSize = Framework.deviceConfiguration.infiniteScrollLimit
    }

    /**
     * Decides which branch fetchTitles takes and whether isPlaybackStarted can return true.
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var kindName: KindName

    /**
     * These flags are passed as they are to AESCryptoUtil.generateNewFilters and to the callbacks.
     * Their values when fetchTitles runs decide which filters the next page offers.
     */
    var ppuEnabled = false
    var estEnabled = false
    var requestsEnabled = false
    var kidsModeEnabled = false
    var availabilityFilterVisible = false
    lateinit var defaultAvailabilityType: AvailabilityType
    /**
     * Caches title id to percent complete for the patron's borrowed titles. fetchTitles fills it
     * only while it is empty, so an empty server result is requested again on the next page.
     */
    var currentPercentCompleteValues: Map<Long, Int> = emptyMap()

    /**
     * Supplies the id used in the search criteria and the name, kind and favorite state sent to
     * the callbacks. It must be assigned before fetchTitles.
     */
    lateinit var series: Series
    var filterLabels: FilterLabels = FilterLabels()

    /**
     * Runs synchronously on the calling thread. Any failure is swallowed and yields an empty
     * string: a failed cast of webService, a failed request, a missing JSON object, or a non-OK
     * response.
     */
    fun fetchLibraryCardUrl(): String {
        val data: String = try {
            // A ClassCastException here is caught by the outer handler, so the method still
            // returns an empty string.
            val graphQLWebService: GraphQLWebServiceImpl = (webService as WebServiceImpl).graphQLWebService
            val response: Response = try {
                val query = Koin.wrapQuery(
                    listOf(
                        Query.QueryBlock("patron", null, "library{ settings{ libraryCardUrl }}")
                    ).joinToString(" ") { block -> block.toString() }
                )
                // Sends an authenticated POST to the GraphQL endpoint. The parser walks data,
                // patron, library and settings with getJSONObject, which throws if any level is
                // missing, and optString gives an empty string when libraryCardUrl is absent.
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = query,
                        useAuthToken = true,
                        responseParser = { serverResponse: ServerResponse -> val json = serverResponse.responseBody
                            JSONObject(json).getJSONObject("data")
                                .getJSONObject("patron")
                                .getJSONObject("library")
                                .getJSONObject("settings")
                                .optString("libraryCardUrl")
                        }
                    )
                )
            } catch (e: Throwable) {
                // This ErrorResponse is not an OkWithDataResponse, so the cast that follows
                // throws. The outer catch then turns that into the empty result.
                ErrorResponse()
            }
            (response as OkWithDataResponse<String>).data
        } catch (e2: Throwable) {
            ""
        }
        return data
    }

    /**
     * Runs synchronously and does blocking network calls, which is why refine calls it through a
     * coroutine on the IO dispatcher. Only the callback delivery is posted to Main.
     */
    fun fetchTitles(nextPage: Int, filters: Map<FilterType, Filter>) {

        // Both the page size and the requested page are passed into the criteria, so each call
        // fetches only the page given by nextPage.
        val criteria = AESCryptoUtil.toSearchCriteria(
            kidsModeEnabled,
            filters,
            series.id,
            pageSize = pageSize,
            selectedPage = nextPage
        )
        // Identity comparison works here because KindName values are enum-like singletons. Ebooks
        // and audiobooks take the GraphQL path with reading progress; every other kind goes
        // through the generic search.
        if (kindName === KindName.EBOOK || kindName === KindName.AUDIOBOOK) {
            // Reading progress of the patron's borrowed titles is fetched once and reused
            if (currentPercentCompleteValues.isEmpty()) {
                // The borrowed-title query is limited to children's titles in kids mode, so the
                // progress map covers the same audience as the search.
                val audience = if (kidsModeEnabled) Audience.CHILDREN else Audience.ALL
                val graphQLWebService: GraphQLWebServiceImpl = (webService as WebServiceImpl).graphQLWebService
                val response: Response = try {
                    val parameters = Query.ObjectQueryParameter()
                    val criteriaParameter = Query.ObjectQueryParameter()
                    QueryBuilder.addAudience(criteriaParameter, audience)
                    parameters.keyValues["criteria"] = criteriaParameter
                    val query = Koin.wrapQuery(
                        listOf(
                            Query.QueryBlock("currentlyBorrowed", parameters, "id percentComplete")
                        ).joinToString(" ") { block -> block.toString() }
                    )
                    // The parser fills a map from each borrowed title's id to its percentComplete.
                    // For example, [{id:5, percentComplete:40}, {id:9}] becomes {5=40, 9=0},
                    // because optInt gives 0 when the key is missing.
                    graphQLWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQLWebService.url,
                            headers = graphQLWebService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            responseParser = { serverResponse: ServerResponse -> val json = serverResponse.responseBody
                                val percentCompleteValues = mutableMapOf<Long, Int>()
                                val borrowedTitles =
                                    JSONObject(json).getJSONObject("data").getJSONArray("currentlyBorrowed")
                                for (index in 0 until borrowedTitles.length()) {
                                    val borrowedTitle = borrowedTitles.getJSONObject(index)
                                    percentCompleteValues[borrowedTitle.getLong("id")] =
                                        borrowedTitle.optInt("percentComplete")
                                }
                                percentCompleteValues
                            }
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // On success, this replaces the cache used by this page and by later pages.
                currentPercentCompleteValues = (response as OkWithDataResponse<Map<Long, Int>>).data
            }

            // Captured into a local before the request so the parser lambda uses a fixed map,
            // whatever happens to the field afterwards.
            val percentCompleteValues = currentPercentCompleteValues
            val graphQLWebService: GraphQLWebServiceImpl = (webService as WebServiceImpl).graphQLWebService
            val response: Response = try {
                val query = Koin.wrapQuery(
                    QueryBuilder.queryForSearch(
                        criteria,
                        " found aggregations { name buckets { key value } } hits { id title subtitle artKey demo seriesNumber status licenseType lendingMessage overlay { backColor foreColor name } zombieHoldCount holdsPerCopy authors { name } readers { name } patronRating { stars } titleRating { totalCount weightedAverage } hold { id status zombie } kind { name } lastBorrowed}"
                    )
                )
                // The parser builds a SeriesSearchResult from found, the parsed aggregations and
                // the hits. Each hit becomes a SeriesTitleListItem, which getSeriesTitleListItem
                // builds from the hit and the progress map.
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = query,
                        useAuthToken = true,
                        responseParser = { serverResponse: ServerResponse ->
                            // Each hit carries its reading progress from percentCompleteValues.
                            val search = JSONObject(serverResponse.responseBody).getJSONObject("data").getJSONObject("search")
                            val hits = search.getJSONArray("hits")
                            SeriesSearchResult(
                                search.getInt("found"),
                                JSONResponseParser.aggregationsFromJson(search.getJSONArray("aggregations")),
                                ArrayList((0 until hits.length()).map { JSONResponseParser.getSeriesTitleListItem(hits.getJSONObject(it), percentCompleteValues) })
                            )
                        }
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }

            val result = (response as OkWithDataResponse<SeriesSearchResult>).data
            // Builds the filter set for the next page from the filters sent in, the aggregations
            // returned by the server, the labels, the default availability and the feature flags.
            val newFilters: MutableMap<FilterType, Filter> = AESCryptoUtil.generateNewFilters(
                filters,
                result.aggregations,
                filterLabels,
                defaultAvailabilityType,
                ppuEnabled,
                estEnabled,
                requestsEnabled,
                kidsModeEnabled
            )
            // Copies the caller's KIND filter over whatever the generated set holds. When the
            // caller sent no KIND filter, the `!!` throws, the catch ignores it, and the generated
            // entry is kept.
            try {
                newFilters[FilterType.KIND] = filters[FilterType.KIND]!!
            } catch (ignore: Throwable) {
            }
            // The callback is always called on Main, even though this method runs on IO.
            CoroutineScope(Dispatchers.Main).launch {
                // A blank auth token selects the unauthenticated callback, as for comic series.
                val titles = result.hits as List<SeriesTitleListItem>
                if (framework.user.authToken.isNotBlank()) {
                    callback?.onBookSeriesResults(series.name, series.kind, series.isFavorited, estEnabled, titles, newFilters, nextPage)
                } else {
                    callback?.onUnauthenticatedBookSeriesResults(series.name, series.kind, series.isFavorited, estEnabled, titles, newFilters, nextPage)
                }
            }

            // Analytics event - SERIES
            if (result.hits.isNotEmpty()) {
                // The local keeps the analytics call on the kind that was read when the event is
                // reported.
                val kindName = kindName
                businessAnalyticsService.onBookSeriesGridViewLoaded(
                    criteria,
                    result,
                    kindName
                )
            }
        } else {
            // The generic path uses the web service's search directly. Its result carries an
            // algorithm value that is passed on to analytics.
            val response: Response = (webService as WebServiceImpl).search(criteria)
            val result: SearchResult = (response as OkWithDataResponse<SearchResult>).data

            val newFilters: MutableMap<FilterType, Filter> = AESCryptoUtil.generateNewFilters(
                filters,
                result.aggregations,
                filterLabels,
                defaultAvailabilityType,
                ppuEnabled,
                estEnabled,
                requestsEnabled,
                kidsModeEnabled
            )
            try {
                newFilters[FilterType.KIND] = filters[FilterType.KIND]!!
            } catch (ignore: Throwable) {
            }
            // Unlike the ebook branch, this one sends the controller's kindName to the callback
            // rather than series.kind.
            CoroutineScope(Dispatchers.Main).launch {
                val titles = result.hits as List<TitleListItem>
                if (framework.user.authToken.isNotBlank()) {
                    callback?.onGenericSeriesResults(series.name, kindName, series.isFavorited, estEnabled, titles, newFilters, nextPage)
                } else {
                    callback?.onUnauthenticatedGenericSeriesResults(series.name, kindName, series.isFavorited, estEnabled, titles, newFilters, nextPage)
                }
            }

            // Analytics event - SERIES
            if (result.hits.isNotEmpty()) {
                val series = series
                businessAnalyticsService.onGridViewLoaded(
                    BusinessAnalyticsViewName.BROWSE_SERIES,
                    series.id.toString(),
                    result.hits,
                    criteria,
                    result.algorithm
                )
            }
        }
    }

    /**
     * Four title queries (recent, collected editions, issues, special editions) run at the same
     * time on IO. A failed or empty query leaves its list empty instead of failing the rest.
     */
    suspend fun loadComicSeriesData() {
        // All four deferreds are collected here so that they can be awaited together below.
        val deferred = mutableListOf<Deferred<Unit>>()
        val audience = if (kidsModeEnabled) Audience.CHILDREN else Audience.ALL

        // Each list is held in a mutable holder that is shared with its loader, which writes the
        // loaded list into it. The holders start empty, so a loader that fails leaves an empty
        // list instead of an unset value.
        val recent = Ref.ObjectRef<List<TitleListItem>>()
        val collectedEditions = Ref.ObjectRef<List<TitleListItem>>()
        val issues = Ref.ObjectRef<List<TitleListItem>>()
        val specialEditions = Ref.ObjectRef<List<TitleListItem>>()

        recent.element = emptyList()
        collectedEditions.element = emptyList()
        issues.element = emptyList()
        specialEditions.element = emptyList()

        // Each query runs in its own CoroutineScope on IO. A failure therefore ends only its own
        // deferred and does not cancel the other queries or the caller.
        deferred += CoroutineScope(Dispatchers.IO).async {
            BrowseSeriesControllerImplLoadRecentTitles(recent, this@BrowseSeriesControllerImpl, audience)()
        }
        deferred += CoroutineScope(Dispatchers.IO).async {
            BrowseSeriesControllerImplLoadCollectedEditions(collectedEditions, this@BrowseSeriesControllerImpl, audience)()
        }
        deferred += CoroutineScope(Dispatchers.IO).async {
            BrowseSeriesControllerImplLoadIssues(issues, this@BrowseSeriesControllerImpl, audience)()
        }
        deferred += CoroutineScope(Dispatchers.IO).async {
            loadSpecialEditions(specialEditions, audience)
        }
        // Awaiting each one in turn means notifyComicSeries runs only after all four have
        // finished. The exception from any failed query is ignored.
        deferred.forEach { result ->
            try {
                result.await()
            } catch (ignore: Throwable) {
            }
        }

        // Delivered on Main in one call, with all four lists even when some are empty.
        CoroutineScope(Dispatchers.Main).launch {
            notifyComicSeries(recent, collectedEditions, issues, specialEditions)
        }
    }

    /**
     * Returns false for television and music. It also returns false when the title has no contents
     * or when any step throws. Otherwise it reads isPlaybackStarted from the first content after
     * passing it to updatePlaybackStartedForContent.
     */
    suspend fun isPlaybackStarted(title: Title): Boolean {
        val content: Content = try {
            // Throwing here sends control to the catch, which makes the method return false for
            // these kinds.
            if (kindName === KindName.TELEVISION || kindName === KindName.MUSIC) throw Exception()
            val content = title.contents[0]
            updatePlaybackStartedForContent(content)
            content
        } catch (e: Throwable) {
            return false
        }
        return try {
            content.isPlaybackStarted
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Turns the response into the bean ErrorResponse. The server's message and action are kept
     * only for an ErrorResponse whose message is not blank; null, other response types and blank
     * messages all fall back to the generic error string with ErrorResponseAction.NONE.
     */
    fun handleFailureWithAction(
        response: Response?,
        action: (com.soldavo.android.bean.ErrorResponse) -> Unit
    ) {
        val errorResponse = try {
            if (response == null || response !is ErrorResponse || response.errorMessage.isBlank()) {
                throw Exception()
            }
            com.soldavo.android.bean.ErrorResponse(response.errorMessage, response.errorResponseAction)
        } catch (e: Throwable) {
            com.soldavo.android.bean.ErrorResponse(
                Framework.getString(R.string.generic_error),
                ErrorResponseAction.NONE
            )
        }
        // The action is always run on Main, so callers may update the UI in it.
        CoroutineScope(Dispatchers.Main)
            .launch {
                action(errorResponse)
            }
    }

    /**
     * Registers the only receiver of results. A later call replaces the earlier callback.
     */
    override fun onActive(callback: BrowseSeriesController.Callback) {
        this.callback = callback
    }

    override fun onInactive() {
        throw NullPointerException()
    }


    /**
     * Initialization runs on IO and reads its arguments from the bundle, which may be null.
     */
    fun initialize(bundle: Bundle?) {
        CoroutineScope(dispatcher).launch {
            BrowseSeriesControllerImplInitialize(bundle, this@BrowseSeriesControllerImpl)()
        }
    }

    /**
     * Passes the page first and the filters second to refineTitles, the reverse of this method's
     * parameter order.
     */
    fun refine(filters: Map<FilterType, Filter>, page: Int) {
        CoroutineScope(dispatcher).launch {
            refineTitles(page, filters)
        }
    }

    fun borrowTitle(item: SeriesTitleListItem) {
        CoroutineScope(dispatcher).launch {
            BorrowTitleCoroutine(this@BrowseSeriesControllerImpl, item).run()
        }
    }

    fun holdTitle(item: SeriesTitleListItem) {
        CoroutineScope(dispatcher).launch {
            runHoldTitle(item)
        }
    }

    fun requestTitle(item: SeriesTitleListItem) {
        CoroutineScope(dispatcher).launch {
            RequestTitleTask(this@BrowseSeriesControllerImpl, item).run()
        }
    }

    fun updateFavorite(favorited: Boolean) {
        CoroutineScope(dispatcher).launch {
            UpdateFavoriteTask(this@BrowseSeriesControllerImpl, favorited).run()
        }
    }

    /**
     * The auto-play flag, the terms document, the content id and the playback position all go to
     * ReviewTermsOfUseTask, which runs on IO.
     */
    fun reviewTermsOfUse(autoPlayEnabled: Boolean, termsDoc: WebContent, contentId: Long, playbackPosition: Int) {
        CoroutineScope(dispatcher).launch {
            ReviewTermsOfUseTask(this@BrowseSeriesControllerImpl, autoPlayEnabled, termsDoc, contentId, playbackPosition).run()
        }
    }

    fun acceptTermsAndPlayContent(termsDoc: WebContent, playbackManager: PlaybackManager, contentId: Long, playbackPosition: Int) {
        CoroutineScope(dispatcher).launch {
            AcceptTermsAndPlayContentCoroutine(this@BrowseSeriesControllerImpl, termsDoc, playbackManager, contentId, playbackPosition).run()
        }
    }

    /**
     * Calls the top-level declineTermsOfUse, imported under an alias so that it does not clash
     * with this method's name.
     */
    fun declineTermsOfUse(termsDoc: WebContent) {
        CoroutineScope(dispatcher).launch {
            runDeclineTermsOfUse(termsDoc)
        }
    }

    /**
     * Adds one title of the series to the patron's favorites. Only OK_NO_RESPONSE counts as
     * success; any other outcome shows the generic error.
     */
    fun favoriteTitle(item: SeriesTitleListItem) {
        CoroutineScope(dispatcher).launch {
            val response: Response = try {
                val restWebService = (webService as WebServiceImpl).restWebService
                restWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = restWebService.urlProvider.favoriteTitleUrl(item.titleId),
                        useAuthToken = true
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            // Uses a safe cast, so an ErrorResponse or any other non-generic response counts as
            // failure and sends the generic error to the callback on Main. A successful favorite
            // produces no callback.
            if ((response as? GenericResponse)?.status !== ResponseStatus.OK_NO_RESPONSE) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error), false)
                }
            }
        }
    }
}
