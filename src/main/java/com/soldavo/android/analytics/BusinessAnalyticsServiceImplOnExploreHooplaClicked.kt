/*
 * Sends one analytics event when the explore control on the welcome view is clicked. invoke fills
 * a base event map with the EVENT interaction type, the CLICK category, its label and the welcome
 * view name, then passes the map to logEvent.
 */
package com.soldavo.android.analytics

class BusinessAnalyticsServiceImplOnExploreHooplaClicked(
    private val impl: BusinessAnalyticsServiceImpl,
) {
  fun invoke() {
    try {
      val webService = impl.analyticsWebService
      // Without a web service nothing is built or sent; any failure is swallowed silently.
      if (webService != null) {
        BusinessAnalyticsServiceImpl.createBaseEventData()
            .apply {
              put("interactionType", "EVENT")
              put("category", "CLICK")
              put("label", "explore_hoopla")
              put("view",
                  BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.WELCOME))
            }
            .also { data ->
              webService.logEvent(data)
            }
      }
    } catch (e: Throwable) {
    }
  }
}
