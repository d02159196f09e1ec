/*
 * Turns a response body into a Bookmark by handing it to JSONUtils.jsonToEbookBookmark; jsonMapper
 * is ignored, and a null response passes a null string on.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.JSONUtils
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

class EbookBookmarkParser : ResponseParser<Bookmark> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): Bookmark? {
        return JSONUtils.jsonToEbookBookmark(response?.response)
    }

}
