/*
 * Emits an Error state with the app update header and message string resources.
 */
package com.soldavo.android.compose.tv.welcome

import com.soldavo.android.R

suspend fun EmailPasswordViewModel.showAppUpdateError() {
  _stateFlow.emit(
    EmailPasswordState.Error(
      R.string.app_update_header,
      R.string.app_update_message
    )
  )
}
