package com.soldavo.kmm.library.webservice.graphql

import com.soldavo.kmm.library.json.JSONObject

/**
 * Builds the JSON body of a named GraphQL operation: {"operationName", "variables", "query"}.
 */
object QueryUtils {
    val EMPTY_VARIABLES = JSONObject()

    fun buildQuery(operationName: String, variables: JSONObject, query: String): String =
        JSONObject()
            .put("operationName", operationName)
            .put("variables", variables)
            .put("query", query)
            .toString()
}
