/*
 * Logs a grid-loaded event for a given view, with a JSON value that wraps the criteria object and
 * the items array. The view field holds the name plus the id when one is given, and is left unset
 * for UNKNOWN.
 */
package o.com.soldavo.android.analytics

import java.io.Serializable

suspend fun onGridViewLoaded(
    impl: BusinessAnalyticsServiceImpl,
    viewName: BusinessAnalyticsViewName,
    viewId: String?,
    criteria: Serializable?,
    items: List<Any>,
    eventSource: String?
) {
    try {
        impl.analyticsWebService?.let {
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()

            impl.putGridViewLoadedInteractionCategoryLabel(data)

            // An id of "-1" counts as absent, so only the name is used; a null id still passes
            // this check.
            if (viewName != BusinessAnalyticsViewName.UNKNOWN && viewId != (-1L).toString()) {
                data["view"] = BusinessAnalyticsServiceImpl.createViewEventNameAndId(viewName, viewId)
            } else if (viewName != BusinessAnalyticsViewName.UNKNOWN) {
                data["view"] = BusinessAnalyticsServiceImpl.createViewEventName(viewName)
            }

            // This produces {"criteria":…,"items":…}, with both pieces inserted exactly as their
            // builders return them.
            val sb = StringBuilder()
            sb.append("{\"criteria\":")
            sb.append(impl.createCriteriaObject(criteria))
            sb.append(",\"items\":")
            sb.append(BusinessAnalyticsServiceImpl.createItemsArray(items))
            sb.append("}")

            data["value"] = sb.toString()

            data["eventSource"] = eventSource

            it.logEvent(data)
        }
    } catch (e: Throwable) {
        // do nothing
    }
}
