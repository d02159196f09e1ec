package com.soldavo.android.webservices.manager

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
