/*
 * Logs a grid-view-loaded event for the favorite-artists view. It rebuilds the request input for
 * the current page of favorite artists and starts from the shared base event data. It then adds
 * the interaction category and label, the view name, and a value built from that input and the
 * loaded artists. The finished event goes out through the analytics web service.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.graphql.SearchPagination

class BusinessAnalyticsServiceImplOnFavoriteArtistsGridViewLoaded(
    private val query: String,
    private val page: Int,
    private val audience: Audience,
    private val sort: FavoritesSort,
    private val impl: BusinessAnalyticsServiceImpl,
    private val items: List<Any>,
) {
  fun invoke() {
    try {
      // Pagination always uses a fixed page size of 25, whatever the caller loaded.
      val requestInput = hashMapOf<String, Any>(
          "favoriteItemType" to FavoriteItemType.ARTIST,
          "q" to query,
          "pagination" to SearchPagination(page, 25),
          "audience" to audience,
      ).apply {
        if (sort != FavoritesSort.NONE) {
          put("favoritesSort", sort)
        }
      }
      val webService = impl.analyticsWebService
      // With no web service, the event is neither built nor sent.
      if (webService != null) {
        BusinessAnalyticsServiceImpl.createBaseEventData()
            .apply {
              impl.putGridViewLoadedInteractionCategoryLabel(this)
              put("view",
                  BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.FAVORITE_ARTIST))
              // Items that are not ArtistSummary are dropped before the value is built, so mixed
              // lists are accepted.
              put("value", impl.createFavoriteArtistGridLoadValue(requestInput, items.filterIsInstance<ArtistSummary>()))
            }
            .also {
              webService.logEvent(it)
            }
      }
    } catch (e: Throwable) {
    }
  }
}
