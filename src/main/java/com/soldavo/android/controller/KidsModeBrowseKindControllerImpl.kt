/*
 * Loads and pages a kids-mode grid of titles for one kind, reporting results or a generic error to
 * a fragment callback. initialize reads three preference flags, fetches filter labels, reads the
 * availability type, popular flag, license type and kind from the bundle, and runs the first
 * search. refine reruns the same search for any page and filter map. Both work on the IO
 * dispatcher and switch to the main dispatcher to reach the callback, which onActive sets and
 * onInactive clears. A refine before initialize has set the kind fields ends in the generic error.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.ui.fragment.KidsModeBrowseKindFragment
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

class KidsModeBrowseKindControllerImpl(override val webService: WebService) : KidsModeBrowseKindController {

    override val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val framework: Framework = Framework.instance

    private val businessAnalyticsWebService: BusinessAnalyticsServiceImpl = framework.businessAnalyticsService

    /**
     * Read once from device configuration and used as the page size of every search.
     */
    private val pageSize: Int = Framework.deviceConfiguration.infiniteScrollLimit

    /**
     * These fields are filled by initialize and read by every fetchTitles call.
     */
    private var popular = false
    private var kindId = -1L
    private lateinit var kindName: KindName
    private var ppuEnabled = false
    private var estEnabled = false
    private var requestsEnabled = false

    /**
     * Reading this before initialize assigns it throws, which the callers turn into the generic
     * error.
     */
    private lateinit var defaultAvailabilityType: AvailabilityType
    private var viewTitle: String = ""
    /**
     * Starts empty and is replaced only when the label request succeeds.
     */
    private var filterLabels: FilterLabels = FilterLabels()
    /**
     * Every result and failure goes through ?. on this field, so they are dropped while it is
     * null.
     */
    override var callback: KidsModeBrowseKindFragment? = null

    override fun initialize(bundle: Bundle?) {
        CoroutineScope(dispatcher).launch {
            try {
                val userPreferencesDataStore = framework.userPreferencesDataStore
                // The flags are read first; any failure here stops initialize before the bundle is
                // read or a search runs.
                this@KidsModeBrowseKindControllerImpl.ppuEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("ppu_enabled")
                this@KidsModeBrowseKindControllerImpl.estEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled")
                this@KidsModeBrowseKindControllerImpl.requestsEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("requests_enabled")
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
                return@launch
            }

            try {
                // A missing or wrongly typed extra falls back to ALL_TITLES.
                defaultAvailabilityType = (bundle?.getSerializable("EXTRA_AVAILABILITY_TYPE") as? AvailabilityType)
                    ?: AvailabilityType.ALL_TITLES

                // Keep the current labels if they can't be loaded
                filterLabels = try {
                    // A response that is not OkWithDataResponse fails the cast below and also
                    // lands in the catch.
                    val response = webService.getFilterLabels()
                    (response as OkWithDataResponse<FilterLabels>).data
                } catch (t: Throwable) {
                    filterLabels
                }

                popular = bundle?.getBoolean("EXTRA_IS_POPULAR") ?: false

                val licenseType = (bundle?.getSerializable("EXTRA_LICENSE_TYPE") as? LicenseType)
                    ?: LicenseType.NONE

                // A bundle with no kind throws here, so the outer catch reports the generic error.
                val kind = BundleUtil.extractKindFromBundle(bundle)!!

                kindId = kind.id
                // The title is looked up by the kind id as a string key, so id 12 reads key "12";
                // a missing key throws into the outer catch.
                viewTitle = filterLabels.kinds[kindId.toString()]!!
                kindName = KindName.fromString(kind.name)

                // The first load always asks for page 1 with the default filters built for this
                // kind.
                fetchTitles(
                    page = 1,
                    selectedFilters = AESCryptoUtil.getDefaultSelectedFiltersForBrowseKind(
                        kindId, viewTitle, ppuEnabled, estEnabled, requestsEnabled, licenseType, defaultAvailabilityType
                    )
                )
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    override fun refine(page: Int, filters: Map<FilterType, Filter>) {
        CoroutineScope(dispatcher).launch {
            try {
                fetchTitles(page, filters)
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    /**
     * Any failure propagates to the caller, whose catch reports the generic error.
     */
    @Throws(Exception::class)
    private fun fetchTitles(page: Int, selectedFilters: Map<FilterType, Filter>) {
        val searchCriteria: SearchCriteria = AESCryptoUtil.toSearchCriteria(
            true,
            selectedFilters,
            selectedPage = page,
            pageSize = pageSize
        ).copy(popular = popular)
        val response = (webService as WebServiceImpl).search(searchCriteria)

        val searchResponse = (response as OkWithDataResponse<SearchResult>).data

        val updatedFilters = AESCryptoUtil.generateNewFilters(
            selectedFilters,
            searchResponse.aggregations,
            filterLabels,
            defaultAvailabilityType,
            ppuEnabled,
            estEnabled,
            requestsEnabled,
            true
        )
        // The regenerated map gets the selected KIND entry back; a selected map without KIND
        // throws here.
        updatedFilters[FilterType.KIND] = selectedFilters[FilterType.KIND]!!

        // The callback is launched without waiting, so the analytics call below may run before it.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onResults(viewTitle, kindName, estEnabled, searchResponse.hits as List<TitleListItem>, updatedFilters, page)
        }

        // Analytics is sent only for pages with hits; an empty page past the last result sends
        // nothing.
        if (searchResponse.hits.isNotEmpty()) {
            businessAnalyticsWebService.onGridViewLoaded(
                BusinessAnalyticsViewName.BROWSE_KIND, kindId.toString(), searchResponse.hits, searchCriteria, searchResponse.algorithm
            )
        }
    }

    override fun onActive(context: Any?) {
        // A null context clears the callback, like onInactive.
        this.callback = context as KidsModeBrowseKindFragment?
    }

    override fun onInactive() {
        this.callback = null
    }
}
