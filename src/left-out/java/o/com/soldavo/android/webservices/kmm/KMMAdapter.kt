/*
 * Converts responses and HTTP statuses from the shared KMM library into the app's GenericResponse
 * family. responseToResult picks a response class by the KMM response subtype and runs the
 * caller's lambda on any payload. Every status passes through kmmStatusToResponseStatus.
 * responseToTermsOfUseActivationStatusResult supplies a lambda that builds the app's terms-of-use
 * result from the KMM one. Any throwable raised during conversion ends as a plain GENERIC_ERROR
 * response.
 */
package o.com.soldavo.android.webservices.kmm

import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseActivationStatusResultType
import com.soldavo.android.bean.TermsOfUseStatus
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.webservices.ErrorResponse
import o.com.soldavo.android.webservices.ErrorWithDataResponse
import o.com.soldavo.android.webservices.GenericResponse
import o.com.soldavo.android.webservices.OkWithDataResponse
import o.com.soldavo.android.webservices.ResponseStatus
import o.com.soldavo.kmm.library.model.KMMHttpResponseStatus
import o.com.soldavo.kmm.library.model.KMMTermsOfUseActivationStatusResult
import o.com.soldavo.kmm.library.webservice.KMMServerResponse

class KMMAdapter {

    /**
     * A lambda rather than a stored value, so each call reads Framework.instance.user at that
     * moment instead of when the adapter was built.
     */
    val getUser = {
        Framework.instance.user
    }

    companion object {
        @JvmStatic
        fun kmmStatusToResponseStatus(status: KMMHttpResponseStatus): ResponseStatus {
            // Only six statuses keep a distinct app value; the rest collapse to GENERIC_ERROR, so
            // callers cannot tell them apart. For example, GATEWAY_TIMEOUT and PRECONDITION_FAILED
            // both become GENERIC_ERROR.
            return when (status) {
                KMMHttpResponseStatus.OK -> {
                    ResponseStatus.OK
                }
                KMMHttpResponseStatus.OK_CREATED -> {
                    ResponseStatus.OK_CREATED
                }
                KMMHttpResponseStatus.OK_NO_RESPONSE -> {
                    ResponseStatus.OK_NO_RESPONSE
                }
                KMMHttpResponseStatus.BAD_REQUEST -> {
                    ResponseStatus.BAD_REQUEST
                }
                KMMHttpResponseStatus.UNAUTHORIZED -> {
                    ResponseStatus.UNAUTHORIZED
                }
                KMMHttpResponseStatus.REQUEST_TIMEOUT -> {
                    ResponseStatus.GENERIC_ERROR
                }
                KMMHttpResponseStatus.PRECONDITION_FAILED -> {
                    ResponseStatus.GENERIC_ERROR
                }
                KMMHttpResponseStatus.SERVICE_UNAVAILABLE -> {
                    ResponseStatus.SERVICE_UNAVAILABLE
                }
                KMMHttpResponseStatus.GATEWAY_TIMEOUT -> {
                    ResponseStatus.GENERIC_ERROR
                }
                else -> ResponseStatus.GENERIC_ERROR
            }
        }

        @JvmStatic
        fun responseToResult(response: KMMServerResponse, function: (result: Any?) -> Any?): GenericResponse {
            // The try covers the caller's mapping lambda too, so a cast or parse failure inside it
            // yields GenericResponse(GENERIC_ERROR) and the KMM status is dropped.
            return try {
                when (response) {
                    is KMMServerResponse.OkWithDataKMMServerResponse -> {
                        OkWithDataResponse(function(response.data))
                    }
                    is KMMServerResponse.ErrorResponseKMM -> {
                        ErrorResponse(
                            kmmStatusToResponseStatus(response.status),
                            response.error,
                            action = ErrorResponseAction.NONE
                        )
                    }
                    is KMMServerResponse.ErrorWithDataResponse -> {
                        // No error text is taken from the KMM response here; only the status and
                        // the payload mapped by function are carried over.
                        ErrorWithDataResponse(
                            kmmStatusToResponseStatus(response.status),
                            "",
                            "",
                            function(response.data)
                        )
                    }
                    else -> {
                        // Any other subtype keeps only its mapped status, with no payload or
                        // message.
                        GenericResponse(kmmStatusToResponseStatus(response.status))
                    }
                }
            } catch (e: Throwable) {
                GenericResponse(ResponseStatus.GENERIC_ERROR)
            }
        }
    }

    fun responseToTermsOfUseActivationStatusResult(kmmResponse: KMMServerResponse): GenericResponse {
        return responseToResult(kmmResponse) {
            // The cast throws if the payload is not a Success, including when it is null;
            // responseToResult's catch then returns GENERIC_ERROR.
            val response = it as KMMTermsOfUseActivationStatusResult.Success
            TermsOfUseActivationStatusResult.Success(
                try {
                    // The text is uppercased before the enum lookup. A name with no matching
                    // constant makes valueOf throw, and the catch turns that into null, so the
                    // Success is still built with a null type.
                    response.result?.uppercase()?.let { TermsOfUseActivationStatusResultType.valueOf(it) }
                } catch (e: Throwable) {
                    null
                },
                TermsOfUseStatus.fromString(response.termsOfUseStatus),
                response.docId,
                response.message
            )
        }
    }
}
