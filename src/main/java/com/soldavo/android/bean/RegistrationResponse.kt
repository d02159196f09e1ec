/*
 * Pairs a sign-up response with an auth token string, both non-null.
 */
package com.soldavo.android.bean

data class RegistrationResponse(
        val signUpResponse: SignUpResponse,
        val authToken: String
)
