/*
 * Bundles the label/value option lists for each advanced-search filter category, plus
 * defaultAvailabilityIndex, an Int held beside availabilityFilters.
 */
package com.soldavo.android.bean.graphql

data class AdvanceSearchFilters(
    val kindFilters: ArrayList<KindFilter>,
    val dateFilters: List<DateFilter>,
    val licenseFilters: List<LicenseFilter>,
    val languageFilters: ArrayList<LanguageFilter>,
    val availabilityFilters: List<AvailabilityFilter>,
    val defaultAvailabilityIndex: Int,
)
