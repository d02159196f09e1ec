/*
 * Loads one more page of 25 popular or featured titles for a kind and audience by posting a
 * GraphQL query through the shared web service's HTTP client and parsing the reply with
 * KindSearchResponseMapper. The two branches of fetchMoreData differ only in the query builder and
 * the mapper's second argument. Both return a ServerResponse built from the raw response, or null
 * when setup or the final cast fails.
 */
package com.soldavo.android.task.v2.datafetcher

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.v4.TitleListItem
import java.io.Serializable
import kotlin.math.ceil
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.ServerResponse
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.KindSearchResponseMapper
import com.soldavo.android.webservices.manager.QueryBuilder

class PopularDataFetcher(
    val kind: Kind?,
    val audience: Audience?,
    category: Int
) : DataFetcher<TitleListItem>, Serializable {
    // 0 loads popular titles, any other value loads featured titles
    val category: Int = category

    /**
     * Failures end in one of two ways: a throw from execute is passed on as an ErrorResponse,
     * while a null kind or audience or a non-GenericResponse result makes the method return null.
     */
    override fun fetchMoreData(page: Int): ServerResponse? {
        return when (this.category) {
            0 -> {
                try {
                    // Page number sent to the query: 0 gives 1, 25 gives 2, 50 gives 3; values
                    // between multiples of 25 round up, so 26 gives ceil(2.04)=3.
                    val offset = ceil((page / 25.0) + 1.0).toInt()
                    val webService = Framework.instance.webService
                    // The !! checks throw on a null kind or audience, which the outer catch turns
                    // into null before any request is made.
                    val kind = kind!!
                    val audience = audience!!
                    val graphQLWebService: GraphQLWebServiceImpl = webService.graphQLWebService
                    val response: Response = try {
                        // Authenticated POST without the kids-mode header; the body is the
                        // popular-titles query for all availability types with a page size of 25.
                        graphQLWebService.httpClient.execute(
                            Request(
                                method = Method.POST,
                                url = graphQLWebService.url,
                                headers = graphQLWebService.defaultHeaders,
                                jsonBody = GraphQLWebServiceImpl.wrapQuery(
                                    QueryBuilder.queryForPopularTitles(
                                        kind,
                                        LicenseType.PPU,
                                        AvailabilityType.ALL_TITLES,
                                        audience,
                                        offset,
                                        25
                                    )
                                ),
                                useAuthToken = true,
                                useKidsModeHeader = false,
                                responseParser = KindSearchResponseMapper(kind, 2)
                            )
                        )
                    } catch (e: Throwable) {
                        // Replacing the throw with an ErrorResponse leaves the cast below to
                        // decide the result.
                        ErrorResponse()
                    }

                    // If the response is not a GenericResponse the cast throws and the method
                    // returns null.
                    ServerResponse(response as GenericResponse)
                } catch (e : Throwable) {
                    null
                }
            }
            else -> {
                try {
                    // Same paging as the popular branch.
                    val offset = ceil((page / 25.0) + 1.0).toInt()
                    val webService = Framework.instance.webService
                    val kind = kind!!
                    val audience = audience!!
                    val graphQLWebService: GraphQLWebServiceImpl = webService.graphQLWebService
                    val response: Response = try {
                        // Uses the featured-titles query, which takes no availability type, and
                        // passes 1 rather than 2 as the mapper's second argument.
                        graphQLWebService.httpClient.execute(
                            Request(
                                method = Method.POST,
                                url = graphQLWebService.url,
                                headers = graphQLWebService.defaultHeaders,
                                jsonBody = GraphQLWebServiceImpl.wrapQuery(
                                    QueryBuilder.queryForFeaturedTitles(
                                        kind,
                                        LicenseType.PPU,
                                        audience,
                                        offset,
                                        25
                                    )
                                ),
                                useAuthToken = true,
                                useKidsModeHeader = false,
                                responseParser = KindSearchResponseMapper(kind, 1)
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }

                    ServerResponse(response as GenericResponse)
                } catch (e : Throwable) {
                    null
                }
            }
        }
    }
}
