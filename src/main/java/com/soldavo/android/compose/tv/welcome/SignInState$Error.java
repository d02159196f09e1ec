/*
 * Error state with no data; each instance equals only itself.
 */
package com.soldavo.android.compose.tv.welcome;

public final class SignInState$Error extends SignInState {
}
