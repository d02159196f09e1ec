/*
 * Gives the ViewModelProvider a CarouselViewModel built from the held framework and model. The
 * unchecked cast ignores modelClass, so callers must ask for CarouselViewModel.
 */
package com.soldavo.android.compose.tv.common.components.carousel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl

class CarouselViewModelFactory(
    private val framework: ComposeTvFrameworkImpl,
    private val model: CarouselModel
): ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CarouselViewModel(framework, model) as T
    }
}
