/*
 * Home screen state, where Loading holds nothing and Loaded wraps one HomeModel.
 */
package com.soldavo.android.compose.tv.home

sealed class HomeState {
    data object Loading : HomeState()
    data class Loaded(val model: HomeModel) : HomeState()
}
