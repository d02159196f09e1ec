/*
 * Draws one of two composable bodies behind a single three-argument callback, chosen by classId: a
 * fixed-size promo banner when classId is 0, and a title tile with a kind badge for any other
 * value. The composer arrives untyped and is cast to ComposerImpl, so each layout node is emitted
 * by hand. Each node is started as a reusable node, created or reused, and then given its measure
 * policy, composition locals, key hash and modifier, in that order. Every start call is matched by
 * an end before returning, and the badge Box is nested inside the tile Box. The model must match
 * the branch taken, or its cast throws ClassCastException.
 */
package o.com.soldavo.android.compose.tv.common.components.promo

import android.content.Context

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.leanback.widget.Util

import coil.util._Calls

import com.soldavo.android.R

import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.ContentScale
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.CardShape
import coil.compose.AsyncImageKt
import coil.request.ImageRequest
import o.com.soldavo.android.compose.tv.UtilityFunctions.BlurTransformation
import o.com.soldavo.android.compose.tv.common.components.titleListItem.`ComposableSingletons$TitleListItemViewKt`
import o.com.soldavo.android.compose.tv.common.components.titleListItem.TitleListItemModel
import kotlin.ExceptionsKt
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3
import androidx.compose.ui.res.PainterResources_androidKt
import kotlin.collections.listOf
import androidx.compose.ui.materializeModifier

/**
 * classId picks the branch, and model is cast to PromoModel or TitleListItemModel to match it.
 */
