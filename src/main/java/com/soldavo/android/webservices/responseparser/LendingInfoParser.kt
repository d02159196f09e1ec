/*
 * Maps a response body to LendingInfo through the static JSONResponseParser.jsonToLendingInfo,
 * following the same mapper-gated pattern as the hold record and hold settings parsers.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.LendingInfo
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class LendingInfoParser : ResponseParser<LendingInfo> {

    /**
     * A null mapper returns null without parsing. Otherwise JSONResponseParser.jsonToLendingInfo
     * parses, not jsonMapper.
     */
    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): LendingInfo? {
        return if (jsonMapper != null) {
            // With a mapper but a null response, !! throws NullPointerException instead of
            // returning null.
            JSONResponseParser.jsonToLendingInfo(response!!.response)
        } else null
    }

}
