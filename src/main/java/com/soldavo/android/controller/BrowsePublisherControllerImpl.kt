/*
 * Loads a publisher's browse screen on background coroutines and hands the results to a fragment
 * on the main thread. initialize reads the user preference flags, fetches the filter labels and
 * the publisher, then uses checkComicPublisherMode to choose one of two paths: a comic layout
 * built from three parallel requests, or a filtered, paged title search. refine and moreSeries
 * continue paging within the mode chosen there, so they depend on initialize having set publisher
 * and the mode flag first. The fragment is attached by onActive and detached by onInactive, and
 * results that arrive while it is detached are dropped. Analytics events follow page loads and
 * non-empty grids.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.fragment.BrowsePublisherFragment
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.IdPageLoadEvent
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.ui.fragment.BundleUtil.extractKindIdFromBundle
import com.soldavo.android.ui.fragment.BundleUtil.extractPublisherId
import com.soldavo.android.ui.util.isInvalidId
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.soldavo.android.analytics.onComicPublisherGridViewLoaded

class BrowsePublisherControllerImpl(private val webService: WebService) :
    BrowsePublisherController {

    /**
     * Every request this controller starts runs on the IO dispatcher, and each UI callback is
     * posted separately to Main.
     */
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val framework = Framework.instance
    private val businessAnalyticsWebService = framework.businessAnalyticsService

    /**
     * The same device-configured size is used for title searches, for moreSeries paging and for
     * the first series page of the comic view.
     */
    private val pageSize: Int = Framework.deviceConfiguration.infiniteScrollLimit

    /**
     * Stays at -1 until a bundle is read. checkComicPublisherMode treats any value of 0 or less as
     * having no kind.
     */
    private var kindId: Long = -1
    /**
     * Assigned in initialize only after getPublisher succeeds. fetchTitles, moreSeries and the
     * comic loader all read publisher.id, so calling them earlier throws.
     */
    private lateinit var publisher: Publisher
    private var viewTitle: String = ""

    private lateinit var defaultAvailabilityType: AvailabilityType
    /**
     * Starts empty, so a failed label request still leaves a value for building the default
     * filters.
     */
    private var filterLabels: FilterLabels = FilterLabels()
    /**
     * Null while no fragment is attached; every delivery uses a safe call, so those results are
     * simply not shown.
     */
    var callback: BrowsePublisherFragment? = null

    private var ppuEnabled: Boolean = false
    private var estEnabled: Boolean = false
    private var kidsModeEnabled: Boolean = false
    private var requestsEnabled: Boolean = false
    var availabilityFilterVisible: Boolean = false
    /**
     * Changes only when kindId matches an enabled kind. Otherwise it keeps its earlier value,
     * which starts as false.
     */
    private var isComicPublisherMode: Boolean = false

    /**
     * Runs the whole first load in one IO coroutine. The steps must stay in order: flags, labels,
     * publisher, kind id, mode check, then one of the two loaders.
     */
    fun initialize(args: Bundle?) {
        CoroutineScope(dispatcher).launch {
            try {
                val userPreferencesDataStore = framework.userPreferencesDataStore
                ppuEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("ppu_enabled")
                estEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled")
                requestsEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("requests_enabled")
                kidsModeEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")
                // The availability filter is shown when either the est or the requests flag is
                // set.
                availabilityFilterVisible = estEnabled || requestsEnabled

                defaultAvailabilityType = AvailabilityType.ALL_TITLES

                // A label failure is swallowed so that the publisher can still load, using the
                // empty default labels.
                try {
                    filterLabels = (webService.getFilterLabels() as OkWithDataResponse<FilterLabels>).data
                } catch (throwable: Throwable) {
                    // ignore failure
                }

                // If the publisher request fails, or returns something other than a data response,
                // the cast throws and the outer catch reports the generic error.
                val response = webService.getPublisher(extractPublisherId(args))
                publisher = (response as OkWithDataResponse<Publisher>).data
                viewTitle = publisher.name
                kindId = extractKindIdFromBundle(args)

                // Must follow the kindId assignment because the check is keyed on kindId.
                checkComicPublisherMode()

                if (isComicPublisherMode) {
                    loadComicPublisherDetailsView()
                } else {
                    // The non-comic path starts at page 1 with default filters built from the
                    // labels, the kind id, no sort and the three flags.
                    fetchTitles(
                        1,
                        AESCryptoUtil.getDefaultSelectedFiltersForGenericBrowse(
                            filterLabels,
                            kindId,
                            null,
                            Sort.NONE,
                            true,
                            ppuEnabled,
                            estEnabled,
                            requestsEnabled
                        )
                    )
                }
            } catch (throwable: Throwable) {
                // tell the UI something bad happened
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    /**
     * Re-reads kindId and recomputes the mode from its own bundle, so the analytics view name does
     * not depend on initialize having finished.
     */
    override fun onPageLoaded(args: Bundle?) {
        CoroutineScope(dispatcher).launch {
            try {
                kindId = extractKindIdFromBundle(args)
                checkComicPublisherMode()

                val publisherId = extractPublisherId(args)
                // An invalid publisher id ends the coroutine without sending any event.
                if (publisherId.isInvalidId()) return@launch

                if (isComicPublisherMode) {
                    businessAnalyticsWebService.onPageLoaded(
                        IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_COMIC_PUBLISHER, publisherId)
                    )
                } else {
                    businessAnalyticsWebService.onPageLoaded(
                        IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_NON_COMIC_PUBLISHER, publisherId)
                    )
                }
            } catch (throwable: Throwable) {
                // ignore failure
            }
        }
    }

    /**
     * Filter changes only trigger a search outside comic mode; in comic mode the call does
     * nothing.
     */
    override fun refine(page: Int, params: Map<FilterType, Filter>) {
        CoroutineScope(dispatcher).launch {
            try {
                if (!isComicPublisherMode) {
                    fetchTitles(page, params)
                }
            } catch (throwable: Throwable) {
                // tell the UI something bad happened
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    /**
     * Runs inside the caller's IO coroutine. It builds criteria from the filters and page,
     * searches, derives the next filter set, posts the results, then records analytics.
     */
    private fun fetchTitles(page: Int, params: Map<FilterType, Filter>) {
        val searchCriteria = AESCryptoUtil.toSearchCriteria(
            kidsModeEnabled,
            params,
            publisherId = publisher.id,
            selectedPage = page,
            pageSize = pageSize
        )
        val searchResult = ((webService as WebServiceImpl).search(searchCriteria) as OkWithDataResponse<SearchResult>).data
        // The filters are rebuilt from the returned aggregations, so the options offered next
        // reflect this result set rather than only the old selection.
        val selectedFilters: Map<FilterType, Filter> = AESCryptoUtil.generateNewFilters(
            oldFilters = params,
            aggregations = searchResult.aggregations,
            filterLabels = filterLabels,
            defaultAvailability = defaultAvailabilityType,
            enabledSEC = ppuEnabled,
            enabledIA = estEnabled,
            showAvailabilityFilters = requestsEnabled,
            hideChildrensContent = kidsModeEnabled
        )
        // The hits are cast to title list items for the fragment, and the page number is passed
        // back so the UI can tell a first page from later ones.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onResults(
                viewTitle = viewTitle,
                estEnabled = estEnabled,
                titles = searchResult.hits as List<TitleListItem>,
                filters = selectedFilters,
                page = page
            )
        }
        // The grid analytics event, carrying the criteria and the algorithm reported by the
        // result, is sent only for non-empty pages.
        val hits = searchResult.hits
        if (hits.isNotEmpty()) {
            businessAnalyticsWebService.onGridViewLoaded(
                BusinessAnalyticsViewName.BROWSE_NON_COMIC_PUBLISHER,
                publisher.id.toString(),
                hits,
                searchCriteria,
                searchResult.algorithm
            )
        }
    }

    /**
     * Pages recent series only in comic mode. Failures are dropped silently, so the list just
     * stops growing.
     */
    override fun moreSeries(page: Int) {
        CoroutineScope(dispatcher).launch {
            try {
                if (isComicPublisherMode) {
                    val data = ((webService as WebServiceImpl).getRecentPublisherSeries(
                        publisherId = publisher.id,
                        kindId = kindId,
                        audience = if (kidsModeEnabled) Audience.CHILDREN else Audience.ALL,
                        page = page,
                        pageSize = pageSize
                    ) as OkWithDataResponse<List<SeriesListItem>>).data

                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onMoreSeries(data)
                    }
                }
            } catch (throwable: Throwable) {
                // ignore failure
            }
        }
    }

    /**
     * For example, a kindId of 3 that matches an enabled kind whose name maps to COMIC sets the
     * mode to true. A kindId of 3 missing from the enabled list, or a failed request, leaves the
     * mode unchanged.
     */
    private fun checkComicPublisherMode() {
        if (kindId <= 0) return
        try {
            val response = webService.getEnabledKinds() as OkWithDataResponse<List<Kind>>
            val kind = response.data.firstOrNull { it.id == kindId }
            if (kind != null) {
                isComicPublisherMode = KindName.fromString(kind.name) == KindName.COMIC
            }
        } catch (throwable: Throwable) {
            // ignore failure
        }
    }

    /**
     * Fetches imprints, recent titles and the first series page in parallel, waits for all three,
     * then posts them together.
     */
    private suspend fun loadComicPublisherDetailsView() {
        val audience = if (kidsModeEnabled) Audience.CHILDREN else Audience.ALL

        var publisherImprints: List<Imprint> = emptyList()
        var recentTitles: List<TitleListItem> = emptyList()
        var recentSeries: List<SeriesListItem> = emptyList()

        // Each async writes only its own local list. Awaiting every deferred below ensures all
        // three writes are done before the lists are read.
        val ioScope = CoroutineScope(Dispatchers.IO)
        val deferreds = listOf(
            ioScope.async {
                // Each request catches its own failure, so one failed call leaves only its list
                // empty while the others still show.
                try {
                    publisherImprints =
                        (webService.getPublisherImprints(publisher.id) as OkWithDataResponse<List<Imprint>>).data
                } catch (throwable: Throwable) {
                    // ignore failure
                }
            },
            ioScope.async {
                try {
                    recentTitles = ((webService as WebServiceImpl).getRecentPublisherTitles(
                        publisherId = publisher.id,
                        kindId = kindId,
                        audience = audience
                    ) as OkWithDataResponse<List<TitleListItem>>).data
                } catch (throwable: Throwable) {
                    // ignore failure
                }
            },
            ioScope.async {
                try {
                    recentSeries = ((webService as WebServiceImpl).getRecentPublisherSeries(
                        publisherId = publisher.id,
                        kindId = kindId,
                        audience = audience,
                        page = 1,
                        pageSize = pageSize
                    ) as OkWithDataResponse<List<SeriesListItem>>).data
                } catch (throwable: Throwable) {
                    // ignore failure
                }
            }
        )

        // The deferreds are awaited in order, so the total wait equals the slowest request. A
        // failed await is skipped so that the remaining ones are still awaited.
        deferreds.forEach {
            try {
                it.await()
            } catch (throwable: Throwable) {
                // ignore failure
            }
        }

        // All three lists are sent in one callback, with each list either filled or empty.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onComicData(
                publisher = publisher,
                kindId = kindId,
                estEnabled = estEnabled,
                imprints = publisherImprints,
                recent = recentTitles,
                series = recentSeries
            )
        }

        // The comic grid analytics event is sent only when at least one series came back.
        if (recentSeries.isNotEmpty()) {
            businessAnalyticsWebService.onComicPublisherGridViewLoaded(publisher.id, recentSeries)
        }
    }

    /**
     * Any argument that is not a BrowsePublisherFragment makes the cast throw.
     */
    override fun onActive(callback: Any) {
        this.callback = callback as BrowsePublisherFragment
    }

    override fun onInactive() {
        this.callback = null
    }
}
