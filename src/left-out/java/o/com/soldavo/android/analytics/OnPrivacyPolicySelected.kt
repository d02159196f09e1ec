/*
 * Logs a REGISTRATION EVENT labelled privacy_policy against the welcome view. Nothing is sent when
 * the web service is null, and thrown errors are swallowed.
 */
package o.com.soldavo.android.analytics

class OnPrivacyPolicySelected(private val impl: BusinessAnalyticsServiceImpl) {
    operator fun invoke() {
      try {
        impl.analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
          set("interactionType", "EVENT")
          set("category", "REGISTRATION")
          set("label", "privacy_policy")
          set("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_WELCOME))
        })
      } catch (t: Throwable) {}
    }
  }
