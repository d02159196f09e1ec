/*
 * Logs that the account-locked modal was shown, as an APP_EVENT in the REGISTRATION category with
 * no value or view field.
 */
package o.com.soldavo.android.analytics

class TermsOfUseAccountLockedDisplayedAnalytics(private val impl: BusinessAnalyticsServiceImpl) {

    fun run() {
        try {
            impl.analyticsWebService?.logEvent(
                    BusinessAnalyticsServiceImpl
                            .createBaseEventData()
                            .apply {
                                // APP_EVENT here differs from the EVENT used for the review click
                                // on this modal.
                                put("interactionType", "APP_EVENT")
                                put("category", "REGISTRATION")
                                put("label", "account_locked_modal")
                            }
            )
        } catch (t: Throwable) {
            // analytics failures are ignored
        }
    }

}
