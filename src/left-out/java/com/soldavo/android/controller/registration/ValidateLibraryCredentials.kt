/*
 * Checks a library card and PIN with the web service and records the outcome on the shared
 * registration controller. It then hands off to a success, failure or generic-error step. The web
 * service call runs on the calling thread, and only the follow-up step is launched on the main
 * dispatcher. The fields on impl are therefore written before that step is launched.
 */
package com.soldavo.android.controller.registration

import android.location.Location

import com.soldavo.android.bean.RegistrationErrorType
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.ErrorWithDataResponse
import com.soldavo.android.webservices.ResponseStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ValidateLibraryCredentials(
    private val impl: RegistrationControllerImpl,
    private val library: UILibrary,
    private val libraryCard: String,
    private val libraryPin: String,
    private val provisional: Boolean,
    private val location: Location?,
    private val firstName: String,
    private val lastName: String
) {

    fun run() {
        try {
            val response = impl.webService.validateLibraryCredentials(library.id, libraryCard, libraryPin, provisional, location)
            when {
                response.status == ResponseStatus.OK_NO_RESPONSE -> {
                    // A provisional sign-up keeps the patron's name and clears the card and PIN.
                    // Otherwise the card and PIN are kept and the name is cleared, so impl ends up
                    // holding one kind of identity or the other.
                    if (provisional) {
                        impl.firstName = firstName
                        impl.lastName = lastName
                        impl.libraryCard = ""
                        impl.libraryPin = ""
                    } else {
                        impl.libraryCard = libraryCard
                        impl.libraryPin = libraryPin
                        impl.firstName = ""
                        impl.lastName = ""
                    }

                    CoroutineScope(Dispatchers.Main).launch {
                        ValidateLibraryCredentialsSuccess(impl, library).run()
                    }
                }
                response is ErrorResponse -> {
                    if (response is ErrorWithDataResponse) {
                        // The cast expects the attached data to be a RegistrationErrorType. Any
                        // other type throws here and falls through to the generic-error step in
                        // the catch below.
                        impl.logRegistrationError(response.data as RegistrationErrorType)
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        ValidateLibraryCredentialsFailure(impl, response).run()
                    }
                }
                else -> {
                    // Any other status counts as unexpected, and throwing sends it to the same
                    // generic-error step as a failed call.
                    throw Exception()
                }
            }
        } catch (t: Throwable) {
            CoroutineScope(Dispatchers.Main).launch {
                ValidateLibraryCredentialsGenericError(impl).run()
            }
        }
    }

}
