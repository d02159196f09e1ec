/*
 * Builds a Box layout node directly through ComposerImpl calls, and these steps run in a fixed
 * order. It starts a reusable node and creates it on first insertion or reuses it afterwards. It
 * then writes the measure policy, composition locals, key hash and modifier, emits the Text and
 * the optional indicator as children, and closes the groups.
 */
package o.com.soldavo.android.compose.tv.common.components

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.ui.node.ComposeUiNode

import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import o.com.soldavo.android.compose.tv.theme.TvTypography
import o.com.soldavo.android.compose.tv.theme.Variables
import kotlin.Unit
import kotlin.jvm.functions.Function3
import androidx.compose.ui.materializeModifier

// Button content for TertiaryButton: the text inside a box, with a progress indicator over it while loading
class TertiaryButtonContentLambda(
    val text: String,
    val loading: Boolean,
    val textColor: MutableState<Color>
) :
    Function3<RowScopeInstance, Composer, Int, Unit> {

    override fun invoke(rowScope: RowScopeInstance, composer: Composer, i: Int): Unit {
        // Skips only when the changed bits in i match and the composer reports it can skip.
        if ((i and 0x11) == 16 && (composer as ComposerImpl).skipping) {
            composer.skipToGroupEnd()
        } else {
            // create a Box node that holds the Text
            val companion = Modifier.Companion
            val policy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
            val impl = composer as ComposerImpl
            val compoundKeyHash = impl.compoundKeyHash
            val map: PersistentCompositionLocalMap = impl.currentCompositionLocalScope()
            val modifier = materializeModifier(composer, companion)
            val constructor = ComposeUiNode.Companion.Constructor
            impl.startReusableNode()
            // inserting is true on first composition, so a new node is built; later passes reuse
            // the existing node.
            if (impl.inserting) {
                impl.createNode(constructor)
            } else {
                impl.useNode()
            }
            Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(composer, map, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            // The key hash is written only for a new node or when the remembered hash differs,
            // which avoids a repeat write on each recomposition.
            if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
            }
            Updater.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
            val boxScope = BoxScopeInstance.INSTANCE
            // the text is hidden while loading so only the indicator shows
            val color = if (loading) Color.Transparent else textColor.value.value
            val buttonTextLarge: TextStyle = TvTypography.buttonTextLarge
            TextKt.Text__4IGK_g(text, null, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                buttonTextLarge, composer, 0, 1572864, 65530)
            // displaying a circular indicator on the button, sized to the text
            impl.startReplaceGroup(-1386628926)
            if (loading) {
                val indicatorColor = textColor.value.value
                // The indicator is sized with the numeric value of the style's font size, for
                // example 18 for an 18 sp font. It is drawn in the text color.
                ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                    boxScope.align(SizeKt.size_3ABfNKs(companion,
                        TextUnit.getValue_impl(buttonTextLarge.spanStyle.fontSize))), indicatorColor,
                    Variables.TertiaryButtonProgressStrokeWidth, 0L, 0, composer, 384, 24)
            }
            // Closes the replace group opened above.
            impl.end(false)
            // Closes the Box node, so this must come after both children have been emitted.
            impl.end(true)
        }
        return Unit.INSTANCE
    }
}
