/*
 * Drives the account-info step. A view passes a Callback in onResume, stops in onPause, and
 * submits both email fields and both password fields to validateAccountInfo. Outcomes come back
 * through Callback, mostly as string resource ids for field-specific errors, otherwise as raw
 * messages.
 */
package com.soldavo.android.controller.registration

import androidx.annotation.StringRes

interface AccountInfoController {

    interface Callback {
        fun onControllerReady()
        fun onEmailInvalid(stringId: Int)
        fun onEmailConfirmationInvalid(stringId: Int)
        fun onEmailMismatchError(stringId: Int)
        fun onPasswordError(stringId: Int)
        fun onPasswordConfirmationError(stringId: Int)
        fun onPasswordMismatchError(stringId: Int)
        fun onAccountInfoValidationError(message: String)
        fun onAccountInfoValid()
        fun onSignUpSuccess()
        fun onGenericError(stringId: Int)
        fun onGenericError(message: String)
    }

    @StringRes fun getAccountInfoDescriptionStringId(): Int
    @StringRes fun getAccountInfoNextButtonStringId(): Int
    fun onResume(callback: Callback)
    fun onPause()
    fun validateAccountInfo(email: String, emailConfirm: String, password: String, passwordConfirm: String)

}
