/*
 * Turns a response body into a Highlight by handing it to JSONUtils.jsonToEbookHighlight;
 * jsonMapper is ignored, and a null response passes a null string on.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.JSONUtils
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

class EbookHighlightParser : ResponseParser<Highlight> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): Highlight? {
        return JSONUtils.jsonToEbookHighlight(response?.response)
    }

}
