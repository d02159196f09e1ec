package o.com.soldavo.android.webservices.kmm

import o.com.soldavo.kmm.library.model.KMMHttpResponseStatus
import o.com.soldavo.kmm.library.webservice.HttpResponse

/**
 * Fixed GENERIC_ERROR response with an empty body, which the timer swaps for a TimeoutResponse.
 */
class UndefinedResponse : HttpResponse {
    override fun getResponseBody(): String {
        return ""
    }

    override fun getResponseStatus(): KMMHttpResponseStatus {
        return KMMHttpResponseStatus.GENERIC_ERROR
    }
}
