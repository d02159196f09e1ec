/*
 * Fetches one further page of search hits for a fixed query, kind and audience, and returns them
 * in a ServerResponse with status 200, or null on any failure.
 */
package o.com.soldavo.android.task.v2.datafetcher

import com.soldavo.android.bean.LicenseType
import java.io.Serializable
import kotlin.math.ceil
import o.com.soldavo.android.bean.graphql.Audience
import o.com.soldavo.android.bean.graphql.SearchCriteria
import o.com.soldavo.android.bean.graphql.SearchPagination
import o.com.soldavo.android.bean.graphql.v2.SearchResult
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.task.v2.ServerResponse
import o.com.soldavo.android.webservices.OkWithDataResponse

class MoreSearchResultsDataFetcher(
    val kindId: Long?,
    val query: String?,
    val audience: Audience?
) : DataFetcher, Serializable {
    override fun fetchMoreData(page: Int): ServerResponse? {
        return try {
            // Page number from page: 0 gives ceil(1.0)=1 and 25 gives 2, but 1 gives ceil(1.04)=2,
            // so values between multiples of 25 round up.
            val offset = ceil((page / 25.0) + 1.0).toInt()
            val query = SearchCriteria(
                query = query!!,
                catalogLastChanged = 0,
                kindId = kindId!!,
                audience = audience,
                licenseType = LicenseType.PPU,
                pagination = SearchPagination(offset, 25)
            )
            val response: OkWithDataResponse<SearchResult> =
                Framework.instance.webService.search(query) as OkWithDataResponse<SearchResult>
            // A null query or kindId, a throwing search or a response of another type throws here
            // or above and ends in the null below.
            val result: SearchResult = response.data as SearchResult
            ServerResponse(200).apply {
                data = result.hits
            }
        } catch (e: Throwable) {
            null
        }
    }
}
