/*
 * Runs the final sign-up step in one of two ways: provisionally, with a name and a Location, or
 * with a library card number and PIN. Both ways carry a California consent flag. Callback reports
 * per-field errors as string resource ids, along with success and general errors.
 */
package com.soldavo.android.controller.registration

import android.location.Location

import androidx.annotation.StringRes

import com.soldavo.android.bean.Library

interface SignUpController {

    interface Callback {
        fun onFirstNameError(stringId: Int)
        fun onLastNameError(stringId: Int)
        fun onLibraryCardError(stringId: Int)
        fun onLibraryPINError(stringId: Int)
        fun onCAConsentError(stringId: Int)
        fun onSignUpSuccess()
        fun onError(stringId: Int)
        fun onError(message: String)
    }

    @StringRes fun getActionButtonStringResourceId(): Int
    fun onResume(callback: Callback)
    fun onPause()
    fun isProvisionalSignUpAllowed(selectedLibrary: Library): Boolean
    fun signUpAsProvisional(
            firstName: String,
            lastName: String,
            location: Location,
            californiaConsent: Boolean
    )
    fun signupWithLibraryAccount(libraryCardNumber: String, libraryCardPin: String, californiaConsent: Boolean)

}
