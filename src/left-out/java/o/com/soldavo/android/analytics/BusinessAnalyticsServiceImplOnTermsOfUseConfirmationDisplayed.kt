/*
 * Reports that the terms-of-use confirmation modal was shown, as one REGISTRATION event through
 * the service's analytics web service.
 */
package o.com.soldavo.android.analytics

import o.com.soldavo.android.webservices.manager.BusinessAnalyticsWebService

class BusinessAnalyticsServiceImplOnTermsOfUseConfirmationDisplayed(
    private val analyticsService: BusinessAnalyticsServiceImpl
) {

    fun invokeSuspend() {
        try {
            val analyticsWebService: BusinessAnalyticsWebService? = analyticsService.analyticsWebService
            if (analyticsWebService != null) {
                val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
                // This is tagged APP_EVENT rather than EVENT, which sets it apart from the click
                // events nearby. It is skipped when no web service is set, and any error is
                // swallowed.
                eventData.put("interactionType", "APP_EVENT")
                eventData.put("category", "REGISTRATION")
                eventData.put("label", "confirmation_terms_use_modal")
                analyticsWebService.logEvent(eventData)
            }
        } catch (e: Throwable) {
            // Analytics failures are ignored.
        }
    }
}
