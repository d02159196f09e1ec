/*
 * Logs a tap on an artist search suggestion as a SEARCH event whose value is the suggestion's
 * label; no view field is set.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.SearchSuggestion

internal fun BusinessAnalyticsServiceImpl.logSuggestedArtistSelected(suggestion: SearchSuggestion) {
    // Errors are swallowed, so a failed send never reaches the caller, and a null web service
    // skips the event.
    try {
        analyticsWebService?.let { webService ->
            val analyticsData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "SEARCH")
                put("label", "search_suggestion_artist_click")
                put("value", suggestion.label)
            }
            webService.logEvent(analyticsData)
        }
    } catch (_: Throwable) {
    }
}
