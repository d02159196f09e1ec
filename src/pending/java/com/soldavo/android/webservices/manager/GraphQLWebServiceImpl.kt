package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ServerResponse
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient

class GraphQLWebServiceImpl(
        val url: String,
        val httpClient: HttpUrlConnectionClient) {

    val defaultHeaders = mapOf(
            Pair("apollographql-client-name", "hoopla-android"),
            Pair("apollographql-client-version", "4.82")
    )

    // Hands the raw response body to the given parser and returns its result.
    internal fun handleResponse(response: ServerResponse, parser: (String?) -> Any?): Any? {
        return parser(response.responseBody)
    }

    /**
     * The server's audiobook bookmarks for titleId, parsed as a list; any failure yields an
     * ErrorResponse.
     */
    fun getAudiobookBookmarks(titleId: Long): Response {
        return try {
            val arguments = Query.ObjectQueryParameter()
            arguments.keyValues["contentId"] = titleId
            val body = wrapQuery(
                listOf(
                    Query.QueryBlock("bookmarks", arguments, "id seconds createdDate note pageInChapter chapter { id title }")
                ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(this, 10)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    companion object {
        @JvmStatic
        fun wrapQuery(query: String): String {
            // Inserts query verbatim into a JSON string, so it must hold no raw double quote or
            // backslash. For example, "a" becomes {"query":"query { a }"}.
            return "{\"query\":\"query { $query }\"}"
        }

        @JvmStatic
        fun wrapMutation(query: String): String {
            // Same wrapping as wrapQuery, with the mutation keyword.
            return "{\"query\":\"mutation { $query }\"}"
        }
    }
}
