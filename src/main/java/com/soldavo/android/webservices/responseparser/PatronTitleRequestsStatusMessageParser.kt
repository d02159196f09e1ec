/*
 * Maps a response body to a PatronTitleRequestsStatusMessage through
 * JSONResponseParser.jsonToPatronTitleRequestsStatusMessage, using jsonMapper only as a null
 * check.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.PatronTitleRequestsStatusMessage
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class PatronTitleRequestsStatusMessageParser : ResponseParser<PatronTitleRequestsStatusMessage> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): PatronTitleRequestsStatusMessage? {
        return if (jsonMapper != null) {
            // With a mapper present, a null response throws NullPointerException at !! rather than
            // yielding null.
            JSONResponseParser.jsonToPatronTitleRequestsStatusMessage(response!!.response)
        } else null
    }

}
