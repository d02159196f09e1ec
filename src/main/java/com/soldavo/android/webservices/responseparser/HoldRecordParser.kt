/*
 * Maps a response body to a HoldRecord through the static JSONResponseParser.jsonToHoldRecord.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class HoldRecordParser : ResponseParser<HoldRecord> {

    /**
     * The mapper only gates parsing, since JSONResponseParser.jsonToHoldRecord parses. A null mapper
     * returns null.
     */
    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): HoldRecord? {
        return if (jsonMapper != null) {
            // The mapper is checked first, so a null response throws NullPointerException from !!
            // only when a mapper was given.
            JSONResponseParser.jsonToHoldRecord(response!!.response)
        } else null
    }

}
