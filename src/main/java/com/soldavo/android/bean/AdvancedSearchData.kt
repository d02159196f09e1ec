package com.soldavo.android.bean

import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.DateRange

/**
 * The fields of one advanced search as the patron submitted them. Empty strings, 0 ids,
 * DateRange.ALL, AvailabilityType.ALL_TITLES and LicenseType.NONE mean "not set".
 */
data class AdvancedSearchData(
        val query: String,
        val artistName: String,
        val genreName: String,
        val displayDate: DateRange,
        val isbn: String,
        val kindId: Long,
        val languageId: Long,
        val publisherName: String,
        val releaseDate: DateRange,
        val seriesName: String,
        val title: String,
        val availability: AvailabilityType,
        val licenseType: LicenseType
)
