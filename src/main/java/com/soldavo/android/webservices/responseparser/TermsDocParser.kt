/*
 * Reads a TermsDoc from the body through the static JSONMapperUtil.getTermsDoc, and replaces any
 * failure with a default TermsDoc so callers always get a value.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.TermsDoc
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

import org.json.JSONObject

class TermsDocParser : ResponseParser<TermsDoc> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): TermsDoc? {
        return parseTermsDoc(response, jsonMapper)
    }

    /**
     * Because the catch takes any Throwable, a null mapper also ends on the default: the null
     * reaches !!, and its NullPointerException is caught.
     */
    private fun parseTermsDoc(response: HttpResponse?, jsonMapper: JSONMapperUtil?): TermsDoc {
        return try {
            (if (jsonMapper != null) {
                JSONMapperUtil.getTermsDoc(JSONObject(response?.response))
            } else null)!!
        } catch (all: Throwable) {
            // Any parse failure falls back to a default document
            TermsDoc(0, "", false)
        }
    }

}
