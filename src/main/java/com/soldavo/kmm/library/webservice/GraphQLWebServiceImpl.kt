package com.soldavo.kmm.library.webservice

import com.soldavo.android.webservices.kmm.AndroidKmmLoggerDelegate
import com.soldavo.android.webservices.kmm.AndroidKmmPlatform
import com.soldavo.kmm.library.model.KMMHttpMethod

class GraphQLWebServiceImpl(
    val url: String,
    val httpClient: NetworkManager,
    platform: AndroidKmmPlatform
) {

    val platformLogger: AndroidKmmLoggerDelegate = platform.loggerDelegate
    val headers: Map<String, String>

    init {
        val clientVersion: String? = try {
            "4.82"
        } catch (e: Throwable) {
            null
        }
        // The version header is sent empty when the version lookup throws, rather than being left
        // out.
        headers = mapOf("apollographql-client-name" to "hoopla-android", "apollographql-client-version" to (clientVersion ?: ""))
    }

    fun parseBisac(response: HttpResponse): Any? = GraphQLResponseMapper(this, 0).invoke(response)

    fun parseLibraryBranding(response: HttpResponse): Any? = GraphQLResponseMapper(this, 1).invoke(response)

    /**
     * Posts the query text as the JSON body; the client adds the standard headers and answers
     * from the cache when cacheKey is not blank.
     */
    fun internalExecute(
        query: String,
        cacheKey: String,
        responseParser: GraphQLResponseMapper,
        callback: (KMMServerResponse) -> Unit
    ) {
        httpClient.execute(
            method = KMMHttpMethod.POST,
            url = url,
            headers = headers,
            body = ServerRequestBody.StringBody(query),
            parser = responseParser,
            requestUniqueId = cacheKey,
            callback = callback
        )
    }
}
