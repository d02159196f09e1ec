/*
 * Holds a user's account, token and library fields, defaulting to empty strings and -1 ids.
 */
package com.soldavo.android.bean.v4

data class User(
    val userId: String = "",
    val email: String = "",
    val authToken: String = "",
    val patronId: Long = -1L,
    val libraryId: Long = -1L,
    val libraryName: String = "",
    val libraryCard: String = "",
    val libraryCountryId: Long = -1L,
    val isProvisionalPatron: Boolean = false,
    val isAccountLocked: Boolean = false
) {
    /**
     * Needs non-blank userId and authToken and non-default ids, so User() fails.
     */
    val isValid: Boolean get() = userId.isNotBlank() && authToken.isNotBlank() && patronId != -1L && libraryId != -1L
}
