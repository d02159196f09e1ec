package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.RegistrationErrorType
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import org.json.JSONObject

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
}
