/*
 * Holds a title list item's state as a read-only StateFlow. It starts at Loading and switches to
 * Loaded with the constructor's model once the launched coroutine runs.
 */
package com.soldavo.android.compose.tv.common.components.titleListItem

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TitleListItemViewModel(impl: ComposeTvFrameworkImpl, private val model: TitleListItemModel) : ViewModel() {

    private val _stateFlow = MutableStateFlow<TitleListItemState>(TitleListItemState.Loading)
    val stateFlow: StateFlow<TitleListItemState> = _stateFlow.asStateFlow()

    init {
        // Nothing is fetched here: the model is already in hand and is wrapped unchanged.
        viewModelScope.launch {
            _stateFlow.emit(TitleListItemState.Loaded(model))
        }
    }

}
