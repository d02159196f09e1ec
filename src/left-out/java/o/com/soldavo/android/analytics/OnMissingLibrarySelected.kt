/*
 * Sends a REGISTRATION EVENT with a fixed label against the find-library view name. Nothing is
 * sent when analyticsWebService is null, and any Throwable thrown while building or logging is
 * swallowed.
 */
package o.com.soldavo.android.analytics

class OnMissingLibrarySelected(private val impl: BusinessAnalyticsServiceImpl) {
    operator fun invoke() {
      try {
        impl.analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
          set("interactionType", "EVENT")
          set("category", "REGISTRATION")
          set("label", "request_hoopla_here")
          set("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_FIND_LIBRARY))
        })
      } catch (t: Throwable) {}
    }
  }
