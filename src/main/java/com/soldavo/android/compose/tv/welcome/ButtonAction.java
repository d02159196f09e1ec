/*
 * Marker interface with no methods, used as the action field of ButtonState.
 */
package com.soldavo.android.compose.tv.welcome;

public interface ButtonAction {
}
