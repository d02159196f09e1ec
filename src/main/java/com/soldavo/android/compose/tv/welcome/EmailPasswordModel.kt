/*
 * Holds the show-password button state and an authentication error flag.
 */
package com.soldavo.android.compose.tv.welcome

data class EmailPasswordModel(
    val showPasswordButtonState: ButtonState,
    val authError: Boolean
)
