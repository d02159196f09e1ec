/*
 * Abstract base with no members for the sign-in states.
 */
package com.soldavo.android.compose.tv.welcome;

public abstract class SignInState {
}
