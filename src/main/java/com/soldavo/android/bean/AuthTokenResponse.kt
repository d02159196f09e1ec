/*
 * Pairs a token with an error message, and both are required non-null strings.
 */
package com.soldavo.android.bean

data class AuthTokenResponse
constructor(
    val token: String,
    val errorMessage: String
)
