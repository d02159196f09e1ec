/*
 * Logs a grid-view-loaded event for the bingepass content browse view. It joins the curated
 * criteria and the shown items into one value string. Nothing is sent without a web service, and
 * failures are ignored.
 */
package o.com.soldavo.android.analytics

import o.com.soldavo.android.bean.graphql.CuratedBingePassContentCriteria

internal fun BusinessAnalyticsServiceImpl.logBingePassBundleGridViewLoaded(
    criteria: CuratedBingePassContentCriteria,
    contentItems: List<Any>
) {
    try {
        analyticsWebService?.let { webService ->
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()
            putGridViewLoadedInteractionCategoryLabel(data)
            data["view"] =
                BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.BROWSE_BINGEPASS_CONTENT)
            val criteriaObject = createCuratedBingepassCriteriaObject(criteria)
            val itemsArray = BusinessAnalyticsServiceImpl.createItemsArray(contentItems)
            // The value is built with a string template, so criteriaObject and itemsArray go in
            // through their toString(). For example, the result is
            // {"criteria":{...},"items":[...]}.
            data["value"] =
                "{\"criteria\":$criteriaObject,\"items\":$itemsArray}"
            webService.logEvent(data)
        }
    } catch (e: Throwable) {
    }
}
