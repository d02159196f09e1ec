package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.RegistrationErrorType
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import org.json.JSONObject
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.UserRatingSummary
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

/**
 * Holds the two collaborators the mappers receive.
 */
class RestWebServiceImpl(
        val urlProvider: RestWebServiceUrlProviderImpl,
        val httpClient: HttpUrlConnectionClient
) {

    /**
     * Maps an error body to its RegistrationErrorType; a missing "reason" maps as "".
     */
    fun parseRegistrationErrorType(json: JSONObject): RegistrationErrorType = RegistrationErrorType.from(json.optString("reason"))

    // Response parsers for requests that callers build themselves.
    fun parseLibraries(response: ServerResponse): List<Library> = JSONResponseParser.jsonToLibraries(response.responseBody)

    fun parseTrendingSearches(response: ServerResponse): List<String> = JSONResponseParser.jsonToStringList(response.responseBody)

    fun parseUserRatingSummary(response: ServerResponse): UserRatingSummary = JSONResponseParser.jsonToUserRatingSummary(response.responseBody)
}
