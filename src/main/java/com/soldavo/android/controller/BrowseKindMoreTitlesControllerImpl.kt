/*
 * Loads and pages the title grid for one kind on its "more titles" screen, either as its popular
 * list or as its featured list. initialize reads user preferences and bundle extras, fetches
 * filter labels, builds the view title and default filters, then calls fetchTitles for page 1.
 * refine later calls fetchTitles with the page and filters the user chose. Every network step runs
 * on the IO dispatcher and results go to the fragment callback on Main. Fields set in initialize
 * are read by each fetch, so refine only works once initialize has finished.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.ui.fragment.BrowseKindMoreTitlesFragment
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.ui.fragment.BundleUtil

class BrowseKindMoreTitlesControllerImpl(val webService: WebService) : BrowseKindMoreTitlesController {

    /**
     * Nullable on purpose: when it is null, results and failures are dropped without error.
     */
    var callback: BrowseKindMoreTitlesFragment? = null

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val framework: Framework = Framework.instance
    val businessAnalyticsWebService: BusinessAnalyticsServiceImpl = framework.businessAnalyticsService

    /**
     * Fixed page size for every search, taken from the device configuration when the controller is
     * built.
     */
    private val pageSize: Int = Framework.deviceConfiguration.infiniteScrollLimit

    /**
     * Assigned near the end of initialize, after the title is built; reading it earlier throws,
     * and refine's catch turns that into the generic error.
     */
    private lateinit var kindName: KindName

    private lateinit var defaultAvailabilityType: AvailabilityType

    private var viewTitle: String = ""

    /**
     * Starts empty and keeps its last value when a label fetch fails, so a later failure reuses
     * the labels already loaded.
     */
    private var filterLabels: FilterLabels = FilterLabels()

    var popular: Boolean = false

    var featured: Boolean = false

    private var ppuEnabled: Boolean = false
    private var estEnabled: Boolean = false
    private var requestsEnabled: Boolean = false
    private var kidsModeEnabled: Boolean = false
    /**
     * True when either EST or requests is enabled; set from preferences at the start of
     * initialize.
     */
    override var availabilityFilterVisible: Boolean = false

    override fun onInactive() {
        throw NullPointerException()
    }

    /**
     * Runs everything on the IO dispatcher. Any throwable, such as a missing kind or an unknown
     * kind id, is caught by the outer catch and reported to the callback as the generic error.
     */
    override fun initialize(bundle: Bundle?) {
        CoroutineScope(dispatcher).launch {

            try {
                with(framework.userPreferencesDataStore) {
                    this@BrowseKindMoreTitlesControllerImpl.ppuEnabled = internalGetBooleanValueForColumn("ppu_enabled")
                    this@BrowseKindMoreTitlesControllerImpl.estEnabled = internalGetBooleanValueForColumn("est_enabled")
                    this@BrowseKindMoreTitlesControllerImpl.requestsEnabled = internalGetBooleanValueForColumn("requests_enabled")
                    kidsModeEnabled = internalGetBooleanValueForColumn("kids_mode")
                    availabilityFilterVisible = estEnabled || requestsEnabled
                }

                // A missing or wrongly typed extra falls back to ALL_TITLES.
                defaultAvailabilityType = bundle?.getSerializable("EXTRA_AVAILABILITY_TYPE") as? AvailabilityType
                    ?: AvailabilityType.ALL_TITLES

                // In case this ever returns a non Response.Status.OK, we will still want
                // to show the view with the previous filter labels. Therefore, we will
                // ignore errors here.
                filterLabels = try {
                    // Any throwable here, including a failed cast of the service or the response,
                    // is swallowed and the previous labels are kept.
                    val response = (webService as WebServiceImpl).getFilterLabels()
                    (response as OkWithDataResponse<FilterLabels>).data
                } catch (e: Throwable) {
                    filterLabels
                }

                // Set the popular/featured properties
                popular = bundle?.getBoolean("EXTRA_IS_POPULAR") ?: false
                // A missing bundle leaves both flags false.
                featured = bundle?.getBoolean("EXTRA_IS_FEATURED") ?: false

                // Get the kind and license type from the bundle
                val licenseType: LicenseType = bundle?.getSerializable(
                        "EXTRA_LICENSE_TYPE") as? LicenseType ?:
                        LicenseType.NONE
                // The !! on this line and on the lookup after it fail fast: no kind in the bundle,
                // or a kind id absent from the labels' kinds map, raises an exception that ends in
                // onFailure.
                val kind: Kind = BundleUtil.extractKindFromBundle(bundle)!!

                // Get our unlocalized kind name
                val unlocalizedKindName = filterLabels.kinds[kind.id.toString()]!!

                // Popular wins over featured. When both flags are false, the featured label is
                // still used, so a bundle with neither flag gets a featured title.
                viewTitle = when {
                    popular -> when (licenseType) {
                        LicenseType.PPU -> Framework.getString(R.string.popular_kind_instant_label, unlocalizedKindName)
                        LicenseType.EST -> Framework.getString(R.string.popular_kind_flex_label, unlocalizedKindName)
                        else -> Framework.getString(R.string.popular_kind_label, unlocalizedKindName)
                    }
                    else -> Framework.getString(R.string.featured_kind_label, unlocalizedKindName)
                }

                kindName = KindName.fromString(kind.name)
                // The initial filters include the kind filter, which fetchTitles requires to be
                // present.
                val defaultFilters: Map<FilterType, Filter> = AESCryptoUtil.getDefaultSelectedFiltersForBrowseKind(
                    kind.id,
                    unlocalizedKindName,
                    ppuEnabled,
                    estEnabled,
                    requestsEnabled,
                    licenseType,
                    defaultAvailabilityType
                )
                // Page numbering starts at 1.
                fetchTitles(1, defaultFilters)
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    /**
     * Needs initialize to have completed, because fetchTitles reads lateinit fields and the loaded
     * labels. Errors reach the callback as the generic error, just as in initialize.
     */
    override fun refine(page: Int, filters: Map<FilterType, Filter>) {
            CoroutineScope(dispatcher).launch {
                try {
                    fetchTitles(page, filters)
                } catch (e: Throwable) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onFailure(Framework.getString(R.string.generic_error))
                    }
                }
            }
    }

    /**
     * Blocking work that callers run on the IO dispatcher. The search, rebuilding the filters and
     * the analytics report happen here; only the UI callback is moved to Main.
     */
    private fun fetchTitles(page: Int, filters: Map<FilterType, Filter>) {

        // The copy overrides whatever the filters imply with this screen's popular and featured
        // flags.
        val searchCriteria: SearchCriteria = AESCryptoUtil.toSearchCriteria(
                kidsModeEnabled,
                filters,
                selectedPage = page,
                pageSize = pageSize
        ).copy(popular = popular, featured = featured)
        // A search that does not return an OkWithDataResponse fails this cast, and the caller's
        // catch reports the generic error.
        val result: OkWithDataResponse<SearchResult> = (webService as WebServiceImpl).search(searchCriteria) as OkWithDataResponse<SearchResult>
        val searchResult: SearchResult = result.data
        val aggregations = searchResult.aggregations

        // The filters are rebuilt from the search aggregations. The kind filter is then copied
        // from the input map; if the input lacks a kind filter, the !! throws before any result is
        // posted.
        val refinedFilters: MutableMap<FilterType, Filter> = AESCryptoUtil.generateNewFilters(
            filters,
            aggregations,
            filterLabels,
            defaultAvailabilityType,
            ppuEnabled,
            estEnabled,
            requestsEnabled,
            kidsModeEnabled
        )

        // Carry the kind filter over to the refined filters
        refinedFilters[FilterType.KIND] = filters[FilterType.KIND]!!

        // Launched without waiting, so the analytics call below can run before the callback
        // reaches the UI.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onResults(
                    viewTitle = viewTitle,
                    kindName = kindName,
                    formatSearch = estEnabled,
                    titles = searchResult.hits as List<TitleListItem>,
                    filters = refinedFilters,
                    page = page
            )
        }

        // business analytics
        if (searchResult.hits.isNotEmpty()) {
            // The algorithm name returned by the search is passed to analytics as the sequence.
            val sequence: String = searchResult.algorithm

            // Analytics are reported only for non-empty pages, and popular again takes precedence.
            // When neither flag is set, nothing is logged.
            if (popular) {
                businessAnalyticsWebService.onGridViewLoaded(
                        BusinessAnalyticsViewName.BROWSE_KIND_POPULAR, searchCriteria.kindId.toString(),
                        searchResult.hits, searchCriteria, sequence
                )
            } else if (featured) {
                businessAnalyticsWebService.onGridViewLoaded(
                        BusinessAnalyticsViewName.BROWSE_KIND_FEATURED, searchCriteria.kindId.toString(),
                        searchResult.hits, searchCriteria, sequence
                )
            }
        }
    }
}
