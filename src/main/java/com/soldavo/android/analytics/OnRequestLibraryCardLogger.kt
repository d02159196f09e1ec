/*
 * Logs one registration event when a library card is requested, tagged with the library info view;
 * the base data comes from the shared companion helper and every throwable is discarded.
 */
package com.soldavo.android.analytics

// logging failures are ignored
internal class OnRequestLibraryCardLogger(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun run() {
        try {
            impl.analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    put("interactionType", "EVENT")

                    put("category", "REGISTRATION")
                    put("label", "request_card")
                    put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_LIBRARY_INFO))
                }
            )
        } catch (ignored: Throwable) {
        }
    }
}
