/*
 * Loads the series named by the launch bundle and stores it and the user's feature flags on the
 * controller. It then starts the title fetch with a kind filter and availability filters. The
 * series comes from a GraphQL POST, and a comic kind loads comic data instead, which skips the
 * filter setup. Any exception in the sequence, including a failed series response, ends in
 * notifyGenericError on the main dispatcher.
 */
package com.soldavo.android.controller

import android.os.Bundle

import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Series
import com.soldavo.android.bean.SeriesSummary
import com.soldavo.android.util.AESCryptoUtil
import com.squareup.picasso.LruCache

import java.util.LinkedHashMap

import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin

/**
 * Used for one invocation; every result is written onto impl rather than returned.
 */
internal class BrowseSeriesControllerImplInitialize(
    private val bundle: Bundle?,
    private val impl: BrowseSeriesControllerImpl
) {
    suspend operator fun invoke() {
        try {
            // A serialized SeriesSummary wins over the EXTRA_SERIES_ID long. With neither, or with
            // no bundle, the id is -1 and is still sent in the query.
            val seriesId = if (bundle != null) {
                val series = bundle.getSerializable("EXTRA_SERIES") as? SeriesSummary
                series?.id ?: bundle.getLong("EXTRA_SERIES_ID", -1L)
            } else {
                -1L
            }

            // Load the series through the GraphQL service
            val graphQLWebService = (impl.webService as WebServiceImpl).graphQLWebService
            val response: Response = try {
                val variables = Query.ObjectQueryParameter()
                variables.keyValues["id"] = seriesId
                // The single query block asks only for the series id, name, favorite flag and kind
                // names, which are the fields read below.
                val query = Koin.wrapQuery(
                    listOf(
                        Query.QueryBlock(
                            "series",
                            variables,
                            "id name isFavorited kind { id name singular plural }"
                        )
                    ).joinToString(" ") { it.toString() }
                )
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = query,
                        useAuthToken = true,
                        responseParser = { graphQLWebService.parseSeries(it) }
                    )
                )
            } catch (t: Throwable) {
                ErrorResponse()
            }
            // An error response makes this cast throw, so the failure lands in the outer catch and
            // reports a generic error.
            val series = (response as OkWithDataResponse<Series>).data
            impl.series = series

            val kindId = series.kind.id
            val plural = series.kind.plural
            impl.kindName = KindName.fromString(series.kind.name)

            // The four flags are stored before the comic check, so the comic path sees them too.
            val userPreferencesDataStore = impl.framework.userPreferencesDataStore
            impl.ppuEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("ppu_enabled")
            impl.estEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled")
            impl.requestsEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("requests_enabled")
            impl.kidsModeEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")

            val estEnabled = impl.estEnabled
            val requestsEnabled = impl.requestsEnabled

            // Example: estEnabled false and requestsEnabled true gives a visible availability
            // filter and ALL_HOOPLA_TITLES as the default; both false hides the filter and
            // defaults to ALL_TITLES.
            impl.availabilityFilterVisible = estEnabled || requestsEnabled
            impl.defaultAvailabilityType =
                if (requestsEnabled) AvailabilityType.ALL_HOOPLA_TITLES else AvailabilityType.ALL_TITLES

            // Comic series return here, so none of the filter setup or title fetch below runs for
            // them.
            if (impl.kindName == KindName.COMIC) {
                impl.loadComicSeriesData()
                return
            }

            // If the labels call throws or returns a non-data response, the controller keeps the
            // labels it already held.
            val filterLabels = try {
                ((impl.webService as WebServiceImpl).getFilterLabels() as OkWithDataResponse<FilterLabels>).data
            } catch (t: Throwable) {
                impl.filterLabels
            }
            impl.filterLabels = filterLabels

            val ppuEnabled = impl.ppuEnabled
            val currentEstEnabled = impl.estEnabled
            val currentRequestsEnabled = impl.requestsEnabled

            // LinkedHashMap keeps insertion order, so the kind filter, when built, comes before
            // the availability entries.
            val selectedFilters: LinkedHashMap<FilterType, Filter> = LinkedHashMap()

            // If building the kind filter fails, the fetch still runs with the availability
            // filters alone.
            try {
                selectedFilters[FilterType.KIND] = AESCryptoUtil.newSelectedFilter(
                    Framework.getString(R.string.format_label),
                    FilterType.KIND,
                    plural,
                    kindId.toString(),
                    false
                )
            } catch (t: Throwable) {
                // ignore
            }

            // The type is chosen from the same requests flag as defaultAvailabilityType, so the
            // two agree.
            AESCryptoUtil.addAvailabilityOptions(
                selectedFilters,
                if (currentRequestsEnabled) AvailabilityType.ALL_HOOPLA_TITLES else AvailabilityType.ALL_TITLES,
                ppuEnabled, currentEstEnabled, currentRequestsEnabled
            )

            // Runs last, after the series, kind, flags and labels are all stored on impl.
            impl.fetchTitles(1, selectedFilters)
        } catch (t: Throwable) {
            // Report the failure on the main thread
            CoroutineScope(Dispatchers.Main).launch {
                // Launched on the main dispatcher, so the catch returns without waiting for the
                // report.
                impl.notifyGenericError()
            }
        }
    }
}
