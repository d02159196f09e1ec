/*
 * Renders one title list item through direct composer calls, with classId choosing what is drawn.
 * With classId 0 it builds an outer top-start box holding the cover, then a nested badge box with
 * a shaded round background and the kind icon. Covers whose kindId is 6 or 8 are drawn blurred
 * with a card laid over them, and that card's content is a second instance of this class with
 * classId 1, which draws the plain square thumbnail. Both image paths hand errorOccurred to a
 * remembered callback built once per composition slot.
 */
package o.com.soldavo.android.compose.tv.common.components.titleListItem

import android.content.Context
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.leanback.widget.Util
import coil.util._Calls
import com.soldavo.android.R
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.ContentScale
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.CardShape
import com.soldavo.android.image.coil.ImageLoaderBuilderLambda2
import coil.compose.AsyncImageKt
import coil.request.ImageRequest
import o.com.soldavo.android.compose.tv.UtilityFunctions.BlurTransformation
import o.com.soldavo.android.compose.tv.welcome.SignInViewKtExternalSyntheticLambda1
import kotlin.ExceptionsKt
import androidx.compose.ui.res.PainterResources_androidKt
import kotlin.collections.listOf
import androidx.compose.ui.materializeModifier
import androidx.compose.runtime.internal.rememberComposableLambda

/**
 * classId picks the branch: 0 draws the whole item with cover and badge, any other value only the
 * plain square thumbnail used inside the card. errorOccurred is only passed into the image state
 * callbacks.
 */
class TitleListItemViewKtLoadedView2Lambda1(private val itemModel: TitleListItemModel, private val errorOccurred: MutableState<Boolean>, private val classId:Int):Function3<ColumnScopeInstance,Composer,Int,Unit> {
    override fun invoke(p1: ColumnScopeInstance, p2: Composer, p3: Int) {
        // rememberedValue returns this sentinel in a fresh slot, so each remembered callback below
        // is built once and reused on recomposition.
        val emptyValue = Composer.Companion.Empty
        when(classId){
            0 ->{
                // Skips the whole item when the flags report no change and the composer allows
                // skipping.
                if ((p3 and 0x11) == 16) {
                    val skipImpl = p2 as ComposerImpl
                    if (skipImpl.skipping) {
                        skipImpl.skipToGroupEnd()
                        return
                    }
                }
                val companion = Modifier.Companion.`$$INSTANCE`
                val alignment = Alignment.Companion.TopStart

                // Outer box holding the cover image and the kind badge
                val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
                // The key hash and composition locals are read before the node starts, then
                // written into it below.
                val impl = p2 as ComposerImpl
                val compoundKeyHash = impl.compoundKeyHash
                val localMap = impl.currentCompositionLocalScope()
                val materializedModifier = materializeModifier(p2, companion)
                val constructor = ComposeUiNode.Companion.Constructor
                // A new layout node is created on first insertion, otherwise the existing one is
                // reused; the setters below need this node to be current.
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                Updater.set_impl(p2, measurePolicy, setMeasurePolicy)
                val setCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                Updater.set_impl(p2, localMap, setCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                // The key hash is written only on insertion or when it differs from the remembered
                // one.
                if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                }
                val setModifier = ComposeUiNode.Companion.SetModifier
                Updater.set_impl(p2, materializedModifier, setModifier)

                // Only kindId 6 or 8 takes the blurred-cover path; kindId 1, for example, goes to
                // the plain image branch.
                if (itemModel.kindId == 6L || itemModel.kindId == 8L) {
                    // Each branch opens its own replace group with a distinct key, so switching
                    // kindId swaps the content instead of mismatching slots; the group is closed
                    // at the branch end.
                    impl.startReplaceGroup(213884265)
                    val context = impl.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context
                    val builder = ImageRequest.Builder(context)
                    builder.data = itemModel.thumbnail
                    // The blur is applied to the thumbnail through the image request's
                    // transformation list.
                    builder.transformations = _Calls.toImmutableList(listOf(BlurTransformation()))
                    val imageRequest = builder.build()
                    val fillBounds = ContentScale.Companion.FillBounds
                    val width = 134f
                    // The cover is 134 by 191 with a 0.5 white border rounded at 12, the same
                    // frame as the plain branch.
                    val sizeModifier = SizeKt.size_VpY3zN4(companion, width, 191f)
                    val borderWidth = 0.5f
                    val white = Color.White
                    AsyncImageKt.AsyncImage_gl8XCv8(imageRequest,
                        ImageKt.border_xT4_qwU(sizeModifier, borderWidth, white,
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(12f)), fillBounds, p2, 1572912, 4024)

                    val containerShape = CardDefaults.ContainerShape
                    val cornerSize = 8f
                    val shape = CardShape(
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerSize),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerSize),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerSize)
                    )
                    // Top padding of 28.5 then a 134 square places the card from 28.5 to 162.5,
                    // inside the 191-high cover.
                    val cardModifier = ImageKt.border_xT4_qwU(
                        SizeKt.size_3ABfNKs(OffsetKt.`padding_VpY3zN4$default`(companion, 0.0f, 28.5f, 1), width),
                        borderWidth, white, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerSize))

                    // The click action is remembered in its own group so it is created only on
                    // first composition.
                    impl.startReplaceGroup(699666260)
                    var rememberedClick = impl.rememberedValue()
                    if (rememberedClick === emptyValue) {
                        rememberedClick = ImageLoaderBuilderLambda2(16)
                        impl.updateRememberedValue(rememberedClick)
                    }
                    val onClick = rememberedClick as Function0<*>
                    impl.end(false)

