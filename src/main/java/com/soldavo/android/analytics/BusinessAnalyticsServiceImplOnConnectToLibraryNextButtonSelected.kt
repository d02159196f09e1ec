/*
 * Sends a registration event when the library-card submit button is pressed, recording whether the
 * card is provisional.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onConnectToLibraryNextButtonSelected(provisional: Boolean) {
    try {
        analyticsWebService?.run {
            val baseEventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "REGISTRATION")
                put("label", "submit_card")
                put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_LIBRARY_INFO))
                // The boolean is quoted inside the JSON, so false gives {"provisional":"false"},
                // unlike the unquoted feedback flag in chat events.
                put("value", "{\"provisional\":\"$provisional\"}")
            }
            logEvent(baseEventData)
        }
    } catch (ignored: Throwable) {
    }
}
