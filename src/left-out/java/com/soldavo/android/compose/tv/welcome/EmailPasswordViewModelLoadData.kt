/*
 * Emits the first Loaded state, the same one hidePassword emits, and is called from the view
 * model's init.
 */
package com.soldavo.android.compose.tv.welcome

import com.soldavo.android.R

suspend fun EmailPasswordViewModel.loadData() {
  _stateFlow.emit(
    EmailPasswordState.Loaded(
      EmailPasswordModel(ButtonState(
        R.drawable.ic_show_text,
        ButtonAction.Hide
      ), false)
    )
  )
}
