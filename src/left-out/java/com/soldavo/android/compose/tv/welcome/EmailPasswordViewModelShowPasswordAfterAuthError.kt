/*
 * Emits the same Loaded state as showPassword but with the flag true, which none of the other
 * emitters set.
 */
package com.soldavo.android.compose.tv.welcome

import com.soldavo.android.R

suspend fun EmailPasswordViewModel.showPasswordAfterAuthError() {
  _stateFlow.emit(
    EmailPasswordState.Loaded(
      EmailPasswordModel(ButtonState(
        R.drawable.ic_hide_text,
        ButtonAction.Show
      ), true)
    )
  )
}
