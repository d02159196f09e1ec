/*
 * Converts the shared KMM web service responses and models into the app's own response and bean
 * types. The companion's responseToResult branches on the response variant and maps its HTTP
 * status through kmmStatusToResponseStatus. For the variants that carry a payload, it passes that
 * payload to a caller-given function f. The instance adapters take Any? so they fit that function
 * type, and each one casts its argument to a single KMM model. Any exception thrown during
 * conversion becomes a plain GENERIC_ERROR response.
 */
package com.soldavo.android.webservices.kmm

import com.soldavo.android.bean.BrandingData
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.HooplaBrandingData
import com.soldavo.android.bean.LibraryBrandingData
import com.soldavo.android.bean.RegistrationErrorType
import com.soldavo.android.bean.RegistrationFailure
import com.soldavo.android.bean.RegistrationResult
import com.soldavo.android.bean.RegistrationSuccess
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseActivationStatusResultType
import com.soldavo.android.bean.TermsOfUseData
import com.soldavo.android.bean.TermsOfUseReason
import com.soldavo.android.bean.TermsOfUseStatus
import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.bean.v4.User
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.ErrorWithDataResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.kmm.library.model.KMMBisac
import com.soldavo.kmm.library.model.KMMHttpResponseStatus
import com.soldavo.kmm.library.model.KMMLibraryBranding
import com.soldavo.kmm.library.model.KMMRegistrationResult
import com.soldavo.kmm.library.model.KMMTermsOfUse
import com.soldavo.kmm.library.model.KMMTermsOfUseActivationStatusResult
import com.soldavo.kmm.library.model.KMMTermsStatus
import com.soldavo.kmm.library.webservice.KMMServerResponse
import java.util.Locale

/**
 * Instances can call the companion's responseToResult without qualifying it, as
 * responseToTermsOfUseActivationStatusResult does.
 */
@Suppress("UNCHECKED_CAST")
class KMMAdapter {

    // gives the client access to the current User object
    val getUser: () -> User = { Framework.instance.user }

    fun responseToTermsOfUseActivationStatusResult(kmmResponse: KMMServerResponse): GenericResponse =
        responseToResult(kmmResponse) {
            // The cast succeeds only for the Success variant. Any other activation result throws
            // here, and responseToResult turns that into GENERIC_ERROR.
            adaptToTermsOfUseActivationStatusResult(it as KMMTermsOfUseActivationStatusResult.Success)
        }

    /**
     * The status, docId and message are copied as given. Only the result type is guarded against
     * bad input.
     */
    private fun adaptToTermsOfUseActivationStatusResult(success: KMMTermsOfUseActivationStatusResult.Success): TermsOfUseActivationStatusResult.Success =
        TermsOfUseActivationStatusResult.Success(
            try {
                // Locale.ROOT keeps uppercasing independent of the device locale, so letters like
                // 'i' match the enum names everywhere. An unknown name makes valueOf throw, and
                // the result type becomes null instead, as does a missing one.
                TermsOfUseActivationStatusResultType.valueOf(success.result!!.uppercase(Locale.ROOT))
            } catch (ignored: Throwable) {
                null
            },
            TermsOfUseStatus.fromString(success.termsOfUseStatus),
            success.docId,
            success.message
        )

    // A library without branding gets the default branding under the user's library name.
    fun adaptToLibraryBranding(data: Any?): BrandingData =
        when (val branding = data as KMMLibraryBranding) {
            is KMMLibraryBranding.Data -> LibraryBrandingData(branding.baseColor, branding.logoUrl, "")
            // getUser reads Framework.instance.user at call time, so the name comes from whichever
            // user is current when the branding is adapted.
            KMMLibraryBranding.NoData -> HooplaBrandingData(getUser().libraryName)
        }

    // A subject with children is a parent; its label has no ancestors to prefix.
    fun adaptToSubject(data: Any?): Subject {
        // A payload of any other type throws ClassCastException. Inside responseToResult, that
        // yields GENERIC_ERROR.
        val bisac = data as KMMBisac
        // The name is passed twice. The final flag throws unless children is a list, and it is
        // true only when that list has at least one entry.
        return Subject(bisac.id, bisac.name, bisac.name, (bisac.children as List<*>).isNotEmpty())
    }

    fun adaptToTermsOfUse(data: Any?): TermsOfUseData {
        // The cast is the only check. The id and document are passed through unchanged.
        val termsOfUse = data as KMMTermsOfUse
        return TermsOfUseData(termsOfUse.id, termsOfUse.document)
    }

