/*
 * Logs one REGISTRATION event labelled review_terms_use_clicked through the service's analytics
 * web service.
 */
package o.com.soldavo.android.analytics

import o.com.soldavo.android.webservices.manager.BusinessAnalyticsWebService

class BusinessAnalyticsServiceImplOnTermsOfUseReviewClicked(
    private val analyticsService: BusinessAnalyticsServiceImpl
) {

    fun invokeSuspend() {
        try {
            val analyticsWebService: BusinessAnalyticsWebService? = analyticsService.analyticsWebService
            // The event is built and sent only when the web service is non-null. The surrounding
            // catch drops any error, so a failed send stays invisible to the caller.
            if (analyticsWebService != null) {
                val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
                eventData.put("interactionType", "EVENT")
                eventData.put("category", "REGISTRATION")
                eventData.put("label", "review_terms_use_clicked")
                analyticsWebService.logEvent(eventData)
            }
        } catch (e: Throwable) {
            // Analytics failures are ignored.
        }
    }
}
