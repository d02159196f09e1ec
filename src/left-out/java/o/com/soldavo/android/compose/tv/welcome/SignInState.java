/*
 * Member-less base class of the four sign-in states.
 */
package o.com.soldavo.android.compose.tv.welcome;

public abstract class SignInState {
}
