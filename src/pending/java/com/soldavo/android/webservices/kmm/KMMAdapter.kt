package com.soldavo.android.webservices.kmm

import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseActivationStatusResultType
import com.soldavo.android.bean.TermsOfUseActivationStatusType
import com.soldavo.android.bean.v4.User
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.ErrorWithDataResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.kmm.library.model.KMMHttpResponseStatus
import com.soldavo.kmm.library.model.KMMTermsOfUseActivationStatusResult
import com.soldavo.kmm.library.webservice.KMMServerResponse
import java.util.Locale

@Suppress("UNCHECKED_CAST")
class KMMAdapter {

    // gives the client access to the current User object
    val getUser: () -> User = { Framework.instance.user }

    fun responseToTermsOfUseActivationStatusResult(kmmResponse: KMMServerResponse): GenericResponse =
        responseToResult(kmmResponse) {
            // A data value that is not Success fails this cast, so the whole response turns into
            // GENERIC_ERROR; this also applies to the error-with-data branch.
            adaptToTermsOfUseActivationStatusResult(it as KMMTermsOfUseActivationStatusResult.Success)
        }

    private fun adaptToTermsOfUseActivationStatusResult(success: KMMTermsOfUseActivationStatusResult.Success): TermsOfUseActivationStatusResult.Success =
        TermsOfUseActivationStatusResult.Success(
            try {
                // Locale.ROOT keeps uppercasing independent of the device locale, so letters like
                // 'i' match the enum names everywhere. An unknown name makes valueOf throw, and
                // the result type becomes null instead.
                TermsOfUseActivationStatusResultType.valueOf(success.result.toUpperCase(Locale.ROOT))
            } catch (ignored: Throwable) {
                null
            },
            TermsOfUseActivationStatusType.from(success.termsOfUseStatus),
            success.docId,
            success.message
        )

    companion object {

        fun kmmStatusToResponseStatus(status: KMMHttpResponseStatus): ResponseStatus =
            when (status) {
                KMMHttpResponseStatus.OK -> ResponseStatus.OK
                KMMHttpResponseStatus.OK_CREATED -> ResponseStatus.OK_CREATED
                KMMHttpResponseStatus.OK_NO_RESPONSE -> ResponseStatus.OK_NO_RESPONSE
                KMMHttpResponseStatus.BAD_REQUEST -> ResponseStatus.BAD_REQUEST
                KMMHttpResponseStatus.UNAUTHORIZED -> ResponseStatus.UNAUTHORIZED
                // Timeouts and failed preconditions have no dedicated status and fall into
                // GENERIC_ERROR, as do unlisted codes.
                KMMHttpResponseStatus.REQUEST_TIMEOUT -> ResponseStatus.GENERIC_ERROR
                KMMHttpResponseStatus.PRECONDITION_FAILED -> ResponseStatus.GENERIC_ERROR
                KMMHttpResponseStatus.SERVICE_UNAVAILABLE -> ResponseStatus.SERVICE_UNAVAILABLE
                KMMHttpResponseStatus.GATEWAY_TIMEOUT -> ResponseStatus.GENERIC_ERROR
                else -> ResponseStatus.GENERIC_ERROR
            }

        fun responseToResult(response: KMMServerResponse, f: (Any?) -> Any?): GenericResponse =
            try {
                when (response) {
                    is KMMServerResponse.OkWithDataKMMServerResponse -> {
                        OkWithDataResponse<Any>(f(response.data))
                    }
                    is KMMServerResponse.ErrorResponseKMM -> {
                        ErrorResponse(
                            status = kmmStatusToResponseStatus(response.status),
                            error = response.error,
                            action = ErrorResponseAction.NONE
                        )
                    }
                    is KMMServerResponse.ErrorWithDataResponse -> {
                        // No action or message is carried over, so both are set to empty strings.
                        ErrorWithDataResponse<Any>(
                            status = kmmStatusToResponseStatus(response.status),
                            action = "",
                            message = "",
                            data = f(response.data)
                        )
                    }
                    else -> GenericResponse(kmmStatusToResponseStatus(response.status))
                }
            } catch (cause: Throwable) {
                // Any exception thrown while adapting, including a failed cast inside f, becomes
                // GENERIC_ERROR, so callers never see it thrown and the original status is lost.
                GenericResponse(ResponseStatus.GENERIC_ERROR)
            }

    }

}
