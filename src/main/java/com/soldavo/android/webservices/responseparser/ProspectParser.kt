/*
 * Parses the body as a JSONObject and reads a Prospect from it with the static
 * JSONMapperUtil.getProspect.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.Prospect
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class ProspectParser : ResponseParser<Prospect> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): Prospect {
        // The trailing !! turns a null mapper, or a null result from getProspect, into a
        // NullPointerException, so the result is never null.
        return (if (jsonMapper != null) {
            JSONMapperUtil.getProspect(JSONObject(response?.response))
        } else null)!!
    }

}
