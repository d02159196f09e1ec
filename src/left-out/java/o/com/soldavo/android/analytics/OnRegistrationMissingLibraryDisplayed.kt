/*
 * Logs a REGISTRATION PAGE_LOAD labelled cant_find_library against the request view name. It is
 * skipped when analyticsWebService is null, and any thrown error is swallowed.
 */
package o.com.soldavo.android.analytics

class OnRegistrationMissingLibraryDisplayed(private val impl: BusinessAnalyticsServiceImpl) {
    operator fun invoke() {
      try {
        impl.analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
          set("interactionType", "PAGE_LOAD")
          set("category", "REGISTRATION")
          set("label", "cant_find_library")
          set("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_REQUEST_HOOPLA))
        })
      } catch (t: Throwable) {}
    }
  }
