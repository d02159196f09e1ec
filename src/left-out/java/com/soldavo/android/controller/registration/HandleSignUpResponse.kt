/*
 * Routes a sign-up web service response to the registration activity stored as the controller's
 * callback. An OK response with data passes the kind, borrow and support messages to
 * onSignUpSuccess. An error response, with or without data, sends its error message to the sign-up
 * view. Any other response type, and any thrown exception, ends in onGenericError.
 */
package com.soldavo.android.controller.registration

import com.soldavo.android.bean.RegistrationResult
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.ErrorWithDataResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse

internal fun RegistrationControllerImpl.handleSignUpResponse(response: GenericResponse) {
    try {
        if (response is OkWithDataResponse<*>) {
            // The cast runs before the callback check, so data that is not a RegistrationResult
            // falls through to the generic error path.
            val data = (response.data as RegistrationResult).successData
            if (callback != null) (callback as RegistrationActivity).onSignUpSuccess(
                data.kindMessage,
                data.borrowMessage,
                data.supportMessage
            )
        } else if (response is ErrorWithDataResponse<*>) {
            if (callback != null) {
                val data = (response.data as RegistrationResult).failureData
                (callback as RegistrationActivity).registrationSignUpView?.onError(data.errorMessage)
            }
        } else if (response is ErrorResponse) {
            if (callback != null) {
                (callback as RegistrationActivity).registrationSignUpView?.onError(response.errorMessage)
            }
        } else {
            // Unknown response types are pushed into the catch below so they also reach
            // onGenericError.
            throw Exception()
        }
    } catch (e: Throwable) {
        // Also catches failed casts of the data or of the callback to RegistrationActivity.
        callback?.let {
            (callback as RegistrationActivity).onGenericError()
        }
    }
}
