/*
 * Immutable success details: three message strings and an auth token.
 */
package com.soldavo.android.bean

data class RegistrationSuccess(
        val kindMessage: String,
        val borrowMessage: String,
        val supportMessage: String,
        val authToken: String
)
