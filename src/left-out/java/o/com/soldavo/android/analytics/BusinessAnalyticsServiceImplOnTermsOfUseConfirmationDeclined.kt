/*
 * Sends one EVENT in the REGISTRATION category, labelled decline_confirmation_clicked, through the
 * service's analytics web service.
 */
package o.com.soldavo.android.analytics

import o.com.soldavo.android.webservices.manager.BusinessAnalyticsWebService

class BusinessAnalyticsServiceImplOnTermsOfUseConfirmationDeclined(
    private val analyticsService: BusinessAnalyticsServiceImpl
) {

    fun invokeSuspend() {
        try {
            val analyticsWebService: BusinessAnalyticsWebService? = analyticsService.analyticsWebService
            // A null web service means nothing is logged. Errors thrown anywhere in the try,
            // including by logEvent, are caught and dropped.
            if (analyticsWebService != null) {
                val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
                eventData.put("interactionType", "EVENT")
                eventData.put("category", "REGISTRATION")
                eventData.put("label", "decline_confirmation_clicked")
                analyticsWebService.logEvent(eventData)
            }
        } catch (e: Throwable) {
            // Analytics failures are ignored.
        }
    }
}
