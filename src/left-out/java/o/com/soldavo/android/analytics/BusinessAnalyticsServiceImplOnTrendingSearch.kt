/*
 * Logs a click on a trending search as one SEARCH event, labelled trending_search_click, through
 * the service's analytics web service.
 */
package o.com.soldavo.android.analytics

import o.com.soldavo.android.webservices.manager.BusinessAnalyticsWebService

class BusinessAnalyticsServiceImplOnTrendingSearch(
    private val analyticsService: BusinessAnalyticsServiceImpl,
    private val trendingSearchTerm: String
) {

    fun invokeSuspend() {
        try {
            val webService: BusinessAnalyticsWebService? = analyticsService.analyticsWebService
            if (webService != null) {
                val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
                val searchTerm = trendingSearchTerm
                eventData.put("interactionType", "EVENT")
                eventData.put("category", "SEARCH")
                eventData.put("label", "trending_search_click")
                // The term is sent unchanged as the value, so an empty term is still logged. With
                // no web service nothing is sent, and any error is swallowed.
                eventData.put("value", searchTerm)
                webService.logEvent(eventData)
            }
        } catch (e: Throwable) {
            // Analytics failures are ignored.
        }
    }
}
