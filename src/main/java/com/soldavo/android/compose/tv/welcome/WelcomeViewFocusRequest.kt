/*
 * Wraps a FocusRequester as a no-argument function that requests focus when invoked.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.compose.ui.focus.FocusRequester

internal class WelcomeViewFocusRequest(
    private val focusRequester: FocusRequester,
) : () -> Unit {

    override fun invoke() {
        focusRequester.requestFocus()
    }
}
