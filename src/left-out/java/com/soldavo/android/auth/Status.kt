/*
 * Lists the possible outcomes of authentication: OK and several distinct kinds of failure.
 */
package com.soldavo.android.auth

enum class `AuthenticationManager$Status` {
    OK,
    AUTH_ERROR,
    APP_VERSION_ERROR,
    UNKNOWN_ERROR,
    ACTIVE_PATRON_NOT_SET,
    NETWORK_ERROR
}
