/*
 * Launches, on the view model's scope, an emit of a Loaded state with the ic_hide_text icon, the
 * Show action and the flag false.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.lifecycle.viewModelScope
import com.soldavo.android.R
import kotlinx.coroutines.launch

fun EmailPasswordViewModel.showPassword() {
  viewModelScope.launch {
    _stateFlow.emit(
      EmailPasswordState.Loaded(
        EmailPasswordModel(ButtonState(
          R.drawable.ic_hide_text,
          ButtonAction.Show
        ), false)
      )
    )
  }
}
