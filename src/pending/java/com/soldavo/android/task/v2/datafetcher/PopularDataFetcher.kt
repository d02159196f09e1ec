package com.soldavo.android.task.v2.datafetcher

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LicenseType
import java.io.Serializable
import kotlin.math.ceil
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.ServerResponse
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.`GraphQLWebServiceImpl$$ExternalSyntheticLambda1`
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.di.koin.Koin

class PopularDataFetcher(
    val kind: Kind?,
    val audience: Audience?,
    category: Int
) : DataFetcher, Serializable {
    // 0 loads popular titles, any other value loads featured titles
    val category: Int = category

    /**
     * Both branches send the same POST request. They differ only in the query and in the value
     * passed with kind to the lambda.
     */
    override fun fetchMoreData(page: Int): ServerResponse? {
        return when (this.category) {
            0 -> {
                try {
                    // page counts the items already loaded. 0 gives page 1, 25 gives 2, and 60
                    // gives 4 (ceil of 3.4).
                    val offset = ceil((page / 25.0) + 1.0).toInt()
                    val webService = Framework.instance.webService
                    // A null kind or audience throws here, so no request is sent and the outer
                    // catch returns null.
                    val kind = kind!!
                    val audience = audience!!
                    val graphQLWebService: Koin = webService.graphQLWebService
                    // A failed request becomes an ErrorResponse, so the caller still gets a
                    // ServerResponse rather than null.
                    val response: Response = try {
                        (graphQLWebService.instanceRegistry as HttpUrlConnectionClient).execute(
                            Request(
                                Method.POST,
                                graphQLWebService.scopeRegistry as String,
                                graphQLWebService.logger as Map<String, String>,
                                null,
                                Koin.wrapQuery(
                                    QueryBuilder.queryForPopularTitles(
                                        kind,
                                        LicenseType.PPU,
                                        AvailabilityType.ALL_TITLES,
                                        audience,
                                        offset,
                                        25
                                    )
                                ),
                                true,
                                null,
                                false,
                                0,
                                null,
                                `GraphQLWebServiceImpl$$ExternalSyntheticLambda1`(kind, 2),
                                null,
                                5784
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }

                    ServerResponse(response)
                } catch (e : Throwable) {
                    // Only failures outside the inner try end here, such as a null kind or
                    // audience.
                    null
                }
            }
            else -> {
                try {
                    // This uses the same paging as the popular branch.
                    val offset = ceil((page / 25.0) + 1.0).toInt()
                    val webService = Framework.instance.webService
                    val kind = kind!!
                    val audience = audience!!
                    val graphQLWebService: Koin = webService.graphQLWebService
                    val response: Response = try {
                        (graphQLWebService.instanceRegistry as HttpUrlConnectionClient).execute(
                            Request(
                                Method.POST,
                                graphQLWebService.scopeRegistry as String,
                                graphQLWebService.logger as Map<String, String>,
                                null,
                                Koin.wrapQuery(
                                    QueryBuilder.queryForFeaturedTitles(
                                        kind,
                                        LicenseType.PPU,
                                        audience,
                                        offset,
                                        25
                                    )
                                ),
                                true,
                                null,
                                false,
                                0,
                                null,
                                `GraphQLWebServiceImpl$$ExternalSyntheticLambda1`(kind, 1),
                                null,
                                5784
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }

                    ServerResponse(response)
                } catch (e : Throwable) {
                    null
                }
            }
        }
    }
}
