/*
 * Renders composable content chosen by `$r8$classId`. Id 0 builds a full-size layout node whose
 * children align to the top start, and draws a cropped remote image with the content of lambda_1
 * over it. Id 1 calls Jsoup.ScaffoldView, and any other id calls Jsoup.AppContainerView. Each call
 * first reads the changed flags and skips the whole group when nothing changed and the composer
 * allows skipping. The companion holds shared instances for ids 1 and 2.
 */
package o.com.soldavo.android.compose.tv

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImageKt
import kotlin.Unit
import kotlin.jvm.functions.Function2
import org.jsoup.Jsoup
import androidx.compose.ui.materializeModifier

class `ComposeTVActivityKt$AppContainerView$1`(@JvmField val `$r8$classId`: Int) : Function2<Any?, Any?, Any?> {

    override fun invoke(o1: Any?, o2: Any?): Any? {
        val unit = Unit
        val composer = o1 as Composer?
        if (((o2 as Number).toInt() and 3) == 2) {
            val impl = composer as ComposerImpl
            if (impl.skipping) {
                impl.skipToGroupEnd()
                return unit
            }
        }
        when (`$r8$classId`) {
            0 -> {
                // Full-size box with the background image drawn behind the app container
                val element = SizeKt.FillWholeMaxSize
                val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                val impl = composer as ComposerImpl
                val compoundKeyHash = impl.compoundKeyHash
                val map = impl.currentCompositionLocalScope()
                val modifier = materializeModifier(composer, element)
                val constructor = ComposeUiNode.Companion.Constructor
                // The node must be created on first composition, or reused on recomposition,
                // before the Updater calls below, because those calls write to the current node.
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                Updater.set_impl(composer, map, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                // The key hash is written only when the node is new or the remembered hash
                // differs, which avoids the update on an unchanged recomposition.
                if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                }
                Updater.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
                AsyncImageKt.AsyncImage_gl8XCv8(
                    "https://assets.example/android/compose-tv/images/compose_tv_background.jpg",
                    null, ContentScale.Companion.Crop, composer, 1572918, 4028
                )
                `ComposableSingletons$ComposeTVActivityKt`.lambda_1.invoke(composer, 0)
                // Closes the node opened by startReusableNode. The image and the lambda_1 content
                // emitted before this call become its children in that order, so the content draws
                // above the image.
                impl.end(true)
            }
            1 -> Jsoup.ScaffoldView(composer, 0)
            else -> {
                val lambda1 = `ComposableSingletons$ComposeTVActivityKt`.lambda_1
                Jsoup.AppContainerView(composer, 6)
            }
        }
        return unit
    }

    companion object {
        @JvmField
        val INSTANCE = `ComposeTVActivityKt$AppContainerView$1`(1)

        @JvmField
        val `INSTANCE$1` = `ComposeTVActivityKt$AppContainerView$1`(2)
    }
}
