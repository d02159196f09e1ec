/*
 * Loads the user's favorite titles for one kind, with filters and paging, and hands each page to a
 * fragment callback on the main thread. initialize reads the preference flags and bundle arguments
 * on the IO dispatcher, then does the first fetch with the default filters, an empty query and
 * page 1. refine runs the fetch again with the filters the user chose, debounced through one
 * shared job. fetchTitles turns the selected filter values into a favorites filter and a sort,
 * requests 25 items, posts them to the callback and, when there are any, logs a grid-view
 * analytics event. kindName is lateinit, so refine's error path needs initialize to have set it
 * first.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.app.Globals
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.bean.graphql.FavoritesFilter
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.BrowseFavoriteTitlesFragment
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.ui.fragment.BundleUtil.extractKindIdFromBundle
import com.soldavo.android.ui.fragment.BundleUtil.extractKindName
import com.soldavo.android.util.AESCryptoUtil.Companion.buildFiltersForFavoriteTitles
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

class BrowseFavoriteTitlesControllerImpl : BrowseFavoriteTitlesController {
    
    /**
     * Preference reads and web requests run on the IO dispatcher, while every callback delivery is
     * relaunched on Dispatchers.Main.
     */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    
    val framework = Framework.instance
    val webService = framework.webService
    val businessAnalyticsWebService = framework.businessAnalyticsService
    
    /**
     * Every delivery casts this to BrowseFavoriteTitlesFragment, so an implementation of any other
     * type makes the cast throw.
     */
    var callback: BrowseFavoriteTitlesController.Callback? = null

    var ppuEnabled: Boolean = false
    var estEnabled: Boolean = false
    var requestsEnabled: Boolean = false
    var kidsModeEnabled: Boolean = false

    /**
     * Set in initialize to estEnabled || requestsEnabled, and not read anywhere else in this
     * class.
     */
    var availabilityFilterVisible: Boolean = false
    
    lateinit var kindName: KindName
    /**
     * Passed to onResults and used as the pagination size in the analytics parameters, even though
     * the request itself always asks for 25 items.
     */
    val itemsPerRow = Framework.deviceConfiguration.getItemsPerRow()
    /**
     * Holds INVALID_ID until initialize reads it from the bundle.
     */
    var kindId = Globals.INVALID_ID

    /**
     * Holds the pending refine coroutine, so each new refine can supersede the previous one.
     */
    var debounceJob: Job? = null

    fun refine(
        page: Int,
        query: String,
        filters: Map<FilterType, Filter>,
        immediate: Boolean
    ) {
        try {
            // Cancelling during delay throws CancellationException, so the old fetch never starts.
            // If the old fetch has already started, the isCancelled check before delivery drops
            // its results.
            debounceJob?.cancel()
            debounceJob = 
                CoroutineScope(dispatcher).launch {
                    try {
                        // Debounce rapid refinements unless an immediate refresh is requested
                        if (!immediate) {
                            // For example, three refines within 1.5 seconds: the first two are
                            // cancelled while waiting, and only the third fetches.
                            delay(1500)
                        }
                        fetchTitles(filters, query, page)
                        // The field is cleared only if it still points at this coroutine, so a
                        // newer refine's job is not lost.
                        if (debounceJob === coroutineContext[Job]) debounceJob = null
                    } catch (th: Throwable) {
                        // Cancellation is the normal result of debouncing, so only real failures
                        // send an empty list for this page and these filters.
                        if (th !is CancellationException) {
                            if (debounceJob === coroutineContext[Job]) debounceJob = null
                            CoroutineScope(Dispatchers.Main).launch {
                                (callback as BrowseFavoriteTitlesFragment?)?.onResults(
                                    kindName,
                                    estEnabled,
                                    emptyList(), 
                                    filters, 
                                    page, 
                                    itemsPerRow
                                )
                            }
                        }
                    }
                }
        } catch (th: Throwable) {
            // Catches failures thrown while cancelling or launching, and reports an empty result
            // the same way.
            CoroutineScope(Dispatchers.Main).launch {
                (callback as BrowseFavoriteTitlesFragment?)?.onResults(
                    kindName,
                    estEnabled,
                    emptyList(), 
                    filters, 
                    page, 
                    itemsPerRow
                )
            }
        }
    }

    /**
     * A missing kind name, or any failure during the first fetch, ends in the error snackbar
     * instead of results.
     */
    fun initialize(args: Bundle) {
        CoroutineScope(dispatcher).launch {
            try {
                val pref = framework.userPreferencesDataStore
                ppuEnabled = pref.ppuEnabled
                estEnabled = pref.estEnabled
                requestsEnabled = pref.requestsEnabled
                kidsModeEnabled = pref.isKidsModeEnabled
                
                availabilityFilterVisible = estEnabled || requestsEnabled
                kindName = extractKindName(args) ?: throw Exception()
                kindId = extractKindIdFromBundle(args)

                // The first load uses the default filter map built from the four flags, with an
                // empty query and page 1.
                fetchTitles(
                    buildFiltersForFavoriteTitles(kidsModeEnabled, ppuEnabled, estEnabled, requestsEnabled),
                    "",
                    1
                )
            } catch (ex: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    showLoadError()
                }
            }
        }
    }

    private suspend fun fetchTitles(filters: Map<FilterType, Filter>, query: String, page: Int) {
        // Captured here so the main-thread delivery below can check whether this fetch was
        // superseded.
        val fetchJob = coroutineContext[Job]

        // The audience starts from kids mode. Any selected value in a CHILDREN filter forces
        // CHILDREN, whatever its key.
        var audience: Audience = if (kidsModeEnabled) Audience.CHILDREN else Audience.ALL
        var licenseType: LicenseType? = null
        var availabilityType: AvailabilityType? = null
        var releaseDate: DateRange? = null
        var displayDate: DateRange? = null

        for (filterType: FilterType in filters.keys) {
            try {
                val filter: Filter = filters[filterType]!!
                val selectedIndex: Int = filter.selectedIndex
                // A selectedIndex of -1 means nothing is chosen, so the field keeps its default.
                // An exception for one filter, such as an unknown enum key, is swallowed, so only
                // that field stays unset.
                if (selectedIndex > -1) {
                    val key: String = filter.values[selectedIndex].key
                    when (filterType) {
                        FilterType.AVAILABILITY -> availabilityType = AvailabilityType.valueOf(key)
                        FilterType.CHILDREN -> audience = Audience.CHILDREN
                        FilterType.LICENSE -> licenseType = LicenseType.fromString(key)
                        FilterType.RELEASE_DATE -> releaseDate = DateRange.toDateRange(key)
                        FilterType.DISPLAY_DATE -> displayDate = DateRange.toDateRange(key)
                        else -> {}
                    }
                }
            } catch (th: Throwable) {
            }
        }

        val favoritesFilter = FavoritesFilter(query, licenseType, availabilityType, releaseDate, displayDate, audience)
        // A missing SORT entry throws at the !!, and a bad index or unknown key throws in valueOf.
        // Both fall back to NONE. For example, selectedIndex -1 makes values[-1] throw, which
        // gives NONE.
        val sort: FavoritesSort = try {
            val sortFilter: Filter = filters[FilterType.SORT]!!
            try {
                FavoritesSort.valueOf(sortFilter.values[sortFilter.selectedIndex].key)
            } catch (th: Throwable) {
                FavoritesSort.NONE
            }
        } catch (th: Throwable) {
            FavoritesSort.NONE
        }

        val response = webService.getFavoriteTitles(
            kindId,
            favoritesFilter,
            sort,
            page,
            25
        )

        // The cast assumes a successful response. Any other response type throws here, which
        // reaches the catch in refine or initialize.
        val favorites = (response as OkWithDataResponse<List<TitleListItem>>).data

        CoroutineScope(Dispatchers.Main).launch {
            // Results from a fetch whose job was cancelled by a newer refine are dropped.
            if (fetchJob?.isCancelled == true) return@launch
            (callback as BrowseFavoriteTitlesFragment?)?.onResults(
                kindName,
                estEnabled,
                favorites, 
                filters, 
                page, 
                itemsPerRow
            )
        }
        
        // The analytics event is logged only when the page has items. It uses the same sort and
        // filter values that were sent to the service.
        if (favorites.isNotEmpty()) {
            val filterParams: HashMap<String, Any> = hashMapOf(
                "kindId" to kindId,
                "type" to FavoriteItemType.TITLE,
                "pagination" to SearchPagination(
                    page, itemsPerRow
                ),
                "sort" to sort
            )

            // Only non-null filter fields are added, so a missing key in the analytics map means
            // that filter was not applied.
            favoritesFilter.query?.let {
                filterParams["query"] = it
            }
            favoritesFilter.licenseType?.let {
                filterParams["licenseType"] = it
            }
            favoritesFilter.availabilityType?.let {
                filterParams["availabilityType"] = it
            }
            favoritesFilter.audience?.let {
                filterParams["audience"] = it
            }
            favoritesFilter.releaseDate?.let {
                filterParams["releaseDate"] = it
            }
            favoritesFilter.displayDate?.let {
                filterParams["displayDate"] = it
            }

            businessAnalyticsWebService.onGridViewLoaded(
                BusinessAnalyticsViewName.FAVORITE_KIND,
                kindId.toString(),
                favorites,
                filterParams,
                ""
            )
        }
    }

    /**
     * Does nothing when no callback is set. The snackbar is indefinite, so it stays until the user
     * taps OK.
     */
    private fun showLoadError() {
        // The callback must be a BrowseFavoriteTitlesFragment; its root view anchors the
        // snackbar.
        callback?.let { callback ->
            Snackbar.make(
                (callback as BrowseFavoriteTitlesFragment).requireView(), 
                Framework.getString(R.string.generic_error), Snackbar.LENGTH_INDEFINITE
            ).apply {
                updateMaxLinesForHoopla()
                // The empty action adds an OK button, which dismisses the snackbar when tapped.
                setAction(android.R.string.ok) {}
                show()
            }
        }
    }
    
}