                    // The card's content is a new instance with classId 1, drawing the unblurred
                    // square thumbnail over the blurred cover.
                    ExceptionsKt.Card(onClick, cardModifier, null, shape, null, null, null, null, null,
                        rememberComposableLambda(-221694997,
                            TitleListItemViewKtLoadedView2Lambda1(itemModel, errorOccurred, 1), p2), p2, 805306374,
                        500)
                    impl.end(false)
                } else {
                    impl.startReplaceGroup(215107804)
                    // Plain covers use the same 134 by 191 bordered frame, without a
                    // transformation.
                    val imageModifier = ImageKt.border_xT4_qwU(SizeKt.size_VpY3zN4(companion, 134f, 191f),
                        0.5f, Color.White, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(12f))
                    impl.startReplaceGroup(699685465)
                    // The state callback wraps errorOccurred and is built once, so later
                    // recompositions pass the same instance to AsyncImage.
                    var rememberedState = impl.rememberedValue()
                    if (rememberedState === emptyValue) {
                        rememberedState = SignInViewKtExternalSyntheticLambda1(errorOccurred, 3)
                        impl.updateRememberedValue(rememberedState)
                    }
                    val onState = rememberedState as Function1<*, *>
                    impl.end(false)
                    AsyncImageKt.AsyncImage_Vb_qNX0(itemModel.thumbnail, imageModifier, onState, null, p2,
                        100663344, 0, 65272)
                    impl.end(false)
                }
                // Matching is exact and case-sensitive; any other kindName, such as lowercase
                // movie, yields 0, which hides the icon below.
                val icon = when (itemModel.kindName) {
                    "AUDIOBOOK" -> R.drawable.ic_audiobook
                    "TELEVISION" -> R.drawable.ic_television
                    "MOVIE" -> R.drawable.ic_movie
                    "MUSIC" -> R.drawable.ic_music
                    "BINGEPASS" -> R.drawable.ic_bingepass_fill
                    else -> 0
                }

                // Badge box in the bottom corner of the cover
                val badgeModifier = OffsetKt.`padding_qDBjuR0$default`(companion, 113f, 170f, 0.0f, 0.0f, 12)
                // The badge box repeats the outer node steps: start or reuse the node, then set
                // policy, locals, key hash and modifier.
                val badgeMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
                val badgeKeyHash = impl.compoundKeyHash
                val badgeLocalMap = impl.currentCompositionLocalScope()
                val badgeMaterializedModifier = materializeModifier(p2, badgeModifier)
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(p2, badgeMeasurePolicy, setMeasurePolicy)
                Updater.set_impl(p2, badgeLocalMap, setCompositionLocals)
                if (impl.inserting || impl.rememberedValue() != badgeKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(badgeKeyHash, impl, badgeKeyHash, setCompositeKeyHash)
                }
                Updater.set_impl(p2, badgeMaterializedModifier, setModifier)

                // Padding of 113 and 170, shifted by -4, puts the 24 square at 109 to 133 across
                // and 166 to 190 down, inside the 134 by 191 cover.
                val offset = -4f
                val offsetModifier = OffsetKt.offset_VpY3zN4(offset, offset)
                val shadowColor = ColorKt.Color(687865856)
                // Corner radii of 50 on a 24 square are scaled down to 12, so the shaded
                // background draws as a circle.
                BoxKt.Box(
                    ImageKt.background_bw27NRU(
                        SizeKt.size_3ABfNKs(
                            Util.`shadow_s4CzXII$default`(offsetModifier, 8f, null, ColorKt.Color(687865856), shadowColor, 6),
                            24f),
                        ColorKt.Color(2147483648L),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(50f)), p2, 0)
                // The icon sits in its own replace group, so its presence can change between
                // compositions without disturbing sibling slots.
                impl.startReplaceGroup(699720001)
                if (icon != 0) {
                    ImageKt.Image(PainterResources_androidKt.painterResource(p2, icon), "", SizeKt.size_3ABfNKs(companion, 14f),
                        null, ContentScale.Companion.FillWidth, 0.0f, null, p2, 25008, 104)
                }
                // Groups close in reverse order of opening: the icon group, then the badge node,
                // then the outer node.
                impl.end(false)
                impl.end(true)
                impl.end(true)
            }
            else -> {
                // This branch is the card content and skips under the same flag test.
                if ((p3 and 0x11) == 16) {
                    val skipImpl = p2 as ComposerImpl
                    if (skipImpl.skipping) {
                        skipImpl.skipToGroupEnd()
                        return
                    }
                }
                val fillBounds = ContentScale.Companion.FillBounds
                // A 134 square filled to bounds, matching the card size set in the blurred branch.
                val modifier = SizeKt.size_3ABfNKs(Modifier.Companion.`$$INSTANCE`, 134f)
                val impl = p2 as ComposerImpl
                // Remembered under its own key, so this callback is also created once per slot.
                impl.startReplaceGroup(805224602)
                var rememberedState = impl.rememberedValue()
                if (rememberedState === emptyValue) {
                    rememberedState = SignInViewKtExternalSyntheticLambda1(errorOccurred, 4)
                    impl.updateRememberedValue(rememberedState)
                }
                val onState = rememberedState as Function1<*, *>
                impl.end(false)
                AsyncImageKt.AsyncImage_Vb_qNX0(itemModel.thumbnail, modifier, onState, fillBounds, impl,
                    100663728, 6, 64248)
            }
        }
    }
}
