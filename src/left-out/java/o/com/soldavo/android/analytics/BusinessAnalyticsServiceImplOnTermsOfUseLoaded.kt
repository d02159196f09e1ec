/*
 * Records a PAGE_LOAD event for the registration terms-of-use view through the service's analytics
 * web service.
 */
package o.com.soldavo.android.analytics

import o.com.soldavo.android.webservices.manager.BusinessAnalyticsWebService

class BusinessAnalyticsServiceImplOnTermsOfUseLoaded(
    private val analyticsService: BusinessAnalyticsServiceImpl
) {

    fun invokeSuspend() {
        try {
            val analyticsWebService: BusinessAnalyticsWebService? = analyticsService.analyticsWebService
            if (analyticsWebService != null) {
                val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
                // Only the interaction type and the view are added; no category or label is set.
                // Without a web service nothing is sent, and failures are swallowed by the catch.
                eventData.put("interactionType", "PAGE_LOAD")
                eventData.put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_TERMS_USE))
                analyticsWebService.logEvent(eventData)
            }
        } catch (e: Throwable) {
            // Analytics failures are ignored.
        }
    }
}
