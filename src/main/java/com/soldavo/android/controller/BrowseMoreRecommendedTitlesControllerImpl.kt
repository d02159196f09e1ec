/*
 * Loads one page of recommended titles for a single kind and hands them to the attached fragment.
 * initialize runs on the IO dispatcher: it reads user preferences and the kind from the bundle,
 * then calls fetchTitles. fetchTitles sends one GraphQL POST, trims the list to complete grid
 * rows, posts the result to the main thread and reports the grid to business analytics. Any
 * exception along that path ends in a generic-error callback on the main thread.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.analytics.eventmodels.PaginationInput
import com.soldavo.android.bean.KindName
import com.soldavo.android.ui.fragment.BrowseMoreRecommendedTitlesFragment
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.util.getDeviceId
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.RecommendedTitlesData
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.graphql.v2.FilterValue
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.WebServiceAudience
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.ui.fragment.BundleUtil.extractKindFromBundle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.webservices.manager.WebServiceResponseMapper
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl

class BrowseMoreRecommendedTitlesControllerImpl (
    private val webService: WebService
) : BrowseMoreRecommendedTitlesController {

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val framework = Framework.instance
    val businessAnalyticsWebService: BusinessAnalyticsServiceImpl = framework.businessAnalyticsService

    /**
     * Set by onActive. Results and failures are delivered only if it is non-null when the
     * main-thread coroutine runs.
     */
    var callback: BrowseMoreRecommendedTitlesFragment? = null
    private var kindId: Long = -1
    private lateinit var kindName: KindName
    private var viewTitle: String = ""
    private lateinit var audience: WebServiceAudience
    /**
     * Read from preferences in initialize and passed to onResults unchanged.
     */
    private var estEnabled = false

    /**
     * Column count of the grid; fetchTitles drops the leftover partial row based on this value.
     */
    private val itemsPerRow = Framework.deviceConfiguration.getItemsPerRow()
    /**
     * Requested page size. Only page 1 is ever requested, and the same two numbers go into the
     * analytics pagination entry.
     */
    private val pageSize =40

    override fun onActive(callback: Any?) {
        this.callback = callback as BrowseMoreRecommendedTitlesFragment?
    }

    override fun onInactive() {
        throw NullPointerException()
    }

    /**
     * Must run before fetchTitles, because kindName and audience are lateinit and are only
     * assigned here. The kids_mode flag selects the CHILDREN audience, otherwise ANY. A missing
     * kind in the bundle throws on the !!, and like any failure inside fetchTitles it lands in the
     * catch that posts the generic error.
     */
    fun initialize(bundle: Bundle) {
        CoroutineScope(dispatcher).launch {
            try {
                framework.userPreferencesDataStore.run {
                    internalGetBooleanValueForColumn("ppu_enabled")
                    estEnabled = internalGetBooleanValueForColumn("est_enabled")
                    internalGetBooleanValueForColumn("requests_enabled")
                    audience =  if (internalGetBooleanValueForColumn("kids_mode"))
                    {
                        WebServiceAudience.CHILDREN
                    }else{
                        WebServiceAudience.ANY
                    }
                }
                // initialize the required parameters
                val kind = extractKindFromBundle(bundle)!!
                kindName = KindName.fromString(kind.name)
                kindId = kind.id
                viewTitle = Framework.getString(R.string.recommended_kind_label, kind.plural )

                fetchTitles(AESCryptoUtil.getDefaultSelectedFiltersForRecommended())
            } catch (throwable: Throwable) {
                // Failure is reported on the main thread because the work itself runs on the IO
                // dispatcher.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    private fun fetchTitles(savedFilters: LinkedHashMap<FilterType, *>) {
        // Falls back to ALL_TITLES if the availability filter is absent or not a Filter, if its
        // selected index is out of range, or if its key names no AvailabilityType.
        val availabilityType: AvailabilityType = try {
            val filter = savedFilters[FilterType.AVAILABILITY]!! as Filter
            AvailabilityType.valueOf((filter.values[filter.selectedIndex] as FilterValue).key)
        } catch (throwable: Throwable) {
            AvailabilityType.ALL_TITLES
        }

        val selectedKindName = kindName
        val selectedAudience = audience
        // The GraphQL client is reached by casting the injected WebService to WebServiceImpl.
        val graphQLWebService: GraphQLWebServiceImpl = (webService as WebServiceImpl).graphQLWebService

        val response: Response = try {
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = Koin.wrapQuery(
                        QueryBuilder.queryForRecommended(selectedKindName, selectedAudience, availabilityType, 1, pageSize)
                    ),
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(21)
                )
            )
        } catch (throwable: Throwable) {
            // A failed request yields an ErrorResponse; the cast below then throws, and initialize
            // turns that into onFailure.
            ErrorResponse()
        }

        val recommendedTitlesData = (response as OkWithDataResponse<RecommendedTitlesData>).data
        val titles = recommendedTitlesData.titles as List<TitleListItem>

        // keep only complete rows when there is more than one row
        val numberOfTitles = titles.size
        // Example with 6 items per row: 40 titles leave a remainder of 4, so 36 are kept. 12
        // titles leave a remainder of 0, and 5 titles fit in one row, so neither is trimmed.
        val titlesToRemove = if ((numberOfTitles > itemsPerRow) && ((numberOfTitles % itemsPerRow) > 0)) {
            numberOfTitles % itemsPerRow
        } else {
            0
        }

        val filteredTitles = if (titlesToRemove > 0) {
            titles.subList(0, numberOfTitles - titlesToRemove)
        } else {
            titles
        }

        // The UI receives the trimmed list.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onResults(
                viewTitle,
                kindName,
                estEnabled,
                filteredTitles
            )
        }

        if (recommendedTitlesData.titles.isNotEmpty()) {
            val additionalAnalyticsData = hashMapOf(
                Pair("audience", audience.name),
                Pair("availabilityType", availabilityType.name),
                Pair("hooplaDeviceId", getDeviceId()),
                Pair("kindName", kindName.name),
                Pair("pagination", PaginationInput(
                    1.toString(),
                    pageSize.toString()
                ))
            )

            // Analytics receives the untrimmed list, and only when the response held at least one
            // title.
            businessAnalyticsWebService.onGridViewLoaded(
                BusinessAnalyticsViewName.BROWSE_KIND_RECOMMENDED,
                kindId.toString(),
                titles,
                additionalAnalyticsData,
                recommendedTitlesData.algorithm
            )
        }
    }
}
