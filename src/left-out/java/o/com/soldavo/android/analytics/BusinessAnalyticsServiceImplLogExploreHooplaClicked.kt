package o.com.soldavo.android.analytics

/**
 * Sends a click event with a fixed label for the welcome view. Without a web service nothing is
 * sent, and any failure is swallowed.
 */
internal fun BusinessAnalyticsServiceImpl.logExploreHooplaClicked() {
    return try {
        val finalWebService = analyticsWebService ?: return
        val data = createBaseEventData().apply {
            put("interactionType", "EVENT")
            put("category", "CLICK")
            put("label", "explore_hoopla")
            put("view", createViewEventName(BusinessAnalyticsViewName.WELCOME))
        }

        finalWebService.logEvent(data)
    } catch (ignored: Throwable) {
    }
}
