/*
 * Fetches the next page of title search hits for a query and kind by building SearchCriteria and
 * calling the shared framework web service. A successful call is wrapped in a ServerResponse with
 * status 200 whose data is the hits list. Any failure yields null, including a missing argument or
 * an unexpected response type.
 */
package com.soldavo.android.task.v2.datafetcher

import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.ServerResponse
import com.soldavo.android.webservices.OkWithDataResponse

import java.io.Serializable

class MoreSearchResultsDataFetcher(val kindId: Long?, val query: String?, val audience: Audience?) : DataFetcher<TitleListItem>, Serializable {

    override fun fetchMoreData(currentOffset: Int): ServerResponse? {
        try {
            // Offset 0 maps to page 1 and offset 25 to page 2, with 25 results per page.
            val page = Math.ceil((currentOffset / 25.0) + 1).toInt()

            val response = Framework.instance.webService.search(
                    SearchCriteria(q = query!!,
                            artistId = 0L,
                            kindId = kindId!!,
                            audience = audience ?: Audience.ALL,
                            licenseType = LicenseType.PPU,
                            pagination = SearchPagination(page, 25))
            )

            // This status-200 response is returned only if both casts below succeed; otherwise the
            // exception is swallowed and null results.
            return ServerResponse(200).apply {
                data = (response as OkWithDataResponse<*>).data.let { (it as SearchResult).hits }
            }
        } catch (t: Throwable) {
            // NO OP
        }

        return null
    }

}
