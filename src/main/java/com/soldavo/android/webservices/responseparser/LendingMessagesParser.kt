package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.LendingMessages
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class LendingMessagesParser : ResponseParser<LendingMessages> {

    /**
     * Returns null when jsonMapper is null. The instance itself is not used, because
     * JSONResponseParser.jsonToLendingMessages parses.
     */
    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): LendingMessages? {
        return if (jsonMapper != null) {
            JSONResponseParser.jsonToLendingMessages(response!!.response)
        } else null
    }

}
