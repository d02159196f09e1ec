/*
 * Turns a submitted advanced search into one SEARCH event whose value holds only the filters the
 * user changed from their defaults. It builds a JSON object of those filters first, then
 * serializes it into the base event data.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.AdvancedSearchData
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.DateRange

import org.json.JSONObject

/**
 * Each filter is added only when it differs from its default: non-empty text, a date range other
 * than ALL, a nonzero id, or a non-default enum. A search with only the title "Dune" yields
 * {"title":"Dune"}.
 */
fun BusinessAnalyticsServiceImpl.onAdvancedSearch(searchData: AdvancedSearchData) {
    try {
        val value = JSONObject()

        with(searchData) {
            if (query.isNotEmpty()) {
                value.put("q", query)
            }
            if (artistName.isNotEmpty()) {
                value.put("artistName", artistName)
            }
            if (genreName.isNotEmpty()) {
                value.put("genreName", genreName)
            }
            if (displayDate != DateRange.ALL) {
                value.put("displayDate", displayDate.toString())
            }
            if (isbn.isNotEmpty()) {
                value.put("isbn", isbn)
            }
            // Ids are sent as strings, so kindId 5 becomes "5". An id of zero is treated as unset
            // and is skipped.
            if (kindId != 0L) {
                value.put("kindId", kindId.toString())
            }
            if (languageId != 0L) {
                value.put("languageId", languageId.toString())
            }
            if (publisherName.isNotEmpty()) {
                value.put("publisherName", publisherName)
            }
            if (releaseDate != DateRange.ALL) {
                value.put("releaseDate", releaseDate.toString())
            }
            if (seriesName.isNotEmpty()) {
                value.put("seriesName", seriesName)
            }
            if (title.isNotEmpty()) {
                value.put("title", title)
            }
            if (availability != AvailabilityType.ALL_TITLES) {
                value.put("availability", availability.name)
            }
            // The license type is reported under the key borrowType.
            if (licenseType != LicenseType.NONE) {
                value.put("borrowType", licenseType.toString())
            }
        }

        // Nothing is sent when analyticsWebService is null. Any exception, including one from the
        // JSON puts, is swallowed here and does not reach the caller.
        analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
            put("interactionType", "EVENT")
            put("category", "SEARCH")
            put("label", "advanced_search_submit")
            // The filters are sent as a serialized string, not as a nested object.
            put("value", value.toString())
        })
    } catch (ignore: Throwable) {
    }
}