    fun adaptToTermsStatus(data: Any?): TermsStatusResult {
        val status = data as KMMTermsStatus
        // TermsOfUseReason.valueOf needs an enum constant with exactly the KMM reason's name, or
        // it throws. The status goes through its name and TermsOfUseStatus.fromString.
        return TermsStatusResult.Success(
            status.promptRequired,
            status.docId,
            TermsOfUseReason.valueOf(status.reason.name),
            status.document,
            TermsOfUseStatus.fromString(status.termsOfUseStatus.name),
            status.canReactivate
        )
    }

    // Success fills successData and an error body fills failureData; the other half keeps its
    // empty default.
    fun adaptToRegistration(data: Any?): RegistrationResult =
        when (val result = data as KMMRegistrationResult) {
            is KMMRegistrationResult.Success ->
                RegistrationResult(successData = RegistrationSuccess(result.kindMessage, result.borrowMessage, result.supportMessage, result.token))
            is KMMRegistrationResult.Error ->
                RegistrationResult(failureData = RegistrationFailure(result.errorMessage, RegistrationErrorType.from(result.errorType.name)))
        }

    companion object {

        /**
         * Several KMM statuses collapse into one app status. For example, REQUEST_TIMEOUT,
         * PRECONDITION_FAILED and GATEWAY_TIMEOUT all become GENERIC_ERROR, as does any constant
         * not listed through the else branch.
         */
        fun kmmStatusToResponseStatus(status: KMMHttpResponseStatus): ResponseStatus =
            when (status) {
                KMMHttpResponseStatus.OK -> ResponseStatus.OK
                KMMHttpResponseStatus.OK_CREATED -> ResponseStatus.OK_CREATED
                KMMHttpResponseStatus.OK_NO_RESPONSE -> ResponseStatus.OK_NO_RESPONSE
                KMMHttpResponseStatus.BAD_REQUEST -> ResponseStatus.BAD_REQUEST
                KMMHttpResponseStatus.UNAUTHORIZED -> ResponseStatus.UNAUTHORIZED
                KMMHttpResponseStatus.REQUEST_TIMEOUT -> ResponseStatus.GENERIC_ERROR
                KMMHttpResponseStatus.PRECONDITION_FAILED -> ResponseStatus.GENERIC_ERROR
                KMMHttpResponseStatus.SERVICE_UNAVAILABLE -> ResponseStatus.SERVICE_UNAVAILABLE
                KMMHttpResponseStatus.GATEWAY_TIMEOUT -> ResponseStatus.GENERIC_ERROR
                else -> ResponseStatus.GENERIC_ERROR
            }

        /**
         * f runs only for OkWithDataKMMServerResponse and ErrorWithDataResponse. Its exceptions
         * fall into the same catch as the mapping errors.
         */
        fun responseToResult(response: KMMServerResponse, f: (Any?) -> Any?): GenericResponse =
            try {
                // Variants other than the three handled here fall to else, which keeps only the
                // mapped status.
                when (response) {
                    is KMMServerResponse.OkWithDataKMMServerResponse -> {
                        // The adapter's return value becomes the response data. If f throws, no
                        // OkWithDataResponse is built at all.
                        OkWithDataResponse(f(response.data))
                    }
                    is KMMServerResponse.ErrorResponseKMM -> {
                        // A null error becomes an empty message. If the action's name has no
                        // matching ErrorResponseAction constant, valueOf throws, and even a known
                        // status such as UNAUTHORIZED is then reported as GENERIC_ERROR.
                        ErrorResponse(
                            status = kmmStatusToResponseStatus(response.status),
                            errorMessage = response.error ?: "",
                            errorResponseAction = ErrorResponseAction.valueOf(response.action.name)
                        )
                    }
                    is KMMServerResponse.ErrorWithDataResponse -> {
                        // No message or exception text is carried over, so both are set to empty strings.
                        ErrorWithDataResponse(
                            status = kmmStatusToResponseStatus(response.status),
                            errorMessage = "",
                            exception = "",
                            data = f(response.data)
                        )
                    }
                    else -> GenericResponse(kmmStatusToResponseStatus(response.status))
                }
            } catch (cause: Throwable) {
                // The cause is dropped. Callers get no message, data or original status, so a cast
                // failure looks the same as a server-side generic error.
                GenericResponse(ResponseStatus.GENERIC_ERROR)
            }

    }

}
