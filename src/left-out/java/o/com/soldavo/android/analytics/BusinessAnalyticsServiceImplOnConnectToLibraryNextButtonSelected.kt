/*
 * Logs a registration event when the card is submitted on the library-info registration step,
 * recording whether the card is provisional.
 */
package o.com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onConnectToLibraryNextButtonSelected(provisional: Boolean) {
    try {
        analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    put("interactionType", "EVENT")
                    put("category", "REGISTRATION")
                    put("label", "submit_card")
                    put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_LIBRARY_INFO))
                    // The flag is quoted, so the value holds a string, for example
                    // {"provisional":"true"}.
                    put("value", "{\"provisional\":\"$provisional\"}")
                }
        )
    } catch (_: Throwable) {
    }
}
