/*
 * Maps each authentication state to its string analytics code.
 */
package com.soldavo.android.analytics

enum class UserStatus constructor(val value: String) {
    NOT_AUTHENTICATED("3"),
    COMPLETED_AUTHENTICATION("1"),
    AUTO_AUTHENTICATED("2")
}
