/*
 * Sends a login click event whose view is JSON from a ViewDetails built from the view name and the
 * optional kind id.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.ViewDetails

class LoginClickTask(
    private val impl: BusinessAnalyticsServiceImpl,
    private val viewName: BusinessAnalyticsViewName,
    private val kindId: Long?
) {
    fun run() {
        try {
            impl.analyticsWebService?.let {
                val data = impl.createBaseEventData()
                data["interactionType"] = "EVENT"
                data["category"] = "CLICK"
                data["label"] = "login"
                // A null kindId stays null instead of becoming text.
                data["view"] = impl.jsonUtil.toJson(ViewDetails(viewName.name, kindId?.toString()))
                it.logEvent(data)
            }
        } catch (t: Throwable) { }
    }
}
