/*
 * Passes book series search hits to the controller's callback. A blank auth token picks the
 * unauthenticated variant, and any other token picks the normal one. Both get the same series
 * fields, hits, filters and page.
 */
package com.soldavo.android.controller

import o.com.soldavo.android.bean.graphql.SeriesSearchResult
import kotlin.text.isBlank
import java.util.LinkedHashMap

private suspend fun BrowseSeriesControllerImpl.fetchBookSeriesResults(result: SeriesSearchResult, updatedFilters: LinkedHashMap<String, SortOption>, page: Int) {
    if (framework.user.authToken.isBlank()) {
        // With no callback set, nothing is reported.
        val resultsCallback = callback;
        if (resultsCallback != null) {
            resultsCallback.onUnauthenticatedBookSeriesResults(series.name, series.kind, series.isFavorited, estEnabled, result.hits, updatedFilters, page);
        }
    } else {
        val resultsCallback = callback;
        if (resultsCallback != null) {
            resultsCallback.onBookSeriesResults(series.name, series.kind, series.isFavorited, estEnabled, result.hits, updatedFilters, page);
        }
    }

}
