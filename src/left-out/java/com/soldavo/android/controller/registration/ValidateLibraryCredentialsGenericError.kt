/*
 * Tells the registration callback about a generic error, if a callback is set.
 */
package com.soldavo.android.controller.registration

class ValidateLibraryCredentialsGenericError(private val impl: RegistrationControllerImpl) {

    fun run() {
        impl.callback?.onGenericError()
    }

}
