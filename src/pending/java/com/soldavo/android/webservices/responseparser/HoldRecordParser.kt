package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class HoldRecordParser : ResponseParser<HoldRecord> {

    /**
     * The mapper only gates parsing, since getHoldRecord is called statically. A null mapper
     * returns null.
     */
    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): HoldRecord? {
        return if (jsonMapper != null) {
            JSONMapperUtil.getHoldRecord(JSONObject(response?.response))
        } else null
    }

}
