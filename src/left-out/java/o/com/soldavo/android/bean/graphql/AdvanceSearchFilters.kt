/*
 * Bundles option lists per search category; kind and language use mutable ArrayList, the rest
 * read-only List.
 */
package o.com.soldavo.android.bean.graphql

data class AdvanceSearchFilters(
    val kindFilters: ArrayList<KindFilter>,
    val dateFilters: List<DateFilter>,
    val licenseFilters: List<LicenseFilter>,
    val languageFilters: ArrayList<LanguageFilter>,
    val availabilityFilters: List<AvailabilityFilter>,
    val defaultAvailabilityIndex: Int
)
