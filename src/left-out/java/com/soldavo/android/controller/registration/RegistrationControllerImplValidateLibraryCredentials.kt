/*
 * Passes library-validation results from the controller to RegistrationActivity. On success the
 * activity is told which library connected. On error the message goes to the first visible view,
 * the connect-to-library view before the sign-up view, and a dialog is the fallback. Both
 * functions do nothing while callback is null.
 */
package com.soldavo.android.controller.registration

import androidx.compose.ui.unit.showHooplaDialog
import com.soldavo.android.R
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.ui.fragment.RegistrationConnectToLibraryFragment
import com.soldavo.android.ui.fragment.RegistrationSignUpFragment
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse

internal fun RegistrationControllerImpl.notifyConnectedWithLibrary(library: UILibrary) {
    callback?.let { (it as RegistrationActivity).onConnectedWithLibrary(library) }
}

internal fun RegistrationControllerImpl.showValidationError(response: GenericResponse) {
    callback?.let { callback ->
        val errorResponse: ErrorResponse = response as ErrorResponse
        (callback as RegistrationActivity).let {
            val errorMessage: String = errorResponse.errorMessage
            val registrationConnectLibraryView: RegistrationConnectToLibraryFragment? = it.getRegistrationConnectLibraryView()
            // The connect view is checked first, so it gets the message when both views are
            // visible. With it hidden and the sign-up view visible, the error shows inline on the
            // sign-up form.
            if (registrationConnectLibraryView != null && registrationConnectLibraryView.isVisible()) {
                registrationConnectLibraryView.onError(errorMessage)
            } else {
                val registrationSignUpView: RegistrationSignUpFragment? = it.getRegistrationSignUpView()
                if (registrationSignUpView != null && registrationSignUpView.isVisible()) {
                    registrationSignUpView.onError(errorMessage)
                } else {
                    // Reached when neither view exists or is visible; the message is shown in a
                    // dialog with an OK button label.
                    it.showHooplaDialog(null, errorMessage, it.getString(R.string.ok_button_label))
                }
            }
        }
    }
}
