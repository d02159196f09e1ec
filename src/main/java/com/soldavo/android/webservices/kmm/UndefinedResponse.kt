/*
 * Placeholder result with an empty body and GENERIC_ERROR status, which the timer replaces with a
 * TimeoutResponse when it fires.
 */
package com.soldavo.android.webservices.kmm

import com.soldavo.kmm.library.model.KMMHttpResponseStatus
import com.soldavo.kmm.library.webservice.HttpResponse

class UndefinedResponse : HttpResponse {
    override fun getResponseBody(): String {
        return ""
    }

    override fun getResponseStatus(): KMMHttpResponseStatus {
        return KMMHttpResponseStatus.GENERIC_ERROR
    }
}
