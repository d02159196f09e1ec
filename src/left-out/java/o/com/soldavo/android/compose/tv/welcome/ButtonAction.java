/*
 * Marker interface with no members, implemented by the Hide and Show actions.
 */
package o.com.soldavo.android.compose.tv.welcome;

public interface ButtonAction {
}
