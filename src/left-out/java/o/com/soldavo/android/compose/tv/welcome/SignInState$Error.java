/*
 * Sign-in error state with no fields, compared by identity.
 */
package o.com.soldavo.android.compose.tv.welcome;

public final class SignInState$Error extends SignInState {
}
