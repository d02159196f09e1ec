/*
 * Turns an HTTP response body into a SignUpResponse through the static JSONMapperUtil mapper.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.SignUpResponse
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class SignUpResponseParser : ResponseParser<SignUpResponse> {
    override fun parse(response: HttpResponse?, util: JSONMapperUtil?): SignUpResponse? {
        // A null util returns null without reading the response; otherwise the response text is
        // parsed as a JSON object before it is mapped.
        return if (util != null) {
            JSONMapperUtil.getSignUpResponse(JSONObject(response?.response))
        } else {
            null
        }
    }
}
