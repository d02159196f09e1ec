/*
 * Logs one REGISTRATION event labelled decline_terms_use_clicked through the service's analytics
 * web service.
 */
package o.com.soldavo.android.analytics

import o.com.soldavo.android.webservices.manager.BusinessAnalyticsWebService

class BusinessAnalyticsServiceImplOnTermsOfUseDeclined(
    private val analyticsService: BusinessAnalyticsServiceImpl
) {

    fun invokeSuspend() {
        try {
            val analyticsWebService: BusinessAnalyticsWebService? = analyticsService.analyticsWebService
            if (analyticsWebService != null) {
                val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
                eventData.put("interactionType", "EVENT")
                eventData.put("category", "REGISTRATION")
                eventData.put("label", "decline_terms_use_clicked")
                // Unlike the confirmation events, this one also carries a view, built by
                // createViewEventName from REGISTRATION_TERMS_USE. The whole event is skipped when
                // no web service is set, and any thrown error is ignored.
                eventData.put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_TERMS_USE))
                analyticsWebService.logEvent(eventData)
            }
        } catch (e: Throwable) {
            // Analytics failures are ignored.
        }
    }
}
