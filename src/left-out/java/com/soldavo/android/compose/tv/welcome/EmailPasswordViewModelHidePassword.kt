/*
 * Launches an emit of a Loaded state with the ic_show_text icon, the Hide action and the flag
 * false.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.lifecycle.viewModelScope
import com.soldavo.android.R
import kotlinx.coroutines.launch

fun EmailPasswordViewModel.hidePassword() {
  viewModelScope.launch {
    _stateFlow.emit(
      EmailPasswordState.Loaded(
        EmailPasswordModel(ButtonState(
          R.drawable.ic_show_text,
          ButtonAction.Hide
        ), false)
      )
    )
  }
}
