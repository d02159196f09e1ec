/*
 * Immutable state pairing the show-password button state with an authentication-error flag.
 */
package o.com.soldavo.android.compose.tv.welcome

data class EmailPasswordModel(

    val showPasswordButtonState: ButtonState,
    val authError: Boolean,

    )
