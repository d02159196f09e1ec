/*
 * Sealed set of outcomes for a server call, each carrying an HTTP status. The two data-carrying
 * success types fix their status as OK_CREATED or OK, while the other three take it from the
 * caller, and a when over all five must cover each.
 */
package o.com.soldavo.kmm.library.webservice

import o.com.soldavo.kmm.library.model.KMMErrorResponseAction
import o.com.soldavo.kmm.library.model.KMMHttpResponseStatus

sealed class KMMServerResponse(val status: KMMHttpResponseStatus) {

    data class OkCreatedWithDataKMMServerResponse(
        val data: Any?
    ) : KMMServerResponse(KMMHttpResponseStatus.OK_CREATED)

    data class OkWithDataKMMServerResponse(
        val data: Any?
    ) : KMMServerResponse(KMMHttpResponseStatus.OK)

    class ErrorWithDataResponse(
        status: KMMHttpResponseStatus,
        val data: Any?
    ) : KMMServerResponse(status)

    class GenericResponse(
        status: KMMHttpResponseStatus
    ) : KMMServerResponse(status)

    class ErrorResponseKMM(
        status: KMMHttpResponseStatus,
        val error: String?,
        action: KMMErrorResponseAction
    ) : KMMServerResponse(status)

}
