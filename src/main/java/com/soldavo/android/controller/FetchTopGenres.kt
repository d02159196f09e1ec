/*
 * Fetches the top-level genres for a kind as a GraphQL POST through the shared HTTP client and
 * returns them parsed as Genre objects. Every failure path ends in an empty list rather than an
 * exception. This covers query building, the request itself, and any response that is not
 * OkWithDataResponse. Callers therefore treat an empty list as either no genres or an error.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebServiceImpl

fun WebServiceImpl.fetchTopGenres(kindId: Long): List<Genre> {
    return try {
        val response: Response = try {
            // Top-level genres with the default fields and no pagination.
            val query = QueryBuilder.queryForGenres(
                kindId = kindId,
                type = QueryBuilder.GenreType.TOP_LEVEL,
                audience = Audience.ALL,
                isManga = false,
                pagination = null
            )

            // The cache key holds only the kind id, which fits a query without pagination; adding
            // paging later would need it in the key.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(query),
                    useAuthToken = true,
                    cacheResponseWithKey = "GENRES-TOP-$kindId",
                    responseParser = { json -> graphQLWebService.parseGenres(json) }
                )
            )
        } catch (e: Throwable) {
            // The cast below rejects this value, sending control to the outer catch and an empty
            // list.
            ErrorResponse()
        }

        (response as OkWithDataResponse<List<Genre>>).data
    } catch (ignore: Throwable) {
        listOf()
    }
}
