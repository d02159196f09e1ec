/*
 * Logs a grid-loaded analytics event for the favorite series view. It builds a criteria map from
 * the query, page, audience and sort, then hands that map and the items to the service's series
 * value builder. Nothing is sent without a web service, and any error is swallowed.
 */
package o.com.soldavo.android.analytics

import o.com.soldavo.android.bean.graphql.Audience
import o.com.soldavo.android.bean.graphql.FavoriteItemType
import o.com.soldavo.android.bean.graphql.FavoritesSort
import o.com.soldavo.android.bean.graphql.SearchPagination

suspend fun onFavoriteSeriesGridViewLoaded(
    impl: BusinessAnalyticsServiceImpl,
    query: String?,
    page: Int,
    audienceFilter: Audience?,
    sortOption: FavoritesSort?,
    items: List<Any>
) {
    try {
        // The page size is fixed at 25, so page 2 is reported as SearchPagination(2, 25).
        val criteria = hashMapOf(
            "favoriteItemType" to FavoriteItemType.SERIES,
            "q" to query,
            "pagination" to SearchPagination(page, 25),
            "audience" to audienceFilter
        )

        // A null sortOption also differs from NONE, so it is stored under favoritesSort as a null
        // value.
        if (sortOption != FavoritesSort.NONE) {
            criteria["favoritesSort"] = sortOption
        }

        impl.analyticsWebService?.let {
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()
            impl.putGridViewLoadedInteractionCategoryLabel(data)
            data["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.FAVORITE_SERIES)
            data["value"] = impl.createSeriesGridLoadValue(criteria, items)

            it.logEvent(data)
        }
    } catch (e: Throwable) {
        // do nothing
    }
}
