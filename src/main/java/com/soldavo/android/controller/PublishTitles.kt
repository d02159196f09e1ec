/*
 * Sends a fetched page of titles to the callback and logs the grid load to analytics.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.graphql.CuratedBingePassContentCriteria
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.analytics.onBingePassBundleGridViewLoaded

internal fun BrowseMoreBingePassBundleControllerImpl.publishTitles(
    titles: List<BundledTitleListItem>,
    page: Int,
    query: String,
    filters: Map<FilterType, Filter>,
    searchCriteria: CuratedBingePassContentCriteria
) {
    // Only an empty first page counts as no results and skips analytics; an empty later page, such
    // as page 3, still goes to onResults and is logged.
    if (titles.isEmpty() && page == 1) {
        callback?.onNoResults(query, filters, page, itemsPerRow)
        return
    }

    callback?.onResults(
        titles,
        isBorrowed,
        filters,
        page,
        itemsPerRow
    )
    businessAnalyticsWebService.onBingePassBundleGridViewLoaded(searchCriteria, titles)
}
