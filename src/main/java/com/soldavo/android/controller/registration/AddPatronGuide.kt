/*
 * Declares the callback a patron sign-up flow reports to: choosing a library, showing library
 * info, confirmation, termination, and error strings.
 */
package com.soldavo.android.controller.registration

import com.soldavo.android.bean.Library
import com.soldavo.android.bean.SignUpResponse

interface AddPatronGuide {

    interface Callback {

        fun navigateToChooseLibrary()

        fun navigateToLibraryInfo(library: Library)

        fun navigateToConfirmationView(response: SignUpResponse)

        fun navigateToTerminateSignUpProcess()

        fun onError(error: String)

    }

}
