/*
 * Holds two flags, startup (initially true) and authenticated, and derives a UserStatus from them
 * each time userState is read.
 */
package com.soldavo.android.analytics

class UserStatusState {
    private var authenticated: Boolean = false
    private var startup: Boolean = true

    fun setStartup(startup: Boolean) {
        this.startup = startup
    }

    fun setAuthenticated(authenticated: Boolean) {
        this.authenticated = authenticated
    }

    /**
     * Authenticated during startup is AUTO_AUTHENTICATED and authenticated afterwards is
     * COMPLETED_AUTHENTICATION; unauthenticated is always NOT_AUTHENTICATED.
     */
    val userState: UserStatus
        get() = if (startup && authenticated) {
            UserStatus.AUTO_AUTHENTICATED
        } else if (!startup && authenticated) {
            UserStatus.COMPLETED_AUTHENTICATION
        } else {
            UserStatus.NOT_AUTHENTICATED
        }
}
