/*
 * Fetches the top-level subjects for a kind as a GraphQL POST through the shared HTTP client, with
 * no paging arguments, and returns the parsed list. A failure while building the query or running
 * the request becomes an ErrorResponse. Any response that is not OkWithDataResponse fails the cast
 * and yields an empty list.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebServiceImpl

fun WebServiceImpl.fetchSubjects(kindId: Long): List<Subject> {
    return try {
        val response: Response = try {
            val query = QueryBuilder.queryForSubjects(
                "",
                kindId,
                QueryBuilder.SubjectType.TOP_LEVEL,
                Audience.ALL
            )

            // The cache key depends only on the kind id, since this query has no page or size.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(query),
                    useAuthToken = true,
                    cacheResponseWithKey = "SUBJECTS-TOP-$kindId",
                    responseParser = { json -> graphQLWebService.parseSubjects(json) }
                )
            )
        } catch (e: Throwable) {
            // This value fails the cast below, so the outer catch returns an empty list.
            ErrorResponse()
        }

        (response as OkWithDataResponse<List<Subject>>).data
    } catch (ignore: Throwable) {
        listOf()
    }
}
