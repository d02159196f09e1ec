/*
 * Draws, as column content, a 134 square box filled with the surface background color and square
 * corners; when the flags allow and the composer is skipping, it jumps to the group end instead.
 */
package o.com.soldavo.android.compose.tv.common.components.titleListItem

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import o.com.soldavo.android.compose.mobile.theme.ColorKt

object ComposableSingletonsTitleListItemViewKtLambda1 : Function3<ColumnScopeInstance,Composer,Int,Unit> {
    override fun invoke(p1: ColumnScopeInstance, composer: Composer, p3: Int) {
        // With p3 of 16 the masked value is 16 and a skipping composer skips; with p3 of 17 it is
        // 17 and the box is drawn.
        if ((p3 and 0x11) == 16 && (composer as ComposerImpl).skipping) {
            (composer as ComposerImpl).skipToGroupEnd()
        } else {
            // Placeholder square shown in place of the item
            BoxKt.Box(
                ImageKt.background_bw27NRU(
                    SizeKt.size_3ABfNKs(Modifier.Companion.`$$INSTANCE`, 134f),
                    ColorKt.surface_background,
                    androidx.compose.ui.graphics.RectangleShape
                ), composer, 6)
        }
    }
}
