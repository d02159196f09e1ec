package com.soldavo.android.auth

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

interface AuthenticationManager {

    /**
     * The defaults describe a failure: UNKNOWN_ERROR with an empty message.
     */
    data class Response(val status: Status = Status.UNKNOWN_ERROR, val message: String = "")

    enum class Status {
        OK, AUTH_ERROR, APP_VERSION_ERROR, UNKNOWN_ERROR, ACTIVE_PATRON_NOT_SET, NETWORK_ERROR,
        UPGRADE_APP_REQUIRED, USER_ACCOUNT_IS_INITIALIZING
    }

    /**
     * reauthentication is true when the signed-in user enters the password again after the token
     * was refused, false for a first sign-in.
     */
    suspend fun authenticate(username: String, password: String, reauthentication: Boolean): Response

    /**
     * Signs in with the token a TV shows once the code is linked to an account on another device;
     * a code not yet linked gives UNKNOWN_ERROR.
     */
    fun authenticateWithRendezvousToken(token: String): Response

    /**
     * Rechecks the stored token and refreshes the account's data.
     */
    fun sync(): Response

    companion object {
        /**
         * The manager the framework service hands out.
         */
        @JvmStatic
        val instance: AuthenticationManager
            get() = FrameworkServiceFactory.getInstance().authenticationManager
    }

}
