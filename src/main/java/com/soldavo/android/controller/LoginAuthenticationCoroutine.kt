package com.soldavo.android.controller

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.auth.AuthenticationManager.Response
import com.soldavo.android.auth.AuthenticationManager.Status.OK
import com.soldavo.android.util.launchUICoroutine

/**
 * If authenticate or the branding recache throws, this returns without calling loginResult.
 */
suspend fun EmailPasswordControllerImpl.loginAuthentication(email: String, password: String) {
    val response: Response
    try {
        response = AuthenticationManager.instance.authenticate(email, password, false)
    } catch (t: Throwable) {
        return
    }
    try {
        // Library branding is only refreshed after a successful login
        if (response.status == OK) {
            this.libraryBrandingRepository.recacheBrandingData()
        }
    } catch (t: Throwable) {
        return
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
