/*
 * Supplies composable content for two uses chosen by classId, and both run the same skip test
 * before drawing. The captured value is cast differently in each branch, so passing the wrong type
 * for the classId throws ClassCastException.
 */
package com.soldavo.android.compose.tv.home

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.navigation.NavHostController
import coil.compose.AsyncImageKt
import coil.size.Dimension
import com.soldavo.android.compose.tv.common.components.promo.PromoModel

// classId 0: list item holding the promo carousel (captured is the nav controller).
// Otherwise: card content showing the promo image (captured is the promo).
class HomeViewLoadedItemContent(
    private val classId: Int,
    private val captured: Any
) : Function3<Any?, Composer, Int, Unit> {
    override fun invoke(scope: Any?, composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                // Skips when bit 0x10 is set, 0x01 is clear and the composer allows skipping. For
                // example, changed 16 skips and changed 17 renders.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Dimension.PromoCarouselView(captured as NavHostController, composer, 48)
                }
            }
            else -> {
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Loads the promo image URL asynchronously into a box 731 wide and 314 high in
                    // dp. FillBounds stretches the image to fill that box without keeping its
                    // aspect ratio.
                    AsyncImageKt.AsyncImage_gl8XCv8(
                        (captured as PromoModel).imageUrl,
                        SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(Modifier, 731f), 314f),
                        ContentScale.FillBounds,
                        composer,
                        1573296,
                        4024
                    )
                }
            }
        }
    }
}
