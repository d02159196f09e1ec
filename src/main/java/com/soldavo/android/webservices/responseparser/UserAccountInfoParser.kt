/*
 * Reads UserAccountInfo, the payload of UserWS.getUserAccountInfoWithAuthToken, from the body
 * parsed as a JSONObject.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.UserAccountInfo
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class UserAccountInfoParser : ResponseParser<UserAccountInfo> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): UserAccountInfo? {
        return if (jsonMapper != null) {
            // The mapper's own getUserAccountInfo does the parsing, so a null mapper returns null
            // without reading the response.
            jsonMapper.getUserAccountInfo(JSONObject(response?.response))
        } else null
    }

}
