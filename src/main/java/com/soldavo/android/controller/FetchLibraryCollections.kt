/*
 * Fetches page 1 of up to 5 private collections for a kind as a GraphQL POST through the shared
 * HTTP client. The browse controller calls it only when an auth token is present. Any exception,
 * or a response other than OkWithDataResponse, results in an empty list, which that controller
 * treats as nothing to show.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebServiceImpl

fun WebServiceImpl.fetchLibraryCollections(kindId: Long): List<Collection> {
    return try {
        val response: Response = try {
            val query = QueryBuilder.queryForCollections(
                "",
                kindId,
                QueryBuilder.CollectionType.PRIVATE,
                Audience.ALL,
                false,
                1,
                5
            )

            // The cache key holds the kind id, page 1 and size 5, in step with the query
            // arguments; keep the two aligned when editing either.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(query),
                    useAuthToken = true,
                    cacheResponseWithKey = "COLLECTIONS-LIBRARY-$kindId-1-5",
                    responseParser = { json -> graphQLWebService.parseCollections(json) }
                )
            )
        } catch (e: Throwable) {
            // The cast below fails on this value, and the outer catch returns an empty list.
            ErrorResponse()
        }

        (response as OkWithDataResponse<List<Collection>>).data
    } catch (ignore: Throwable) {
        listOf()
    }
}
