package com.soldavo.android.auth

interface AuthenticationManager {

    /**
     * The defaults describe a failure: UNKNOWN_ERROR with an empty message.
     */
    data class Response(val status: Status = Status.UNKNOWN_ERROR, val message: String = "")

    enum class Status {
        OK, AUTH_ERROR, APP_VERSION_ERROR, UNKNOWN_ERROR, ACTIVE_PATRON_NOT_SET
    }

}
