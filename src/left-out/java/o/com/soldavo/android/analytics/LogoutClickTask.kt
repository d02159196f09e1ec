/*
 * Sends a fixed logout click event tagged with the settings view; nothing is sent without a web
 * service, and any exception is dropped.
 */
package o.com.soldavo.android.analytics

class LogoutClickTask(
    private val impl: BusinessAnalyticsServiceImpl
) {
    fun run() {
        try {
            impl.analyticsWebService?.let {
                val data = impl.createBaseEventData()
                data["interactionType"] = "EVENT"
                data["category"] = "CLICK"
                data["label"] = "logout"
                data["view"] = impl.createViewEventName(BusinessAnalyticsViewName.SETTINGS)
                it.logEvent(data)
            }
        } catch (t: Throwable) { }

    }
}
