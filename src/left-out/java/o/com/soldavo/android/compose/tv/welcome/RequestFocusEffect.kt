/*
 * Suspends until the given requester asks for focus.
 */
package o.com.soldavo.android.compose.tv.welcome

import androidx.compose.ui.focus.FocusRequester

suspend fun requestFocusEffect(focusRequester: FocusRequester) {
    focusRequester.requestFocus()
}
