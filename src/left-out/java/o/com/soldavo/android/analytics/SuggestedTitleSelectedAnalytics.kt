/*
 * Logs a SEARCH event for a chosen title suggestion, starting from the shared base event data and
 * adding the suggestion's label as the value.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.bean.SearchSuggestion

class SuggestedTitleSelectedAnalytics(val impl: BusinessAnalyticsServiceImpl, val suggestion: SearchSuggestion) {
    fun run() {
        try {
            // Without an analyticsWebService nothing is built or logged, because the safe call
            // short-circuits.
            impl.analyticsWebService?.logEvent(
                    BusinessAnalyticsServiceImpl
                            .createBaseEventData()
                            .apply {
                                put("interactionType", "EVENT")
                                put("category", "SEARCH")
                                put("label", "search_suggestion_title_click")
                                put("value", suggestion.label)
                            }
            )
        } catch (t: Throwable) {
            // analytics failures are ignored
        }
    }
}
