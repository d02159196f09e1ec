/*
 * Reads a RegistrationResponse, the payload of ProspectWS.registerProspectAsPatron, from the body
 * parsed as a JSONObject, using the mapper instance.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.RegistrationResponse
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class RegistrationParser : ResponseParser<RegistrationResponse> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): RegistrationResponse {
        // A null mapper or a null result throws NullPointerException from the trailing !!.
        return (if (jsonMapper != null) {
            jsonMapper.getRegistrationResponse(JSONObject(response?.response))
        } else null)!!
    }

}
