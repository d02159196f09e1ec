/*
 * Passes generic series search hits to the callback, choosing the unauthenticated variant when the
 * auth token is blank. Unlike the book variant, it sends kindName rather than series.kind.
 */
package com.soldavo.android.controller

import o.com.soldavo.android.bean.graphql.v2.SearchResult
import kotlin.text.isBlank
import java.util.LinkedHashMap

private suspend fun BrowseSeriesControllerImpl.fetchGenericSeriesResults(result: SearchResult, updatedFilters: LinkedHashMap<String, SortOption>, page: Int) {
    if (framework.user.authToken.isBlank()) {
        // With no callback set, nothing is reported.
        val resultsCallback = callback;
        if (resultsCallback != null) {
            resultsCallback.onUnauthenticatedGenericSeriesResults(series.name, kindName, series.isFavorited, estEnabled, result.hits, updatedFilters, page);
        }
    } else {
        val resultsCallback = callback;
        if (resultsCallback != null) {
            resultsCallback.onGenericSeriesResults(series.name, kindName, series.isFavorited, estEnabled, result.hits, updatedFilters, page);
        }
    }

}
