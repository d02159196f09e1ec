/*
 * Produces the Boolean that SystemWS.checkMultiplePatronsEnabled carries, reading it from the
 * response body parsed as a JSONObject.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class MultiplePatronsEnabledParser : ResponseParser<Boolean> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): Boolean? {
        return if (jsonMapper != null) {
            // getMultiplePatronsEnabled is called on the class, so the mapper instance only gates
            // the call; a malformed body throws JSONException.
            JSONMapperUtil.getMultiplePatronsEnabled(JSONObject(response?.response))
        } else null
    }

}
