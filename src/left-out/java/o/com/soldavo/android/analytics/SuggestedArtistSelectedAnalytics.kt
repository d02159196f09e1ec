/*
 * Logs a SEARCH event when an artist suggestion is picked, with the suggestion's label as its
 * value, built on the shared base event data.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.bean.SearchSuggestion

class SuggestedArtistSelectedAnalytics(val impl: BusinessAnalyticsServiceImpl, val suggestion: SearchSuggestion) {
    fun run() {
        try {
            // A null analyticsWebService skips the call, so no payload is built and nothing is
            // sent.
            impl.analyticsWebService?.logEvent(
                    BusinessAnalyticsServiceImpl
                            .createBaseEventData()
                            .apply {
                                put("interactionType", "EVENT")
                                put("category", "SEARCH")
                                put("label", "search_suggestion_artist_click")
                                put("value", suggestion.label)
                            }
            )
        } catch (t: Throwable) {
            // analytics failures are ignored
        }
    }
}
