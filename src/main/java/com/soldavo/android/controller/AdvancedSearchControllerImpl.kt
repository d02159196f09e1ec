/*
 * Builds the filter choices for an advanced search screen on a background IO coroutine and
 * delivers them through a callback on the main thread. loadAdvancedSearchData fetches enabled
 * kinds and languages from the web service and builds a fixed list of date ranges. Only for a user
 * with a non-blank auth token does it also derive license and availability filters, from library
 * settings cached in preferences. Any throwable raised while building the filters is reported
 * through the failure callback with a generic error message instead of the data.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.DefaultFrameworkService
import com.soldavo.android.R
import com.soldavo.android.bean.AvailabilityFilterInfo
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.Language
import com.soldavo.android.bean.LicenseFilterType
import com.soldavo.android.bean.graphql.AdvanceSearchFilters
import com.soldavo.android.bean.graphql.AvailabilityFilter
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.DateFilter
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.KindFilter
import com.soldavo.android.bean.graphql.LanguageFilter
import com.soldavo.android.bean.graphql.LicenseFilter
import com.soldavo.android.bean.graphql.PatronLibrarySettings
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdvancedSearchControllerImpl : AdvancedSearchController {

    val framework = Framework.instance
    val analytics = framework.businessAnalyticsService

    /**
     * Read only when a result is ready to deliver, so it can be set after the load starts; if it
     * is still null at that point, the result is dropped.
     */
    var callback: AdvancedSearchController.Callback? = null

    @Suppress("BlockingMethodInNonBlockingContext", "TooGenericExceptionCaught")
    fun loadAdvancedSearchData() {
        // Each call creates a fresh scope with no parent job, so repeated calls run independent
        // loads and nothing here cancels them.
        CoroutineScope(Dispatchers.IO).launch {
            val preferences = DefaultFrameworkService.instance
            val webService = framework.webService
            try {
                val graphQLWebService = webService.graphQLWebService

                // The "all format types" entry with id 0 always comes first. The enabled kinds
                // follow in the order the server returns them. If the response is not an
                // OkWithDataResponse, the list holds only that first entry.
                val kindFilters = ArrayList<KindFilter>().apply {
                    add(
                        KindFilter(
                            Framework.getString(R.string.all_format_types_label),
                            0L
                        )
                    )

                    val response = webService.enabledKinds
                    if (response is OkWithDataResponse<*>) {
                        @Suppress("UNCHECKED_CAST")
                        for (kind in response.data as List<Kind>) add(
                            KindFilter(
                                kind.plural,
                                kind.id.toLong()
                            )
                        )
                    }
                }

                val languageFilters = ArrayList<LanguageFilter>().apply {
                    val languagesResponse = webService.getLanguages()
                    if (languagesResponse is OkWithDataResponse<*>) {
                        @Suppress("UNCHECKED_CAST")
                        for (language in languagesResponse.data as List<Language>) add(
                            LanguageFilter(language.label, language.id)
                        )
                    }
                    // Sorting happens before the "all languages" entry is inserted, so that entry
                    // stays at index 0 whatever its label. For example, server labels French and
                    // English give [All, English, French].
                    sortBy { it.label }
                    add(
                        0,
                        LanguageFilter(
                            Framework.getString(R.string.all_languages_label),
                            0L
                        )
                    )
                }

                val dateFilters = listOf(
                    DateFilter(Framework.getString(R.string.all_dates_label), DateRange.ALL),
                    DateFilter(
                        Framework.getString(R.string.last_7_days_label),
                        DateRange.LAST_7_DAYS
                    ),
                    DateFilter(
                        Framework.getString(R.string.last_30_days_label),
                        DateRange.LAST_30_DAYS
                    ),
                    DateFilter(
                        Framework.getString(R.string.last_3_months_label),
                        DateRange.LAST_3_MONTHS
                    ),
                    DateFilter(
                        Framework.getString(R.string.last_6_months_label),
                        DateRange.LAST_6_MONTHS
                    ),
                    DateFilter(
                        Framework.getString(R.string.last_12_months_label),
                        DateRange.LAST_12_MONTHS
                    )
                )
                // These defaults stay in place for a user without an auth token: no license
                // filters, no availability filters and a default index of 0.
                var licenseFilters = emptyList<LicenseFilter>()
                var availabilityFilters = emptyList<AvailabilityFilter>()
                var defaultAvailabilityIndex = 0

                if (framework.user.authToken.isNotBlank()) {
                    // cached settings are fetched from the library once and then reused
                    val availabilityFilterInfo =
                        preferences.availabilityFilterInfo ?: run {
                            val response = webService.getPatronLibrarySettings()

                            if (response is OkWithDataResponse<*>) {
                                (response.data as PatronLibrarySettings?)?.let {
                                    preferences.availabilityFilterInfo =
                                        AvailabilityFilterInfo(it.enablePPU, it.enableEST, it.enableTitleRequests)
                                }
                            }
                            // If the fetch failed or returned null data, this read gives null. The
                            // !! then throws, and the catch below turns that into the failure
                            // callback.
                            preferences.availabilityFilterInfo
                        }!!

                    // All three license choices are offered only when both PPU and EST are
                    // enabled. If either is disabled, the list is empty.
                    licenseFilters =
                        if (availabilityFilterInfo.ppuEnabled && availabilityFilterInfo.estEnabled) {
                            listOf(
                                LicenseFilter(
                                    Framework.getString(LicenseFilterType.ALL.getStringId()),
                                    LicenseFilterType.ALL
                                ),
                                LicenseFilter(
                                    Framework.getString(LicenseFilterType.PPU.getStringId()),
                                    LicenseFilterType.PPU
                                ),
                                LicenseFilter(
                                    Framework.getString(LicenseFilterType.EST.getStringId()),
                                    LicenseFilterType.EST
                                )
                            )
                        } else {
                            emptyList()
                        }

                    val defaultAvailabilityFilter = framework.userPreferencesDataStore.defaultAvailabilityFilter
                    // While mapping, the position of the type that matches the stored default is
                    // recorded. For example, displayable types [A, B, C] with default B give index
                    // 1. If no type matches, the index stays 0, and if several match, the last one
                    // wins.
                    availabilityFilters = AvailabilityType.asDisplayableAvailabilities(
                        availabilityFilterInfo
                    ).mapIndexed { index, availabilityType ->
                        if (availabilityType == defaultAvailabilityFilter) {
                            defaultAvailabilityIndex = index
                        }
                        AvailabilityFilter(
                            preferences.getString(availabilityType.stringId),
                            availabilityType
                        )
                    }
                }

                // The callback is invoked on the main dispatcher, and only after every list has
                // been built.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onAdvancedSearchDataLoaded(
                        AdvanceSearchFilters(
                            kindFilters,
                            dateFilters,
                            licenseFilters,
                            languageFilters,
                            availabilityFilters,
                            defaultAvailabilityIndex
                        )
                    )
                }
            } catch (t: Throwable) {
                // This catch covers any Throwable from the fetches, the unchecked list casts or
                // the !!, so the caller receives either the data or this generic error message.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onAdvanceSearchDataLoadFailed(Framework.getString(R.string.generic_error))
                }
            }
        }
    }
}
