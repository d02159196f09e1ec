/*
 * Holds a single rendezvousToken string, and its value equality comes from the data class.
 */
package o.com.soldavo.android.compose.tv.welcome

data class SignInModel(val rendezvousToken: String)
