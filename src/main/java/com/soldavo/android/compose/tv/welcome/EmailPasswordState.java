/*
 * Abstract base with no members for the Loading, Loaded and Error states.
 */
package com.soldavo.android.compose.tv.welcome;

public abstract class EmailPasswordState {
}
