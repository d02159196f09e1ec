/*
 * Exposes a promo's display state as a read-only StateFlow that starts at Loading and moves to
 * Loaded, which wraps the model given at construction.
 */
package com.soldavo.android.compose.tv.common.components.titleListItem

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.common.components.promo.PromoModel
import com.soldavo.android.compose.tv.common.components.promo.PromoState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PromoViewModel(impl: ComposeTvFrameworkImpl, private val model: PromoModel) : ViewModel() {

    private val _stateFlow = MutableStateFlow<PromoState>(PromoState.Loading)
    val stateFlow: StateFlow<PromoState> = _stateFlow.asStateFlow()

    init {
        // The emission runs in viewModelScope, so it is cancelled if the ViewModel is cleared
        // first. A collector arriving after it sees only the latest value, Loaded.
        viewModelScope.launch {
            _stateFlow.emit(PromoState.Loaded(model))
        }
    }

}
