package com.soldavo.android.webservices.responseparser

import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class HoldRecordParser : ResponseParser {

    /**
     * The mapper only gates parsing, since getHoldRecord is called statically. A null mapper
     * returns null.
     */
    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): Any? {
        return if (jsonMapper != null) {
            JSONMapperUtil.getHoldRecord(JSONObject(response?.response))
        } else null
    }

}
