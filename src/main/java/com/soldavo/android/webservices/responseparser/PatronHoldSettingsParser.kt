/*
 * Maps a response body to PatronHoldSettings, the payload of both hold-settings calls in UserWS,
 * through JSONResponseParser.jsonToPatronHoldSettings.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.PatronHoldSettings
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class PatronHoldSettingsParser : ResponseParser<PatronHoldSettings> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): PatronHoldSettings? {
        return if (jsonMapper != null) {
            // A null mapper returns null before the response is touched; with a mapper, a null
            // response throws at !!.
            JSONResponseParser.jsonToPatronHoldSettings(response!!.response)
        } else null
    }

}
