/*
 * Holds the screen state in a flow that starts at Loading and is changed by extension functions
 * that emit into it.
 */
package o.com.soldavo.android.compose.tv.welcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import o.com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EmailPasswordViewModel(val framework: ComposeTvFrameworkImpl) : ViewModel() {

  val _stateFlow = MutableStateFlow<EmailPasswordState>(EmailPasswordState.Loading)

  val stateFlow = _stateFlow.asStateFlow()

  /**
   * Replaces Loading with the first Loaded state as soon as the view model is built.
   */
  init {
    viewModelScope.launch {
      loadData()
    }
  }

}
