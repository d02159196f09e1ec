/*
 * Builds and logs a grid-view-loaded event for a series browse screen, tagged with the series id,
 * whose value is JSON holding the search criteria and one object per hit; nothing is logged
 * without a web service, and any throw is swallowed.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.bean.KindName
import o.com.soldavo.android.bean.graphql.SearchCriteria
import o.com.soldavo.android.bean.graphql.SeriesSearchResult

internal suspend fun BusinessAnalyticsServiceImpl.onBookSeriesGridViewLoaded(
    criteria: SearchCriteria,
    searchResult: SeriesSearchResult,
    kindName: KindName
) {
    try {
        analyticsWebService?.let { service ->
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
            putGridViewLoadedInteractionCategoryLabel(eventData)
            eventData["view"] = BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                BusinessAnalyticsViewName.BROWSE_SERIES, criteria.seriesId.toString()
            )
            val kindNameString = kindName.name
            // The JSON is built by hand, e.g. two hits give {"criteria":…,"items":[h1,h2]}, and no
            // hits give an empty items array.
            eventData["value"] =
                "{\"criteria\":${createCriteriaObject(criteria)},\"items\":[" +
                        searchResult.hits.joinToString(",") { it.createHitObject(kindNameString) } + "]}"
            service.logEvent(eventData)
        }
    } catch (ignored: Throwable) {
    }
}
