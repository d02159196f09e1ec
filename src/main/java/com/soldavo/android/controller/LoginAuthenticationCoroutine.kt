package com.soldavo.android.controller

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.auth.AuthenticationManager.Response
import com.soldavo.android.auth.AuthenticationManager.Status.OK
import com.soldavo.android.util.launchUICoroutine

/**
 * If authenticate throws, loginResult gets the default Response, a failure. A throw from the
 * branding recache does not stop loginResult.
 */
suspend fun EmailPasswordControllerImpl.loginAuthentication(email: String, password: String) {
    var response: Response
    try {
        response = AuthenticationManager.instance.authenticate(email, password, false)
    } catch (t: Throwable) {
        response = Response()
    }
    try {
        // Library branding is only refreshed after a successful login
        if (response.status == OK) {
            this.libraryBrandingRepository.recacheBrandingData()
        }
    } catch (t: Throwable) {
    }
    try {
        // loginResult touches activities and views, so it is launched through launchUICoroutine.
        launchUICoroutine {
            this@loginAuthentication.loginResult(response)
        }
    } catch (t: Throwable) {

    }
    return
}
