package com.soldavo.android.webservices.responseparser

import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.JSONUtils
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

class EbookBookmarkParser : ResponseParser {

    /**
     * The body is passed through even when null, leaving null handling to
     * JSONUtils.jsonToEbookBookmark.
     */
    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): Any? {
        return JSONUtils.jsonToEbookBookmark(response?.response)
    }

}
