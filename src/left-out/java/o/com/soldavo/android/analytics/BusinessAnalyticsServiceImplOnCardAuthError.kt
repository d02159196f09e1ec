/*
 * Logs a registration-category event labelled as a card authentication error, attributed to the
 * library-info registration view. Nothing is sent when analyticsWebService is null, and any thrown
 * error is swallowed.
 */
package o.com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onCardAuthError() {
    try {
        analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    put("interactionType", "EVENT")
                    put("category", "REGISTRATION")
                    put("label", "card_authentication_error")
                    put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_LIBRARY_INFO))
                }
        )
    } catch (_: Throwable) {
    }
}
