/*
 * Turns a kind search response into results by passing the fixed kind and the response body to one
 * of two JSONResponseParser functions, picked by the classId set at construction. The results are
 * returned without any cast.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.Kind

import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

/**
 * Parses a kind search response; [classId] selects the current or the legacy result format.
 */
class KindSearchResponseMapper(
        private val kind: Kind,
        private val classId: Int
) : (ServerResponse) -> Any? {

    override fun invoke(response :ServerResponse) : Any? {
        return when (classId) {
            0 -> {
                JSONResponseParser.jsonToKindSearchResults(this.kind, response.responseBody)
            }
            // Ids 1 and 2 both select the legacy format. Id 0 and any other value select the
            // current format, so classId 5 also uses jsonToKindSearchResults.
            1 -> {
                JSONResponseParser.jsonToLegacyKindSearchResults(this.kind, response.responseBody)
            }
            2 -> {
                JSONResponseParser.jsonToLegacyKindSearchResults(this.kind, response.responseBody)
            }
            else -> {
                JSONResponseParser.jsonToKindSearchResults(this.kind, response.responseBody)
            }
        }
    }
}
