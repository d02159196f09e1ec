/*
 * Logs one page-load event for the registration welcome view, filling the shared base event data
 * with fixed category, label and view fields; any throwable from building or sending it is
 * swallowed.
 */
package com.soldavo.android.analytics

// logging failures are ignored
internal class OnRegistrationWelcomeDisplayedLogger(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun run() {
        try {
            // A null web service means nothing is sent.
            impl.analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    put("interactionType", "PAGE_LOAD")

                    put("category", "REGISTRATION")
                    put("label", "registration_welcome")
                    put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_WELCOME))
                }
            )
        } catch (ignored: Throwable) {
        }
    }
}
