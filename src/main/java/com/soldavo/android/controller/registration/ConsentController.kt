/*
 * Handles the consent step. After onResume supplies a Callback, updateConsent sends both consent
 * flags, and results arrive as updated, failed, sign-up success or error.
 */
package com.soldavo.android.controller.registration

import androidx.annotation.StringRes

interface ConsentController {

    interface Callback {
        fun onConsentUpdated()
        fun onConsentUpdateFailed(message: String)
        fun onSignUpSuccess()
        fun onError(stringId: Int)
        fun onError(message: String)
    }

    val isUSLibrary: Boolean
    @get:StringRes val consentNextButtonStringId: Int

    fun onResume(callback: Callback)
    fun onPause()
    fun updateConsent(consent: Boolean, consentToMarketing: Boolean)

}
