/*
 * Logs an app event when the review terms of use modal is shown, under the registration category;
 * unlike the page-load loggers it sets no view field, and errors are ignored.
 */
package com.soldavo.android.analytics

// logging failures are ignored
internal class OnReviewTermsOfUseDisplayedLogger(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun run() {
        try {
            impl.analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    put("interactionType", "APP_EVENT")

                    put("category", "REGISTRATION")
                    put("label", "review_terms_of_use_modal")
                }
            )
        } catch (ignored: Throwable) {
        }
    }
}
