/*
 * Launches an emit of the same Loaded state that showPassword produces: the ic_hide_text icon, the
 * Show action and the flag false.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.lifecycle.viewModelScope
import com.soldavo.android.R
import kotlinx.coroutines.launch

fun EmailPasswordViewModel.returnToLogin() {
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
