/*
 * Builds PostPlay from the response body through convertJsonToPostPlayData, ignoring jsonMapper; a
 * null response hands that function a null string.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.PostPlay
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.convertJsonToPostPlayData
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

class PostPlayDataParser : ResponseParser<PostPlay> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): PostPlay? {
        return convertJsonToPostPlayData(response?.response)
    }

}
