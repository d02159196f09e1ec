/*
 * A single promo is either still loading or loaded with its model.
 */
package com.soldavo.android.compose.tv.common.components.promo

sealed class PromoState {
    data object Loading : PromoState()
    data class Loaded(val model: PromoModel) : PromoState()
}
