/*
 * Reports that the favorite-artists grid loaded. The search criteria and the shown item ids travel
 * together as one JSON-shaped string in the event value.
 */
package o.com.soldavo.android.analytics

import o.com.soldavo.android.bean.graphql.Audience
import o.com.soldavo.android.bean.graphql.FavoriteItemType
import o.com.soldavo.android.bean.graphql.FavoritesSort
import o.com.soldavo.android.bean.graphql.SearchPagination

internal fun BusinessAnalyticsServiceImpl.logFavoriteArtistsGridViewLoaded(
    query: String?,
    page: Int,
    audience: Audience?,
    sort: FavoritesSort?,
    items: List<String>
) {
    return try {
        // Pagination always uses a page size of 25, whatever the page number.
        val criteriaMap = hashMapOf<String, Any?>(
            "favoriteItemType" to FavoriteItemType.ARTIST,
            "q" to query,
            "pagination" to SearchPagination(page, 25),
            "audience" to audience
        )

        // A null sort is not NONE, so it is added with a null value; only NONE is left out.
        if (sort != FavoritesSort.NONE) {
            criteriaMap["favoritesSort"] = sort
        }

        val webService = analyticsWebService

        if (webService != null) {
            val data = createBaseEventData().apply {
                putGridViewLoadedInteractionCategoryLabel(this)
                put("view", createViewEventName(BusinessAnalyticsViewName.FAVORITE_ARTIST))
                // For items a and b the value reads {"criteria":...,"items":["a","b"]}, with each
                // id quoted exactly as given.
                put("value", "{" +
                        "\"criteria\":" + createCriteriaObject(criteriaMap) + "," +
                        "\"items\":" + "[" + items.joinToString(",") { "\"$it\"" } + "]" +
                        "}")
            }

            webService.logEvent(data)
        }
    } catch (ignored: Throwable) {
    }
}
