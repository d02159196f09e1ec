/*
 * Sends a request for a missing library by email and zip code, then always marks the request as
 * submitted on the main thread, even when the call threw. markRequestSubmitted sets the fragment's
 * flag first. It touches the curtain and layout only while the fragment is visible.
 */
package com.soldavo.android.controller.registration

import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.ui.fragment.RegistrationMissingLibraryFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun RegistrationControllerImpl.submitRequestForLibrary(email: String, zipCode: String) {
    try {
        (businessAnalyticsService as BusinessAnalyticsServiceImpl).onRegistrationMissingLibrarySubmitButtonSelected(email, zipCode)
        webService.requestLibrary(email, zipCode)
    } catch (e: Throwable) {
        // Failures are ignored; the request is shown as submitted either way
    }
    CoroutineScope(Dispatchers.Main).launch {
        markRequestSubmitted()
    }
}

private fun RegistrationControllerImpl.markRequestSubmitted() {
    callback?.let {
        // The callback is cast to RegistrationActivity; a null callback or a missing fragment
        // leaves everything unchanged.
        val registrationMissingLibraryView: RegistrationMissingLibraryFragment? = (it as RegistrationActivity).getRegistrationMissingLibraryView()
        if (registrationMissingLibraryView != null) {
            // The flag is set even while the fragment is hidden, so the fragment still holds the
            // submitted state when it is shown again.
            registrationMissingLibraryView.requestSubmitted = true
            if (registrationMissingLibraryView.isVisible) {
                registrationMissingLibraryView.hideWaitingCurtain()
                registrationMissingLibraryView.updateUiForSubmittedRequest()
            }
        }
    }
}
