/*
 * Logs a PAGE_LOAD in the REGISTRATION category, labelled connect_with_your_library, against the
 * library info view. Nothing is sent without a web service, and any Throwable is swallowed.
 */
package o.com.soldavo.android.analytics

class OnRegistrationConnectToLibraryDisplayed(private val impl: BusinessAnalyticsServiceImpl) {
    operator fun invoke() {
      try {
        impl.analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
          set("interactionType", "PAGE_LOAD")
          set("category", "REGISTRATION")
          set("label", "connect_with_your_library")
          set("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_LIBRARY_INFO))
        })
      } catch (t: Throwable) {}
    }
  }
