/*
 * Fetches one unsorted page of 25 favorite titles through the web service passed to the
 * constructor, and returns null instead of letting any exception escape.
 */
package com.soldavo.android.task.v2.datafetcher

import java.io.Serializable
import kotlin.math.ceil
import com.soldavo.android.bean.graphql.FavoritesFilter
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.task.v2.ServerResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.manager.WebServiceImpl

class FavoritesDataFetcher(
    val kindId: Long,
    val filters: FavoritesFilter,
    val webService: WebServiceImpl
) : DataFetcher<TitleListItem>, Serializable {
    override fun fetchMoreData(page: Int): ServerResponse? {
        return try {
            // The argument is used as an item offset and the result as a one-based page number: 0
            // gives 1, 25 gives 2, 26 gives 3.
            val offset = ceil((page / 25.0) + 1.0).toInt()
            val response = webService.getFavoriteTitles(
                kindId,
                filters,
                FavoritesSort.NONE,
                offset,
                25
            )
            // If the response is not a GenericResponse, the cast throws and the catch turns that
            // into null.
            ServerResponse(response as GenericResponse)
        } catch (e: Exception) {
            null
        }
    }
}
