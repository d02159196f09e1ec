/*
 * Fetches one page of favorite titles for a kind and filter set through the shared framework web
 * service. It wraps the result in a ServerResponse, or returns null when the call throws.
 */
package com.soldavo.android.task.v2.datafetcher

import com.soldavo.android.bean.graphql.FavoritesFilter
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.ServerResponse

import java.io.Serializable

class FavoritesDataFetcher(val kindId: Long, val filters: FavoritesFilter) : DataFetcher, Serializable {

    override fun fetchMoreData(currentOffset: Int): ServerResponse? {
        try {
            // Maps the offset to a one-based page of 25 items: offset 0 gives page 1, 25 gives
            // page 2, and 30 gives ceil(2.2), which is page 3.
            val page = Math.ceil((currentOffset / 25.0) + 1).toInt()

            val response = Framework.instance.webService.getFavoriteTitles(
                kindId = kindId,
                favoritesFilter = filters,
                favoritesSort = FavoritesSort.NONE,
                page = page,
                pageSize = 25
            )

            return ServerResponse(response)
        } catch (e: Exception) {
            // ignored; null is returned
        }

        return null
    }

}
