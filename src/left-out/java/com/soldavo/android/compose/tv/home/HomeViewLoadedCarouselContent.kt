/*
 * Renders one indexed element of a shared list for a lazy layout or pager, passing the captured
 * nav controller to a carousel or promo view chosen by classId. Each element is cast to the model
 * type its branch expects. A list holding other types throws ClassCastException, and an
 * out-of-range index throws IndexOutOfBoundsException.
 */
package com.soldavo.android.compose.tv.home

import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.DpKt
import androidx.navigation.NavHostController
import com.soldavo.android.compose.tv.common.components.carousel.CarouselModel
import com.soldavo.android.compose.tv.common.components.promo.PromoModel
import java.util.ArrayList
import kotlin.math.MathKt

// classId 0: lazy list items rendering carousels; otherwise pager pages rendering promos.
class HomeViewLoadedCarouselContent(
    private val navController: NavHostController,
    private val carouselList: ArrayList<*>,
    private val classId: Int
) : Function4<Any?, Int, Composer, Int, Unit> {
    override fun invoke(scope: Any?, index: Int, composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                // When bits 0x30 arrive unset, the composer decides them: 32 if the index changed
                // since the last composition, 16 if it did not.
                val flags = if ((changed and 0x30) == 0) {
                    changed or (if (composer.changed(index)) 32 else 16)
                } else {
                    changed
                }
                // Skips only when 0x80 and 0x10 are set and 0x01 is clear. For example, changed
                // 0x80 with an unchanged index gives 0x90 = 144 and skips, while changed 0 gives
                // 16 and renders.
                if ((flags and 0x91) == 144 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val model = carouselList[index] as CarouselModel
                    DpKt.CarouselView(navController, model, composer, 0)
                }
            }
            else -> {
                val model = carouselList[index] as PromoModel
                MathKt.PromoView(navController, model, composer, 0)
            }
        }
    }
}
