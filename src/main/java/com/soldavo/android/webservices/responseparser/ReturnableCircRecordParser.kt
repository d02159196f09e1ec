/*
 * Reads a ReturnableCircRecord from the body parsed as a JSONObject through the mapper's own
 * getReturnableCircRecord.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.ReturnableCircRecord
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class ReturnableCircRecordParser : ResponseParser<ReturnableCircRecord> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): ReturnableCircRecord? {
        // Unlike ProspectParser, a null mapper here yields null instead of throwing.
        return if (jsonMapper != null) {
            jsonMapper.getReturnableCircRecord(JSONObject(response?.response))
        } else null
    }

}
