/*
 * Fixed result for a request whose timer ran out, with body "Timeout" and REQUEST_TIMEOUT status.
 */
package com.soldavo.android.webservices.kmm

import com.soldavo.kmm.library.model.KMMHttpResponseStatus
import com.soldavo.kmm.library.webservice.HttpResponse

class TimeoutResponse : HttpResponse {
    override fun getResponseBody(): String {
        return "Timeout"
    }

    override fun getResponseStatus(): KMMHttpResponseStatus {
        return KMMHttpResponseStatus.REQUEST_TIMEOUT
    }
}
