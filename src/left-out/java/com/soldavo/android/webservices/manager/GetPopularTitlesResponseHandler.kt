/*
 * Parses a ServerResponse body into search results for the Kind fixed at construction, choosing
 * the parser by classId. invoke parses ids 0 and 1 with jsonToKindSearchResults and hands every
 * other id to invokeLegacy.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.Kind
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse
import kotlin.jvm.internal.Lambda

// classId 0 and 1 parse carousel results; every other id parses legacy results
class GetPopularTitlesResponseHandler(
        private val kind: Kind,
        private val classId: Int
) : Lambda<Any?>(1), (ServerResponse) -> Any? {
    override operator fun invoke(response: ServerResponse): Any? {
        when (classId) {
            0 -> { return JSONResponseParser.jsonToKindSearchResults(kind, response.responseBody) }
            1 -> { return JSONResponseParser.jsonToKindSearchResults(kind, response.responseBody) }
            else -> { return invokeLegacy(response) }
        }
    }

    /**
     * Its when has only an else branch, so it always uses the legacy parser whatever classId is.
     */
    fun invokeLegacy(response: ServerResponse): List<*>? {
        when (classId) {
            else -> { return JSONResponseParser.jsonToLegacyKindSearchResults(kind, response.responseBody) }
        }
    }
}
