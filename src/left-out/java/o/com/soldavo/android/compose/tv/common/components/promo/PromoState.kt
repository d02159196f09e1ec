/*
 * Wraps a loaded PromoModel; Loaded is the only state defined.
 */
package o.com.soldavo.android.compose.tv.common.components.promo

sealed class PromoState {
    data class Loaded(
        val model: PromoModel
    ) : PromoState()
}
