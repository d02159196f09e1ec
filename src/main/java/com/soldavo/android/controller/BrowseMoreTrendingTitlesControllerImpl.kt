/*
 * Loads pages of trending titles from the GraphQL service for a browse screen and passes them to a
 * callback and to business analytics. `initialize` reads the kind from the bundle and the
 * kids-mode and est settings from user preferences into fields, then fetches page 1. `refine`
 * fetches later pages using those same fields. `fetchTitles` builds and runs a cached POST query,
 * sends the titles to the callback on the main thread, and then records a grid-view analytics
 * event if the page has titles. Anything thrown inside either launched coroutine is reported as
 * `onError` on the main thread.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.bumptech.glide.GlideExperiments
import com.google.common.base.Ascii
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.app.Globals
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.TrendingTitlesData
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.manager.Query.ObjectQueryParameter
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.ui.fragment.BundleUtil
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlin.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrowseMoreTrendingTitlesControllerImpl : BrowseMoreTrendingTitlesController {

    companion object {
        /**
         * Sent as the page size in the query's pagination, and also used in the cache key and the
         * analytics pagination.
         */
        private const val PAGE_SIZE = 25
    }

    /**
     * Fetching runs on this IO dispatcher, and every callback call is switched to
     * `Dispatchers.Main`.
     */
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val framework: Framework = Framework.instance
    private val webService: WebServiceImpl = framework.webService
    private val businessAnalyticsWebService: BusinessAnalyticsServiceImpl = framework.businessAnalyticsService

    /**
     * These fields are set by `initialize` and read by each `fetchTitles` call. A null `kind`
     * selects the `BROWSE_TRENDING` analytics branch.
     */
    private var kind: Kind? = null
    private var kidsMode: Boolean = false
    /**
     * If `refine` runs before `initialize` has assigned this, reading it in `fetchTitles` throws,
     * and `refine`'s catch turns that into `onError`.
     */
    private lateinit var audience: Audience
    private var estEnabled: Boolean = false

    /**
     * Results and errors are dropped when this is null.
     */
    var callback: BrowseMoreTrendingTitlesController.Callback? = null

    override fun initialize(bundle: Bundle) {
        // Each call starts a new scope that is not tied to any lifecycle, so results come back
        // only through `callback`.
        CoroutineScope(dispatcher).launch {
            try {
                kind = BundleUtil.extractKindFromBundle(bundle)
                kidsMode = framework.userPreferencesDataStore.isKidsModeEnabled()
                // Kids mode restricts the query to the `CHILDREN` audience, otherwise it uses
                // `ALL`.
                audience = if (kidsMode) Audience.CHILDREN else Audience.ALL
                estEnabled = framework.userPreferencesDataStore.estEnabled
                // Runs last because `fetchTitles` reads the fields assigned above.
                fetchTitles(1)
            } catch (throwable: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError()
                }
            }
        }
    }

    /**
     * The page number goes straight to the query, while `initialize` always asks for page 1.
     */
    override fun refine(page: Int) {
        CoroutineScope(dispatcher).launch {
            try {
                fetchTitles(page)
            } catch (throwable: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError()
                }
            }
        }
    }

    private fun fetchTitles(page: Int) {
        val name = KindName.fromString(kind?.name)
        // This local copy is what the query and cache key use.
        val audience = audience

        val graphQLWebService: GraphQLWebServiceImpl = webService.graphQLWebService
        // Any failure while building or executing the request becomes an `ErrorResponse` instead
        // of escaping here.
        val genericResponse: Response = try {
            val httpClient: HttpUrlConnectionClient = graphQLWebService.httpClient
            val criteria = ObjectQueryParameter()
            val parameter = ObjectQueryParameter()
            QueryBuilder.addAudience(parameter, audience)
            QueryBuilder.addKindName(parameter, name)
            QueryBuilder.addPagination(parameter, page, PAGE_SIZE)
            // The audience, kind name and pagination are nested under one `criteria` argument of
            // `trendingTitles`.
            criteria.keyValues["criteria"] = parameter
            // The selection asks for the title fields of each hit plus `algorithm`, which is later
            // passed to analytics.
            val query = GraphQLWebServiceImpl.wrapQuery(
                Query(
                    "trendingTitles",
                    criteria,
                    "hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                ).buildQuery()
            )
            // For example, audience ALL, no kind name and page 2 give
            // "TRENDING-TITLES-ALL-null-2-25", because a null name interpolates as "null".
            val cacheKey = "TRENDING-TITLES-${audience.name}-${name?.name}-$page-$PAGE_SIZE"
            // `responseParser` turns the raw body into `TrendingTitlesData`.
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = query,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = { JSONResponseParser.jsonToTrendingTitles(it.responseBody) }
                )
            )
        } catch (throwable: Throwable) {
            ErrorResponse()
        }

        val response = genericResponse as OkWithDataResponse<TrendingTitlesData>

        // The callback is queued on Main before analytics runs, so the analytics call does not
        // delay the screen update.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onResults(
                    name,
                    estEnabled,
                    page,
                    kidsMode,
                    response.data.titles as List<TitleListItem>
            )
        }

        val responseData: TrendingTitlesData = response.data

        // Analytics are recorded only for pages that contain titles.
        if (response.data.titles.isNotEmpty()) {
            // A local copy lets the null check below smart-cast `kind`.
            val kind = kind

            when {
                kind != null -> {
                    // For a kind-filtered grid, the event uses the kind's id and adds the kind
                    // name and pagination as extras.
                    businessAnalyticsWebService.onGridViewLoaded(
                        BusinessAnalyticsViewName.BROWSE_KIND_TRENDING,
                        kind.id.toString(),
                        responseData.titles as List<TitleListItem>,
                        hashMapOf(
                            Pair("kindName", name!!.name),
                            Pair("pagination", SearchPagination(page, PAGE_SIZE))
                        ),
                        responseData.algorithm
                    )
                }
                else -> {
                    // Without a kind, the event uses `Globals.INVALID_ID` as the id and only
                    // pagination as an extra.
                    businessAnalyticsWebService.onGridViewLoaded(
                        BusinessAnalyticsViewName.BROWSE_TRENDING,
                        Globals.INVALID_ID.toString(),
                        response.data.titles as List<TitleListItem>,
                        hashMapOf(
                            Pair("pagination", SearchPagination(page, PAGE_SIZE))
                        ),
                        responseData.algorithm
                    )
                }
            }
        }
    }

}
