/*
 * Logs a SEARCH click on one result title, tagged with the search algorithm and the title's id.
 * Errors are swallowed, and nothing is sent without analyticsWebService.
 */
package o.com.soldavo.android.analytics

import o.com.soldavo.android.bean.v4.TitleListItem

internal suspend fun BusinessAnalyticsServiceImpl.onSearchResultTitleSelected(algorithm: String, titleListItem: TitleListItem) {
    try {
        analyticsWebService?.run {
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
            eventData["interactionType"] = "EVENT"
            eventData["category"] = "SEARCH"
            eventData["label"] = "search_result_click"
            eventData["eventSource"] = algorithm
            eventData["value"] = titleListItem.id.toString()
            logEvent(eventData)
        }
    } catch (ignored: Throwable) {
    }
}
