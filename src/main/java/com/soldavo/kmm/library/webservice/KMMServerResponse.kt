package com.soldavo.kmm.library.webservice

import com.soldavo.kmm.library.model.KMMErrorResponseAction
import com.soldavo.kmm.library.model.KMMHttpResponseStatus

/**
 * Every variant carries an HTTP status. The data-carrying success variants fix theirs to OK or
 * OK_CREATED, so a body can't be paired with another status. The remaining variants take theirs
 * from the caller.
 */
sealed class KMMServerResponse(
    val status: KMMHttpResponseStatus
) {
    /**
     * Response with only a status and no data or error message
     */
    class GenericResponse(status: KMMHttpResponseStatus) : KMMServerResponse(status)

    /**
     * 200 response with response body
     */
    data class OkWithDataKMMServerResponse(val data: Any?) :
        KMMServerResponse(KMMHttpResponseStatus.OK)

    /**
     * 201 response with response body
     */
    data class OkCreatedWithDataKMMServerResponse(val data: Any?) :
        KMMServerResponse(KMMHttpResponseStatus.OK_CREATED)

    /**
     * Error response with error message stored
     */
    class ErrorResponseKMM(
        status: KMMHttpResponseStatus,
        val error: String?,
        val action: KMMErrorResponseAction
    ) : KMMServerResponse(status)

    /**
     * Response with body that needs to be parsed further
     */
    class ErrorWithDataResponse(status: KMMHttpResponseStatus, val data: Any?) :
        KMMServerResponse(status)
}
