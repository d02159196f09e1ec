package com.soldavo.android.webservices.responseparser

import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class PatronTitleRequestsStatusMessageParser : ResponseParser {

    /**
     * Returns null if jsonMapper is null. JSONException from invalid JSON propagates, because
     * nothing here catches it.
     */
    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): Any? {
        return if (jsonMapper != null) {
            JSONMapperUtil.getPatronTitleRequestsStatusMessage(JSONObject(response?.response))
        } else null
    }

}
