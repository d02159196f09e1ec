/*
 * Member-less base class of the Error, Loaded and Loading states.
 */
package o.com.soldavo.android.compose.tv.welcome;

public abstract class EmailPasswordState {
}
