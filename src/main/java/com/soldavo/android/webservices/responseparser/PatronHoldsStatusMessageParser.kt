/*
 * Maps a response body to a PatronHoldsStatusMessage, returning null whenever no mapper is passed.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class PatronHoldsStatusMessageParser : ResponseParser<PatronHoldsStatusMessage> {

    /**
     * jsonMapper is only a null check here, since JSONResponseParser.jsonToPatronHoldsStatusMessage
     * parses, not the instance.
     */
    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): PatronHoldsStatusMessage? {
        return if (jsonMapper != null) {
            // response!! throws NullPointerException if a mapper is given with a null response, so
            // a non-null mapper requires a non-null response.
            JSONResponseParser.jsonToPatronHoldsStatusMessage(response!!.response)
        } else null
    }

}
