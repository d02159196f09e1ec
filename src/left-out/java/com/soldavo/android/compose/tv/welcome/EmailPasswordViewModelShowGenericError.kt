/*
 * Emits an Error state with the error screen header and message strings.
 */
package com.soldavo.android.compose.tv.welcome

import com.soldavo.android.R

suspend fun EmailPasswordViewModel.showGenericError() {
  _stateFlow.emit(
    EmailPasswordState.Error(
      R.string.error_screen_header,
      R.string.error_screen_message
    )
  )
}