class PromoLoadedViewLambda(private val classId: Int, private val model: Any) : Function3<Any?, Any?, Any?, Any> {
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any {
        val unit = Unit.INSTANCE
        when (classId) {
            0 -> {
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                // When the masked change flags equal 16 and the composer reports skipping, the
                // group is skipped and nothing is emitted.
                if ((changed and 0x11) == 16) {
                    val impl = composer as ComposerImpl
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return unit
                    }
                }
                // FillBounds stretches the banner image to exactly 731 by 314, so its aspect ratio
                // is not kept.
                AsyncImageKt.AsyncImage_gl8XCv8((model as PromoModel).imageUrl,
                    SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(Modifier.Companion, 731f), 314f),
                    ContentScale.Companion.FillBounds, composer, 1573296, 4024)
                return unit
            }
            else -> {
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16) {
                    val impl = composer as ComposerImpl
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return unit
                    }
                }
                val companion = Modifier.Companion
                val alignment = Alignment.Companion.TopStart
                // The outer tile Box aligns its children TopStart, so each later child draws over
                // the earlier ones from the same corner.
                val policy = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
                val impl = composer as ComposerImpl
                val compoundKeyHash = impl.compoundKeyHash
                val map = impl.currentCompositionLocalScope()
                val modifier = materializeModifier(composer, companion)
                val constructor = ComposeUiNode.Companion.Constructor
                // A node is created only while inserting; on recomposition the existing node is
                // reused instead.
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                Updater.set_impl(composer, policy, setMeasurePolicy)
                val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                Updater.set_impl(composer, map, setLocals)
                val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                // The key hash is written only for a new node or when it has changed, which avoids
                // a redundant update.
                if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                    impl.updateRememberedValue(compoundKeyHash)
                    impl.apply(compoundKeyHash, setKeyHash)
                }
                val setModifier = ComposeUiNode.Companion.SetModifier
                Updater.set_impl(composer, modifier, setModifier)
                val titleModel = model as TitleListItemModel
                // An unknown kindName maps to 0; the badge circle is still drawn, but the icon
                // check below leaves it empty.
                val drawableResId = when (titleModel.kindName) {
                    "AUDIOBOOK" -> R.drawable.ic_audiobook
                    "BINGEPASS" -> R.drawable.ic_bingepass_fill
                    "MOVIE" -> R.drawable.ic_movie
                    "MUSIC" -> R.drawable.ic_music
                    "TELEVISION" -> R.drawable.ic_television
                    else -> 0
                }
                val kindId = titleModel.kindId
                val rectangleShape = ColorKt.RectangleShape
                // Kinds 6 and 8 get a blurred thumbnail card, and every other kind gets only a
                // plain surface-coloured box of the same 134 by 191 size.
                if (kindId != 6L && kindId != 8L) {
                    // The two branches use different group keys, so switching kind replaces the
                    // content instead of reusing it.
                    impl.startReplaceGroup(218476202)
                    BoxKt.Box(ImageKt.background_bw27NRU(SizeKt.size_VpY3zN4(companion, 134f, 191f),
                        o.com.soldavo.android.compose.mobile.theme.ColorKt.surface_background, rectangleShape),
                        composer, 6)
                    impl.end(false)
                } else {
                    impl.startReplaceGroup(217657926)
                    // LocalContext supplies the Context that the image request builder needs.
                    val imageRequest = ImageRequest.Builder(impl.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context)
                    imageRequest.data = titleModel.thumbnail
                    imageRequest.transformations = _Calls.toImmutableList(listOf(BlurTransformation()))
                    val builtRequest = imageRequest.build()
                    val f = 134f
                    // The surface box is emitted before the image, so it sits beneath it.
                    BoxKt.Box(ImageKt.background_bw27NRU(SizeKt.size_VpY3zN4(companion, f, 191f),
                        o.com.soldavo.android.compose.mobile.theme.ColorKt.surface_background, rectangleShape),
                        composer, 6)
                    // Crop fills the 134 by 191 area without distortion, cutting off whatever
                    // overflows.
                    AsyncImageKt.AsyncImage_gl8XCv8(builtRequest, SizeKt.size_VpY3zN4(companion, f, 191f),
                        ContentScale.Companion.Crop, composer, 1573296, 4024)
                    val containerShape = CardDefaults.ContainerShape
                    val cornerRadius = 8f
                    // Using the same 8-radius shape for every card state keeps the corners
                    // unchanged when focused or pressed.
                    val cardShape = CardShape(RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius))
                    // Vertical padding of 28.5 around a 134 square gives 28.5 + 134 + 28.5 = 191,
                    // which centres the bordered card vertically on the tile.
                    val borderModifier = ImageKt.border_xT4_qwU(SizeKt.size_3ABfNKs(OffsetKt.`padding_VpY3zN4$default`(companion,
                        0.0f, 28.5f, 1), f), 0.5f, Color.White,
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius))
                    impl.startReplaceGroup(699780724)
                    // The no-op click handler is remembered, so the same instance is passed to
                    // Card on each recomposition.
                    var onClick = impl.rememberedValue()
                    if (onClick === Composer.Companion.Empty) {
                        onClick = object : Function0<Unit> {
                            override fun invoke(): Unit = Unit.INSTANCE
                        }
                        impl.updateRememberedValue(onClick)
                    }
                    val onClickFunction = onClick as Function0<*>
                    impl.end(false)
                    ExceptionsKt.Card(onClickFunction, borderModifier, null, cardShape, null, null, null, null, null,
                        `ComposableSingletons$TitleListItemViewKt`.lambda_1, composer, 805306374, 500)
                    // Closes the replace group opened for the blurred branch; the line inside the
                    // other branch closes its own group.
                    impl.end(false)
                }
                // Kind icon badge in the lower right corner
                val badgeModifier = OffsetKt.`padding_qDBjuR0$default`(companion, 113f, 170f, 0.0f, 0.0f, 12)
                val badgePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
                val badgeKeyHash = impl.compoundKeyHash
                val badgeMap = impl.currentCompositionLocalScope()
                val badgeMaterialized = materializeModifier(composer, badgeModifier)
                // The badge node is emitted with the same node sequence as the tile, and it
                // becomes a child of the tile Box.
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(composer, badgePolicy, setMeasurePolicy)
                Updater.set_impl(composer, badgeMap, setLocals)
                if (impl.inserting || impl.rememberedValue() != badgeKeyHash) {
                    impl.updateRememberedValue(badgeKeyHash)
                    impl.apply(badgeKeyHash, setKeyHash)
                }
                Updater.set_impl(composer, badgeMaterialized, setModifier)
                val offset = -4f
                val offsetModifier = OffsetKt.offset_VpY3zN4(offset, offset)
                val shadowColor = ColorKt.Color(687865856)
                // A corner radius of 50 on the 24 square badge rounds it fully, and the shadow has
                // an elevation of 8.
                BoxKt.Box(ImageKt.background_bw27NRU(SizeKt.size_3ABfNKs(Util.`shadow_s4CzXII$default`(offsetModifier, 8f,
                    null, ColorKt.Color(687865856), shadowColor, 6), 24f), ColorKt.Color(2147483648L),
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(50f)), composer, 0)
                impl.startReplaceGroup(699720002)
                // The icon is drawn only for a known kindName; it is 14 in size and has an empty
                // content description.
                if (drawableResId != 0) {
                    ImageKt.Image(PainterResources_androidKt.painterResource(composer, drawableResId), "", SizeKt.size_3ABfNKs(companion, 14f),
                        null, ContentScale.Companion.FillWidth, 0.0f, null, composer, 25008, 104)
                }
                // The ends close, in reverse order, the icon group, the badge node and then the
                // tile node.
                impl.end(false)
                impl.end(true)
                impl.end(true)
                return unit
            }
        }
    }
}
