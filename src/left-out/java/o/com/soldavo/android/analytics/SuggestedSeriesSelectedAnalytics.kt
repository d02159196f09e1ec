/*
 * Logs a SEARCH event when a series suggestion is chosen, putting the suggestion's label in the
 * value field of the shared base event data.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.bean.SearchSuggestion

class SuggestedSeriesSelectedAnalytics(val impl: BusinessAnalyticsServiceImpl, val suggestion: SearchSuggestion) {
    fun run() {
        try {
            // When the impl has no web service, the safe call does nothing and the event is
            // dropped.
            impl.analyticsWebService?.logEvent(
                    BusinessAnalyticsServiceImpl
                            .createBaseEventData()
                            .apply {
                                put("interactionType", "EVENT")
                                put("category", "SEARCH")
                                put("label", "search_suggestion_series_click")
                                put("value", suggestion.label)
                            }
            )
        } catch (t: Throwable) {
            // analytics failures are ignored
        }
    }
}
