/*
 * Drives two paged title grids, an AI/ML list and a trending list, for whichever fragment is
 * attached. onActive stores the fragment as callback; initialize reads the kind from the bundle
 * and the kids-mode and EST flags from user preferences, then loads page 1; refine loads later
 * pages. Each load runs on the IO dispatcher, passes results to the fragment on the main thread,
 * and then logs a grid-view event to business analytics when the page holds titles. Any exception
 * thrown during a load becomes onGenericFailure on the fragment.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.analytics.eventmodels.PaginationInput
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.BrowseMoreAIMLTitlesFragment
import com.soldavo.android.ui.fragment.BrowseMoreTrendingTitlesFragment
import com.soldavo.android.util.getDeviceId

import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.graphql.AIMLTitlesData
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.TrendingTitlesData
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlin.Pair
import kotlin.collections.hashMapOf
import com.soldavo.android.ui.fragment.BundleUtil.extractKindFromBundle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.di.koin.Koin

// screen 0 serves the AI/ML titles screen, any other value the trending titles screen.
class BrowseMoreAIMLTitlesControllerImpl(
    webService: WebService,
    val screen: Int
) :
        BrowseMoreAIMLTitlesController, BrowseMoreTrendingTitlesController {

    /**
     * All network and preference work is launched on this dispatcher, while fragment calls are
     * always posted to Dispatchers.Main.
     */
    val dispatcher: CoroutineDispatcher
    /**
     * Stays null until onActive runs; every call on it uses ?., so results that arrive before then
     * are dropped silently.
     */
    var callback: BaseFragment? = null
    val webService: WebService
    val framework: Framework
    val businessAnalyticsWebService: BusinessAnalyticsServiceImpl
    /**
     * Set by initialize from the bundle; a null kind sends trending analytics to BROWSE_TRENDING
     * with id -1, and AI/ML analytics use -1 as kindId.
     */
    var kind: Kind? = null
    /**
     * Sets the audience and is also passed through to the fragment with every page of results.
     */
    var kidsMode = false
    var estEnabled = false
    /**
     * Assigned only in initialize, so refine must come after it; otherwise reading it throws, and
     * the catch in refine reports onGenericFailure.
     */
    lateinit var audience: Audience
    /**
     * Fixed page length used in both queries, the cache key and the pagination analytics.
     */
    val pageSize = 25

    /**
     * Both branches build the same dependencies, so screen affects only which screen is served
     * and not the wiring.
     */
    init {
        when (screen) {
            1 -> {
                dispatcher = Dispatchers.IO
                this.webService = webService
                framework = Framework.instance
                businessAnalyticsWebService = framework.businessAnalyticsService
            }
            else -> {
                dispatcher = Dispatchers.IO
                this.webService = webService
                framework = Framework.instance
                businessAnalyticsWebService = framework.businessAnalyticsService
            }
        }
    }

    /**
     * The fragment must match screen: the AI/ML fragment for 0, the trending fragment otherwise.
     * A mismatch throws ClassCastException.
     */
    override fun onActive(fragment: Any) {
        callback = when (screen) {
            0 -> fragment as BrowseMoreAIMLTitlesFragment
            else -> fragment as BrowseMoreTrendingTitlesFragment
        }
    }

    override fun onInactive() {
        when (screen) {
            0 -> throw NullPointerException()
            else -> throw NullPointerException()
        }
    }

    /**
     * Loads the settings that later refine calls reuse, then fetches page 1 in the same coroutine
     * so the page sees the settings it needs.
     */
    override fun initialize(bundle: Bundle) {
        when (screen) {
            0 -> CoroutineScope(dispatcher).launch {
                try {
                    kind = extractKindFromBundle(bundle)
                    val userPreferencesDataStore = framework.userPreferencesDataStore
                    kidsMode = userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")
                    // Kids mode limits every query to children's titles; otherwise all audiences
                    // are used.
                    audience = if (kidsMode) Audience.CHILDREN else Audience.ALL
                    estEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled")
                    fetchTitles(1)
                } catch (x: Throwable) {
                    // Fragment callbacks touch the UI, so even a failure report is moved onto the
                    // main thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        (callback as BrowseMoreAIMLTitlesFragment?)?.onGenericFailure()
                    }
                }
            }
            else -> CoroutineScope(dispatcher).launch {
                try {
                    kind = extractKindFromBundle(bundle)
                    val userPreferencesDataStore = framework.userPreferencesDataStore
                    kidsMode = userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")
                    audience = if (kidsMode) Audience.CHILDREN else Audience.ALL
                    estEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled")
                    fetchTrendingTitles(1)
                } catch (x: Throwable) {
                    CoroutineScope(Dispatchers.Main).launch {
                        (callback as BrowseMoreTrendingTitlesFragment?)?.onGenericFailure()
                    }
                }
            }
        }
    }

    /**
     * Page numbers start at 1, matching what initialize requests, and they are forwarded unchanged
     * to the query, cache key and analytics.
     */
    override fun refine(page: Int) {
        when (screen) {
            0 -> CoroutineScope(dispatcher).launch {
                try {
                    fetchTitles(page)
                } catch (x: Throwable) {
                    CoroutineScope(Dispatchers.Main).launch {
                        (callback as BrowseMoreAIMLTitlesFragment?)?.onGenericFailure()
                    }
                }
            }
            else -> CoroutineScope(dispatcher).launch {
                try {
                    fetchTrendingTitles(page)
                } catch (x: Throwable) {
                    CoroutineScope(Dispatchers.Main).launch {
                        (callback as BrowseMoreTrendingTitlesFragment?)?.onGenericFailure()
                    }
                }
            }
        }
    }

    /**
     * Runs blocking on the caller's IO coroutine; any exception escapes to the catch in initialize
     * or refine.
     */
    private fun fetchTitles(page: Int) {
        val kindName = KindName.fromString(kind?.name)
        val audience = audience
        // The cast requires the injected WebService to be a WebServiceImpl; any other type throws
        // ClassCastException, which is reported as a generic failure.
        val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
        val response: Response = try {
            // The cache key joins audience, kind, page and size, so ALL for page 2 gives
            // "AI-ML-TITLES-ALL-<kind>-2-25", and each page and audience is cached separately.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = Koin.wrapQuery(QueryBuilder.queryForAIMLTitles(audience, kindName, page, pageSize)),
                    useAuthToken = true,
                    cacheResponseWithKey = "AI-ML-TITLES-" + audience.name + "-" + kindName?.name + "-" + page + "-" + pageSize,
                    responseParser = { JSONResponseParser.jsonToAIMLTitlesListItems(it.responseBody) }
                )
            )
        } catch (x: Throwable) {
            // A failed request becomes ErrorResponse, so the cast below throws and the caller's
            // catch reports onGenericFailure.
            ErrorResponse()
        }
        // Generic types are erased, so this cast checks only OkWithDataResponse and not the type
        // of its data.
        val result = response as OkWithDataResponse<AIMLTitlesData>
        // The results are posted first, so the UI update does not wait for the analytics call
        // below.
        CoroutineScope(Dispatchers.Main).launch {
            (callback as BrowseMoreAIMLTitlesFragment?)
                ?.onResults(result.data.titles as List<TitleListItem>, kindName!!, estEnabled, kidsMode, page)
        }
        val data = result.data
        // Empty pages, such as reading past the last page, are shown to the fragment but are not
        // logged.
        if (data.titles.isNotEmpty()) {
            // A missing kind is logged as "-1".
            val kindId = kind?.id ?: -1L
            val name = kindName!!
            businessAnalyticsWebService.onGridViewLoaded(
                BusinessAnalyticsViewName.ML_SEE_MORE,
                kindId.toString(),
                data.titles as List<TitleListItem>,
                hashMapOf(
                    Pair("audience", this.audience.name),
                    Pair("hooplaDeviceId", getDeviceId()),
                    Pair("kindName", name.name),
                    Pair("pagination", PaginationInput(page.toString(), pageSize.toString()))
                ),
                data.algorithm
            )
        }
    }

    /**
     * Same flow as fetchTitles, except the request and its caching sit inside
     * WebServiceImpl.getTrendingTitles and request errors are not caught here.
     */
    private fun fetchTrendingTitles(page: Int) {
        val kindName = KindName.fromString(kind?.name)
        val audience = audience
        val result = (webService as WebServiceImpl).getTrendingTitles(audience, kindName, page, pageSize)
            as OkWithDataResponse<TrendingTitlesData>
        // kindName is passed without !!, unlike the AI/ML path.
        CoroutineScope(Dispatchers.Main).launch {
            (callback as BrowseMoreTrendingTitlesFragment?)
                ?.onResults(result.data.titles as List<TitleListItem>, kindName, estEnabled, kidsMode, page)
        }
        val data = result.data
        if (data.titles.isNotEmpty()) {
            // Taking a local copy of the mutable field lets the null check below smart-cast it.
            val kind = kind
            val algorithm = data.algorithm
            val titles = data.titles as List<TitleListItem>
            // Whether a kind is present picks the view name: a present kind gives
            // BROWSE_KIND_TRENDING with its id and kindName, and an absent one gives
            // BROWSE_TRENDING.
            if (kind != null) {
                val kindId: Long = kind.id
                businessAnalyticsWebService.onGridViewLoaded(
                    BusinessAnalyticsViewName.BROWSE_KIND_TRENDING,
                    kindId.toString(),
                    titles,
                    hashMapOf(
                        Pair("kindName", kindName.name),
                        Pair("pagination", SearchPagination(page, pageSize))
                    ),
                    algorithm
                )
            } else {
                // With no kind, only pagination is sent, and the id is "-1".
                businessAnalyticsWebService.onGridViewLoaded(
                    BusinessAnalyticsViewName.BROWSE_TRENDING,
                    (-1L).toString(),
                    titles,
                    hashMapOf(
                        Pair("pagination", SearchPagination(page, pageSize))
                    ),
                    algorithm
                )
            }
        }
    }
}
