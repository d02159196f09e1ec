/*
 * Holds one rendezvousToken string as an immutable data value.
 */
package com.soldavo.android.compose.tv.welcome

data class SignInModel (
    val rendezvousToken: String
)
