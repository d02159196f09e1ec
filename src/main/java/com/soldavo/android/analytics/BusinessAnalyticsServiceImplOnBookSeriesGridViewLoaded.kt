/*
 * Reports that a book series grid has loaded, using the shared grid-loaded fields and a
 * BROWSE_SERIES view keyed by the series id. The value is built from the search criteria and the
 * result hits.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.SeriesSearchResult

fun BusinessAnalyticsServiceImpl.onBookSeriesGridViewLoaded(
    criteria: SearchCriteria, searchResult: SeriesSearchResult, kindName: KindName
) {
    try {
        analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
            putGridViewLoadedInteractionCategoryLabel(this)
            // The view id comes from criteria.seriesId, not from the search result. A series id of
            // 42 gives the BROWSE_SERIES view paired with "42".
            put(
                "view",
                BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                    BusinessAnalyticsViewName.BROWSE_SERIES, criteria.seriesId.toString()
                )
            )
            // Only the criteria and the result hits reach the value.
            put("value", createSeriesGridLoadValue(criteria, searchResult.hits))
        })
    } catch (ignore: Throwable) {
    }
}
