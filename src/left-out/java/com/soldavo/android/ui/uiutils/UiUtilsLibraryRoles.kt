/*
 * Groups many unrelated helpers in the UuidKt companion: a curve-fit contract and factory,
 * composables that host Android views for an empty-state screen and a title card, directional
 * focus geometry, overflow-aware long arithmetic, hex and byte packing, media-type parsing,
 * tracing and accessibility collection info. The composables share one restart-group pattern. Each
 * records per-parameter change bits, skips when nothing changed, remembers its view factory and
 * update lambdas, and registers a restart block that calls it again with the same arguments. The
 * focus helpers build on each other: beamBeats uses beamsOverlap and majorAxisDistance, and
 * setCollectionItemInfo relies on calculateIfHorizontallyStacked. Reflection handles for Canvas
 * and Trace sit in companion fields and are filled on first use.
 */
package com.soldavo.android.ui.uiutils


import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.Trace
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.GraphicsLayerModifierKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.viewinterop.AndroidView_androidKt
import androidx.core.view.MenuItemCompat
import androidx.leanback.widget.ShadowHelperApi21
import androidx.leanback.widget.Util
import androidx.transition.CanvasUtils
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.HomeLendingMessage
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.ui.ebook.presenter.reflowable.LineHeight
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import io.branch.referral.BranchUtil
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.math.RoundingMode
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.internal.Reflection
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.runtime.changelist.Operations
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.CollectionInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.animation.AnimateXAsStateComposeAnimation
import androidx.compose.ui.tooling.animation.`AnimationSearch$AnimateXAsStateSearchInfo`
import androidx.compose.ui.unit.Density
import androidx.compose.ui.util.ListUtilsKt
import androidx.constraintlayout.core.motion.utils.CurveFit
import androidx.constraintlayout.core.motion.utils.LinearCurveFit
import androidx.constraintlayout.core.motion.utils.MonotonicCurveFit
import androidx.core.internal.view.SupportMenuItem
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.navigation.compose.`DialogHostKt$$ExternalSyntheticLambda0`
import androidx.navigation.compose.`DialogHostKt$$ExternalSyntheticLambda3`
import androidx.navigation.compose.`NavHostKt$$ExternalSyntheticLambda7`
import androidx.tracing.TraceApi29Impl
import androidx.tv.material3.Border
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.CardShape
import com.soldavo.android.image.coil.compose.`UtilsKt$$ExternalSyntheticLambda1`
import coil.memory.EmptyStrongMemoryCache
import coil.request.Parameters
import com.soldavo.android.compose.tv.common.components.promo.`PromoViewKt$LoadedView$1`
import com.soldavo.android.compose.tv.common.components.titleListItem.TitleListItemModel
import com.soldavo.android.compose.tv.common.components.titleListItem.`TitleListItemViewKt$LoadedView$2$1`
import com.soldavo.android.compose.tv.theme.Variables
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.ui.composable.`MyHooplaEmptyStateKt$$ExternalSyntheticLambda12`
import com.soldavo.android.ui.composable.`MyHooplaEmptyStateKt$$ExternalSyntheticLambda14`
import com.soldavo.android.ui.composable.`MyHooplaEmptyStateKt$$ExternalSyntheticLambda2`
import com.soldavo.android.ui.composable.`MyHooplaEmptyStateKt$$ExternalSyntheticLambda4`
import com.soldavo.android.ui.composable.`MyHooplaEmptyStateKt$$ExternalSyntheticLambda5`
import kotlin.ExceptionsKt
import kotlin.collections.CollectionsKt
import kotlin.collections.CollectionsKt__CollectionsKt
import kotlin.collections.EmptyList
import kotlin.enums.EnumEntriesList
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.text.Charsets
import kotlin.text.HexExtensionsKt
import kotlin.text.StringsKt
import kotlin.text.StringsKt__StringsJVMKt
import kotlin.time.DurationKt
import okhttp3.`Headers$Companion`
import okhttp3.MediaType
import org.koin.core.context.GlobalContext
import com.soldavo.android.di.koin.logger.Logger
import org.koin.core.registry.ScopeRegistry
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.materializeModifier
import androidx.compose.runtime.internal.rememberComposableLambda

/**
 * The roles R8 merged into UuidKt (ui/uiutils/UiUtils.kt) that belong to libraries (Compose, Koin, okhttp,
 * leanback, constraintlayout motion curves, tracing) or to compose code that calls missing lambdas;
 * kept here as they were. The app helpers stay in UiUtils.kt.
 */
abstract class UuidKt {

    /**
     * Curve contract fulfilled by every fit that get(curveType, time, y) returns. It gives
     * position and slope at a time, either as one value or into the output array passed in, plus
     * the time points behind the fit.
     */
    abstract fun getPos(time: Double): Double

    abstract fun getPos(time: Double, output: DoubleArray)

    abstract fun getPos(time: Double, output: FloatArray)

    abstract fun getSlope(time: Double): Double

    abstract fun getSlope(time: Double, output: DoubleArray)

    abstract fun getTimePoints(): DoubleArray

    companion object {
        @JvmField
        var sDrawableCacheField: Field? = null

        @JvmField
        var sDrawableCacheFieldFetched: Boolean = false

        /**
         * Filled by enableZ on its first call below API 28. Stays null if Canvas has no
         * insertInorderBarrier method, in which case disabling Z does nothing.
         */
        @JvmField
        var sInorderBarrierMethod: Method? = null

        /**
         * Trace.isTagEnabled, looked up by isEnabled below API 29. While it is null, isEnabled
         * retries the lookup on each call.
         */
        @JvmField
        var sIsTagEnabledMethod: Method? = null

        /**
         * Set once enableZ has tried the barrier lookup, whether or not it succeeded, so enableZ
         * does not repeat the reflection on later calls.
         */
        @JvmField
        var sOrderMethodsFetched: Boolean = false

        /**
         * Filled together with sInorderBarrierMethod. It stays null if insertReorderBarrier is
         * missing, and then enabling Z does nothing.
         */
        @JvmField
        var sReorderBarrierMethod: Method? = null

        @JvmField
        var sResourcesImplField: Field? = null

        @JvmField
        var sResourcesImplFieldFetched: Boolean = false

        @JvmField
        var sThemedResourceCacheClazz: Class<*>? = null

        @JvmField
        var sThemedResourceCacheClazzFetched: Boolean = false

        @JvmField
        var sThemedResourceCache_mUnthemedEntriesField: Field? = null

        @JvmField
        var sThemedResourceCache_mUnthemedEntriesFieldFetched: Boolean = false

        /**
         * Value of Trace.TRACE_TAG_APP, read alongside sIsTagEnabledMethod; it stays 0 until that
         * lookup runs.
         */
        @JvmField
        var sTraceTagApp: Long = 0L

        /**
         * Hosts an Android view for the empty-state icon, sized by the icon dimension resource.
         * Its factory and update lambdas capture size and two spacing dimensions converted to
         * pixels. Each lambda is re-created when size is reported changed or either pixel value
         * changes.
         */
        @JvmStatic
        fun EmptyStateIcon(size: Int, flags: Int, composer: Composer, modifier: Modifier) {
            val startRestartGroup = composer as ComposerImpl
            startRestartGroup.startRestartGroup(-770274604)
            var skippedFlags = flags
            // Bits 0xe hold size's change state and bits 0x70 hold modifier's. When the caller
            // left a slot at 0, the composer is asked, and the slot records 4 for changed or 2 for
            // unchanged (32 or 16 in the second slot).
            if (flags and 6 == 0) {
                skippedFlags = (if (startRestartGroup.changed(size)) 4 else 2) or flags
            }
            val changedFlags = flags and 0x30
            var modifierFlags = skippedFlags
            if (changedFlags == 0) {
                modifierFlags = (if (startRestartGroup.changed(modifier)) 32 else 16) or skippedFlags
            }
            // Masking with 0x13 keeps bit 0x1, size's 0x2 bit and modifier's 0x10 bit. Equality
            // with 0x12 means both parameters carry their unchanged bit and bit 0x1 is clear, and
            // only then, while the composer allows skipping, is the body skipped.
            if (modifierFlags and 0x13 == 0x12 && startRestartGroup.skipping) {
                startRestartGroup.skipToGroupEnd()
            } else {
                val density = startRestartGroup.consume(CompositionLocalsKt.LocalDensity) as Density
                val iconSize = dimensionResource(startRestartGroup, R.dimen.my_hoopla_empty_state_icon_size)
                val spacingSmall = dimensionResource(startRestartGroup, R.dimen.sixteen_dp)
                val spacingLarge = dimensionResource(startRestartGroup, R.dimen.thirty_two_dp)
                // The spacings are turned into whole pixels with the current Density, so the
                // lambdas receive pixel values; for example, 16.dp at density 2.0 gives 32.
                val roundToPx = density.roundToPx_0680j_4(spacingSmall)
                val roundToPx2 = density.roundToPx_0680j_4(spacingLarge)
                val modifier2 = SizeKt.size_3ABfNKs(modifier, iconSize)
                startRestartGroup.startReplaceGroup(-985456926)
                // (modifierFlags and 0xe) == 4 is true when size was recorded as changed, which
                // forces a new factory along with any change in either pixel value.
                val cmp = startRestartGroup.changed(roundToPx) or startRestartGroup.changed(roundToPx2) or (modifierFlags and 0xe == 4)
                var rememberedValue = startRestartGroup.rememberedValue()
                if (cmp || rememberedValue === `Composer$Companion`.Empty) {
                    rememberedValue = `MyHooplaEmptyStateKt$$ExternalSyntheticLambda12`(roundToPx, roundToPx2, size, 0)
                    startRestartGroup.updateRememberedValue(rememberedValue)
                }
                val factory = rememberedValue as Function1<*, *>
                startRestartGroup.end(false)
                startRestartGroup.startReplaceGroup(-985441521)
                val cmp2 = startRestartGroup.changed(roundToPx) or startRestartGroup.changed(roundToPx2) or (modifierFlags and 0xe == 4)
                var rememberedValue2 = startRestartGroup.rememberedValue()
                if (cmp2 || rememberedValue2 === `Composer$Companion`.Empty) {
                    // The same lambda type, built with a last argument of 1 instead of 0, serves
                    // as the update callback.
                    rememberedValue2 = `MyHooplaEmptyStateKt$$ExternalSyntheticLambda12`(roundToPx, roundToPx2, size, 1)
                    startRestartGroup.updateRememberedValue(rememberedValue2)
                }
                val update = rememberedValue2 as Function1<*, *>
                startRestartGroup.end(false)
                AndroidView_androidKt.AndroidView(factory, modifier2, update, startRestartGroup, 0)
            }
            // When the composer hands back a restart scope, its block re-invokes this composable
            // with the original size, flags and modifier, so a recomposition repeats the same
            // parameter checks.
            val endRestartGroup = startRestartGroup.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.block = `MyHooplaEmptyStateKt$$ExternalSyntheticLambda14`(size, flags, modifier)
            }
        }

        /**
         * Hosts a view for large heading text. The factory is remembered without keys, so it is
         * created once per call site. The update lambda carries the text and is rebuilt whenever
         * text is recorded as changed.
         */
        @JvmStatic
        fun HeadingLargeTextView(text: String, modifier: Modifier, composer: Composer, flags: Int) {
            val startRestartGroup = composer as ComposerImpl
            startRestartGroup.startRestartGroup(346854182)
            var skippedFlags = flags
            if (flags and 6 == 0) {
                skippedFlags = (if (startRestartGroup.changed(text)) 4 else 2) or flags
            }
            val changedFlags = flags and 0x30
            var modifierFlags = skippedFlags
            if (changedFlags == 0) {
                modifierFlags = (if (startRestartGroup.changed(modifier)) 32 else 16) or skippedFlags
            }
            if (modifierFlags and 0x13 == 0x12 && startRestartGroup.skipping) {
                startRestartGroup.skipToGroupEnd()
            } else {
                startRestartGroup.startReplaceGroup(-578697438)
                var rememberedValue = startRestartGroup.rememberedValue()
                if (rememberedValue === `Composer$Companion`.Empty) {
                    rememberedValue = `UtilsKt$$ExternalSyntheticLambda1`(27)
                    startRestartGroup.updateRememberedValue(rememberedValue)
                }
                val factory = rememberedValue as Function1<*, *>
                startRestartGroup.end(false)
                startRestartGroup.startReplaceGroup(-578691517)
                val cmp = modifierFlags and 0xe == 4
                var rememberedValue2 = startRestartGroup.rememberedValue()
                if (cmp || rememberedValue2 === `Composer$Companion`.Empty) {
                    rememberedValue2 = `MyHooplaEmptyStateKt$$ExternalSyntheticLambda4`(text, 0)
                    startRestartGroup.updateRememberedValue(rememberedValue2)
                }
                val update = rememberedValue2 as Function1<*, *>
                startRestartGroup.end(false)
                // modifierFlags and 0x70 forwards this call's modifier bits to AndroidView
                // unchanged.
                AndroidView_androidKt.AndroidView(factory, modifier, update, startRestartGroup, modifierFlags and 0x70 or 6)
            }
            val endRestartGroup = startRestartGroup.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.block = `MyHooplaEmptyStateKt$$ExternalSyntheticLambda5`(text, modifier, flags, 0)
            }
        }

        /**
         * Hosts a full-width view for one lending message. The factory is created once, and the
         * update lambda captures lendingMessage and onClick. That lambda is rebuilt when either is
         * recorded as changed, with onClick compared by instance.
         */
        @JvmStatic
        fun LendingMessageView(lendingMessage: HomeLendingMessage, onClick: Function0<*>, composer: Composer, flags: Int) {
            val startRestartGroup = composer as ComposerImpl
            startRestartGroup.startRestartGroup(-1803898013)
            var skippedFlags = flags
            if (flags and 6 == 0) {
                skippedFlags = (if (startRestartGroup.changed(lendingMessage)) 4 else 2) or flags
            }
            if (flags and 0x30 == 0) {
                skippedFlags = (if (startRestartGroup.changedInstance(onClick)) 32 else 16) or skippedFlags
            }
            if (skippedFlags and 0x13 == 0x12 && startRestartGroup.skipping) {
                startRestartGroup.skipToGroupEnd()
            } else {
                // Any caller layout is ignored: this view always fills the maximum width.
                val companion = SizeKt.FillWholeMaxWidth
                startRestartGroup.startReplaceGroup(1518552745)
                var rememberedValue = startRestartGroup.rememberedValue()
                if (rememberedValue === `Composer$Companion`.Empty) {
                    rememberedValue = `UtilsKt$$ExternalSyntheticLambda1`(28)
                    startRestartGroup.updateRememberedValue(rememberedValue)
                }
                val factory = rememberedValue as Function1<*, *>
                startRestartGroup.end(false)
                startRestartGroup.startReplaceGroup(1518557959)
                // A value of 4 in bits 0xe means lendingMessage changed, and 0x20 in bits 0x70
                // means onClick changed; either one rebuilds the update lambda.
                val dirty = (skippedFlags and 0xe == 4) or (skippedFlags and 0x70 == 0x20)
                var rememberedValue2 = startRestartGroup.rememberedValue()
                if (dirty || rememberedValue2 === `Composer$Companion`.Empty) {
                    rememberedValue2 = `NavHostKt$$ExternalSyntheticLambda7`(11, lendingMessage, onClick)
                    startRestartGroup.updateRememberedValue(rememberedValue2)
                }
                val update = rememberedValue2 as Function1<*, *>
                startRestartGroup.end(false)
                AndroidView_androidKt.AndroidView(factory, companion, update, startRestartGroup, 54)
            }
            val endRestartGroup = startRestartGroup.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.block = `DialogHostKt$$ExternalSyntheticLambda3`(flags, 11, lendingMessage, onClick)
            }
        }

        /**
         * Draws a column 134 wide and 232 tall, holding a 134 by 191 card with a title under it. A
         * remembered boolean, starting false, chooses the card's content: the false branch passes
         * that state into its content lambda, and the true branch uses a lambda built from the
         * model alone. The two branches otherwise build identical layouts in separate replace
         * groups, so switching the flag replaces the whole subtree.
         */
        @JvmStatic
        fun LoadedView(model: TitleListItemModel, function: Function0<*>, composer: Composer, flags: Int) {
            val startRestartGroup = composer as ComposerImpl
            startRestartGroup.startRestartGroup(466237325)
            var skippedFlags = flags
            if (flags and 6 == 0) {
                skippedFlags = (if (startRestartGroup.changed(model)) 4 else 2) or flags
            }
            val changedFlags = flags and 0x30
            var modifierFlags = skippedFlags
            if (changedFlags == 0) {
                modifierFlags = (if (startRestartGroup.changedInstance(function)) 32 else 16) or skippedFlags
            }
            if (modifierFlags and 0x13 == 0x12 && startRestartGroup.skipping) {
                startRestartGroup.skipToGroupEnd()
            } else {
                startRestartGroup.startReplaceGroup(-444024329)
                var rememberedValue = startRestartGroup.rememberedValue()
                // Remembered without keys, so the flag survives a change of model at this call
                // site.
                if (rememberedValue === `Composer$Companion`.Empty) {
                    rememberedValue = Updater.`mutableStateOf$default`(false)
                    startRestartGroup.updateRememberedValue(rememberedValue)
                }
                val state = rememberedValue as MutableState<*>
                startRestartGroup.end(false)
                // Reading the state during composition subscribes this restart group, so changing
                // it recomposes the group and switches branches.
                val value = state.value as Boolean
                val centerHorizontally = Alignment.Companion.CenterHorizontally
                val sansSerif = FontFamily.SansSerif
                val companion = Modifier.Companion.`$$INSTANCE`
                if (!value) {
                    startRestartGroup.startReplaceGroup(-879681592)
                    val modifier = OffsetKt.`padding_VpY3zN4$default`(companion, 16f, 0.0f, 2)
                    val cardWidth = 134f
                    val modifier2 = SizeKt.size_VpY3zN4(modifier, cardWidth, 232f)
                    val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, centerHorizontally, startRestartGroup, 48)
                    val compoundKeyHash = startRestartGroup.compoundKeyHash
                    val localMap = startRestartGroup.currentCompositionLocalScope()
                    val modifier3 = materializeModifier(startRestartGroup, modifier2)
                    val constructor = `ComposeUiNode$Companion`.Constructor
                    // Emits the column's layout node directly: it is created on first insertion
                    // and reused afterwards, then receives its measure policy, composition locals,
                    // key hash and modifier.
                    startRestartGroup.startReusableNode()
                    if (startRestartGroup.inserting) {
                        startRestartGroup.createNode(constructor)
                    } else {
                        startRestartGroup.useNode()
                    }
                    Updater.set_impl(startRestartGroup, columnMeasurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    Updater.set_impl(startRestartGroup, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    val component = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    // The compound key hash is only written when inserting or when the remembered
                    // hash differs, which avoids redundant node updates.
                    if (startRestartGroup.inserting || startRestartGroup.rememberedValue() != compoundKeyHash) {
                        `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, startRestartGroup, compoundKeyHash, component)
                    }
                    Updater.set_impl(startRestartGroup, modifier3, `ComposeUiNode$Companion`.SetModifier)
                    val modifier4 = SizeKt.size_VpY3zN4(companion, cardWidth, 191f)
                    val containerShape = CardDefaults.ContainerShape
                    val cornerRadius = 12f
                    // All three corner shapes use radius 12, and the same value is reused below as
                    // the title's top padding.
                    val shape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius)
                    val shape2 = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius)
                    val shape3 = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius)
                    val cardShape = CardShape(shape2, shape, shape3)
                    val border = Border(ImageKt.BorderStroke_cXLIe8U(Color.White, 2f), null, 6)
                    val border2 = Border(ImageKt.BorderStroke_cXLIe8U(ColorKt.Color(2566914048L), 0.5f), null, 6)
                    // The thin translucent border and the 2-wide white one are passed to
                    // CardDefaults.border as its first two arguments, and the library picks which
                    // applies in each card state.
                    val border3 = CardDefaults.border(border2, border, startRestartGroup, 4)
                    // function becomes the card's click handler. modifierFlags shr 3 and 0xe moves
                    // function's change bits into the slot Card uses for its first argument.
                    ExceptionsKt.Card(function, modifier4, null, cardShape, CardDefaults.colors_5tl4gsc(Variables.ColorsSurfacesPrimaryTransparent3, Variables.ColorsSurfacesPrimaryTransparent3, startRestartGroup, 54, 60), null, border3, null, null, rememberComposableLambda(-1242616684, `TitleListItemViewKt$LoadedView$2$1`(model, state, 0), startRestartGroup), startRestartGroup, modifierFlags shr 3 and 0xe or 0x30000030, 420)
                    val sp = DurationKt.getSp(15.4)
                    val weight = FontWeight(600)
                    val style = TextStyle(ColorKt.Color(4294375417L), Variables.FontSIzesTitleLarge, weight, null, 0L, 0, sp, 16646136)
                    // The title box is 133.5 by 29 with 12 of top padding, under the card.
                    val modifier5 = SizeKt.size_VpY3zN4(OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, cornerRadius, 0.0f, 0.0f, 13), 133.5f, 29f)
                    TextKt.Text__4IGK_g(model.title, modifier5, 0L, 0L, null, null, sansSerif, 0L, null, TextAlign(3), 0L, 0, false, 0, 0, null, style, startRestartGroup, 1572864, 0, 64956)
                    // end(true) closes the layout node opened by startReusableNode, and end(false)
                    // then closes the branch's replace group.
                    startRestartGroup.end(true)
                    startRestartGroup.end(false)
                } else {
                    startRestartGroup.startReplaceGroup(-875916301)
                    val modifier = OffsetKt.`padding_VpY3zN4$default`(companion, 16f, 0.0f, 2)
                    val cardWidth = 134f
                    val modifier6 = SizeKt.size_VpY3zN4(modifier, cardWidth, 232f)
                    val columnMeasurePolicy2 = ColumnKt.columnMeasurePolicy(Arrangement.Top, centerHorizontally, startRestartGroup, 48)
                    val compoundKeyHash = startRestartGroup.compoundKeyHash
                    val localMap = startRestartGroup.currentCompositionLocalScope()
                    val modifier7 = materializeModifier(startRestartGroup, modifier6)
                    val constructor = `ComposeUiNode$Companion`.Constructor
                    startRestartGroup.startReusableNode()
                    if (startRestartGroup.inserting) {
                        startRestartGroup.createNode(constructor)
                    } else {
                        startRestartGroup.useNode()
                    }
                    Updater.set_impl(startRestartGroup, columnMeasurePolicy2, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    Updater.set_impl(startRestartGroup, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    val component = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    if (startRestartGroup.inserting || startRestartGroup.rememberedValue() != compoundKeyHash) {
                        `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, startRestartGroup, compoundKeyHash, component)
                    }
                    Updater.set_impl(startRestartGroup, modifier7, `ComposeUiNode$Companion`.SetModifier)
                    val modifier8 = SizeKt.size_VpY3zN4(companion, cardWidth, 191f)
                    val containerShape = CardDefaults.ContainerShape
                    val cornerRadius = 12f
                    val shape5 = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius)
                    val shape6 = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius)
                    val shape7 = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius)
                    val cardShape2 = CardShape(shape6, shape5, shape7)
                    val border4 = Border(ImageKt.BorderStroke_cXLIe8U(Color.White, 2f), null, 6)
                    val border5 = Border(ImageKt.BorderStroke_cXLIe8U(ColorKt.Color(2566914048L), 0.5f), null, 6)
                    val border6 = CardDefaults.border(border5, border4, startRestartGroup, 4)
                    // Same card as the other branch, except that its content lambda is built from
                    // the model alone and does not receive the state.
                    ExceptionsKt.Card(function, modifier8, null, cardShape2, CardDefaults.colors_5tl4gsc(Variables.ColorsSurfacesPrimaryTransparent3, Variables.ColorsSurfacesPrimaryTransparent3, startRestartGroup, 54, 60), null, border6, null, null, rememberComposableLambda(533538333, `PromoViewKt$LoadedView$1`(1, model), startRestartGroup), startRestartGroup, modifierFlags shr 3 and 0xe or 0x30000030, 420)
                    val sp2 = DurationKt.getSp(15.4)
                    val weight2 = FontWeight(600)
                    val style2 = TextStyle(ColorKt.Color(4294375417L), Variables.FontSIzesTitleLarge, weight2, null, 0L, 0, sp2, 16646136)
                    val modifier9 = SizeKt.size_VpY3zN4(OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, cornerRadius, 0.0f, 0.0f, 13), 133.5f, 29f)
                    TextKt.Text__4IGK_g(model.title, modifier9, 0L, 0L, null, null, sansSerif, 0L, null, TextAlign(3), 0L, 0, false, 0, 0, null, style2, startRestartGroup, 1572864, 0, 64956)
                    startRestartGroup.end(true)
                    startRestartGroup.end(false)
                }
            }
            val endRestartGroup = startRestartGroup.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.block = `DialogHostKt$$ExternalSyntheticLambda3`(flags, 6, model, function)
            }
        }

        /**
         * Follows the same pattern as HeadingLargeTextView with a different factory and update
         * variant 2; a text change rebuilds only the update lambda.
         */
        @JvmStatic
        fun MediumTextView(text: String, modifier: Modifier, composer: Composer, flags: Int) {
            val startRestartGroup = composer as ComposerImpl
            startRestartGroup.startRestartGroup(1472217282)
            var skippedFlags = flags
            if (flags and 6 == 0) {
                skippedFlags = (if (startRestartGroup.changed(text)) 4 else 2) or flags
            }
            val changedFlags = flags and 0x30
            var modifierFlags = skippedFlags
            if (changedFlags == 0) {
                modifierFlags = (if (startRestartGroup.changed(modifier)) 32 else 16) or skippedFlags
            }
            if (modifierFlags and 0x13 == 0x12 && startRestartGroup.skipping) {
                startRestartGroup.skipToGroupEnd()
            } else {
                startRestartGroup.startReplaceGroup(-993516291)
                var rememberedValue = startRestartGroup.rememberedValue()
                if (rememberedValue === `Composer$Companion`.Empty) {
                    rememberedValue = `UtilsKt$$ExternalSyntheticLambda1`(29)
                    startRestartGroup.updateRememberedValue(rememberedValue)
                }
                val factory = rememberedValue as Function1<*, *>
                startRestartGroup.end(false)
                startRestartGroup.startReplaceGroup(-993510401)
                val cmp = modifierFlags and 0xe == 4
                var rememberedValue2 = startRestartGroup.rememberedValue()
                if (cmp || rememberedValue2 === `Composer$Companion`.Empty) {
                    rememberedValue2 = `MyHooplaEmptyStateKt$$ExternalSyntheticLambda4`(text, 2)
                    startRestartGroup.updateRememberedValue(rememberedValue2)
                }
                val update = rememberedValue2 as Function1<*, *>
                startRestartGroup.end(false)
                AndroidView_androidKt.AndroidView(factory, modifier, update, startRestartGroup, modifierFlags and 0x70 or 6)
            }
            val endRestartGroup = startRestartGroup.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.block = `MyHooplaEmptyStateKt$$ExternalSyntheticLambda5`(text, modifier, flags, 1)
            }
        }

        /**
         * Builds a vertically scrolling, centred column. It starts with an 8 spacer, then shows
         * each lending message with a gap below it, the status text and icon when present, the
         * heading and message text views, and a closing 32 spacer. defaultFlags marks the optional
         * parameters that take defaults: 0x10 for the message list and 0x20 for the click handler.
         */
        @JvmStatic
        fun MyHooplaEmptyState(status: String, heading: String, message: String, iconRes: Int?, list: List<HomeLendingMessage>, function: Function1<*, *>, modifier: Modifier, composer: Composer, flags: Int, defaultFlags: Int) {
            val startRestartGroup = composer as ComposerImpl
            startRestartGroup.startRestartGroup(2018953456)
            // Each of the seven parameters owns three bits of dirty, status lowest. A slot whose
            // caller bits are 0 is filled from the composer's comparison: 4 for changed, 2 for
            // unchanged, shifted into place.
            var dirty: Int = if (flags and 6 == 0) {
                (if (startRestartGroup.changed(status)) 4 else 2) or flags
            } else {
                flags
            }
            if (flags and 0x30 == 0) {
                dirty = dirty or (if (startRestartGroup.changed(heading)) 32 else 16)
            }
            if (flags and 0x180 == 0) {
                dirty = dirty or (if (startRestartGroup.changed(message)) 256 else 128)
            }
            if (flags and 0xc00 == 0) {
                dirty = dirty or (if (startRestartGroup.changed(iconRes)) 2048 else 1024)
            }
            val listDefault = defaultFlags and 0x10
            var lendingMessages = list
            // A defaulted list is recorded as 0x6000, that is 6 in its slot. This includes the
            // unchanged bit, so a defaulted list never blocks skipping; the same holds for the
            // handler at 0x30000.
            if (listDefault != 0) {
                dirty = dirty or 0x6000
            } else if (flags and 0x6000 == 0) {
                dirty = dirty or (if (startRestartGroup.changedInstance(list)) 16384 else 8192)
            }
            val clickDefault = defaultFlags and 0x20
            var onMessageClick = function
            if (clickDefault != 0) {
                dirty = dirty or 0x30000
            } else if (flags and 0x30000 == 0) {
                dirty = dirty or (if (startRestartGroup.changedInstance(function)) 131072 else 65536)
            }
            // The modifier parameter is always treated as defaulted.
            val allFlags = dirty or 0x180000
            val restartModifier: Modifier
            // 599186 is 0x92492. The test passes only when bit 0 is clear and each of the seven
            // slots has its 2 bit set, meaning every parameter was unchanged or defaulted.
            if (0x92493 and allFlags == 599186 && startRestartGroup.skipping) {
                startRestartGroup.skipToGroupEnd()
                // On a skip, the caller's modifier goes to the restart block; after a full run,
                // Modifier itself does.
                restartModifier = modifier
            } else {
                // Defaults are applied only on the non-skipped path; a skipped call keeps the
                // arguments it was given.
                if (listDefault != 0) {
                    @Suppress("UNCHECKED_CAST")
                    lendingMessages = EmptyList.INSTANCE as List<HomeLendingMessage>
                }
                // A defaulted click handler is remembered once per call site and reused on every
                // recomposition.
                if (clickDefault != 0) {
                    startRestartGroup.startReplaceGroup(517907477)
                    var rememberedValue = startRestartGroup.rememberedValue()
                    if (rememberedValue === `Composer$Companion`.Empty) {
                        rememberedValue = `UtilsKt$$ExternalSyntheticLambda1`(26)
                        startRestartGroup.updateRememberedValue(rememberedValue)
                    }
                    onMessageClick = rememberedValue as Function1<*, *>
                    startRestartGroup.end(false)
                }
                val companion = Modifier.Companion.`$$INSTANCE`
                val scrollState = ImageKt.rememberScrollState(startRestartGroup)
                val iconSize = dimensionResource(startRestartGroup, R.dimen.my_hoopla_empty_state_icon_size)
                val spacingMedium = dimensionResource(startRestartGroup, R.dimen.sixteen_dp)
                val spacingLarge = dimensionResource(startRestartGroup, R.dimen.sixty_dp)
                val spacingSmall = dimensionResource(startRestartGroup, R.dimen.eight_dp)
                // Fills the available size, pads 24 horizontally and 16 vertically, and scrolls
                // with a remembered ScrollState, so the scroll position survives recomposition.
                val modifier2 = ImageKt.`verticalScroll$default`(OffsetKt.padding_VpY3zN4(SizeKt.FillWholeMaxSize, 24f, 16f), scrollState)
                val centerHorizontally = Alignment.Companion.CenterHorizontally
                val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, centerHorizontally, startRestartGroup, 48)
                val compoundKeyHash = startRestartGroup.compoundKeyHash
                val localMap = startRestartGroup.currentCompositionLocalScope()
                val modifier3 = materializeModifier(startRestartGroup, modifier2)
                val constructor = `ComposeUiNode$Companion`.Constructor
                startRestartGroup.startReusableNode()
                if (startRestartGroup.inserting) {
                    startRestartGroup.createNode(constructor)
                } else {
                    startRestartGroup.useNode()
                }
                Updater.set_impl(startRestartGroup, columnMeasurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                Updater.set_impl(startRestartGroup, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                val component = `ComposeUiNode$Companion`.SetCompositeKeyHash
                if (startRestartGroup.inserting || startRestartGroup.rememberedValue() != compoundKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, startRestartGroup, compoundKeyHash, component)
                }
                Updater.set_impl(startRestartGroup, modifier3, `ComposeUiNode$Companion`.SetModifier)
                OffsetKt.Spacer(startRestartGroup, SizeKt.height_3ABfNKs(companion, 8f))
                startRestartGroup.startReplaceGroup(-1132994291)
                if (!lendingMessages.isEmpty()) {
                    for (lendingMessage in lendingMessages) {
                        startRestartGroup.startReplaceGroup(1444256570)
                        // The per-message click lambda is rebuilt when onMessageClick was recorded
                        // as changed (4 in its slot, 131072 after shifting) or when this message
                        // changed. A defaulted handler never counts as changed here.
                        val changed = ((0x70000 and allFlags) == 131072) or startRestartGroup.changed(lendingMessage)
                        var rememberedValue = startRestartGroup.rememberedValue()
                        if (changed || rememberedValue === `Composer$Companion`.Empty) {
                            // Captures onMessageClick together with this message, so each row's
                            // click handler takes no argument.
                            rememberedValue = `DialogHostKt$$ExternalSyntheticLambda0`(20, onMessageClick, lendingMessage)
                            startRestartGroup.updateRememberedValue(rememberedValue)
                        }
                        val onClick = rememberedValue as Function0<*>
                        startRestartGroup.end(false)
                        // Flags 0 make LendingMessageView compare both of its arguments itself.
                        LendingMessageView(lendingMessage, onClick, startRestartGroup, 0)
                        OffsetKt.Spacer(startRestartGroup, SizeKt.height_3ABfNKs(companion, spacingMedium))
                    }
                }
                startRestartGroup.end(false)
                startRestartGroup.startReplaceGroup(-1132984982)
                // An empty status hides both the status text and the spacer after the icon; the
                // icon and its own spacer depend only on iconRes.
                if (status.length > 0) {
                    // allFlags and 0xe passes status's change bits as the child's first slot. The
                    // 0x30 fills the child's modifier slot, so the child neither compares the
                    // modifier nor lets it block skipping.
                    MediumTextView(status, OffsetKt.`padding_VpY3zN4$default`(SizeKt.FillWholeMaxWidth, 20f, 0.0f, 2), startRestartGroup, allFlags and 0xe or 0x30)
                }
                startRestartGroup.end(false)
                startRestartGroup.startReplaceGroup(-1132978719)
                if (iconRes != null) {
                    OffsetKt.Spacer(startRestartGroup, SizeKt.height_3ABfNKs(companion, spacingLarge))
                    // iconRes is passed as EmptyStateIcon's size argument, and flags 0 make that
                    // composable compare it and the modifier itself.
                    EmptyStateIcon(iconRes, 0, startRestartGroup, SizeKt.size_3ABfNKs(companion, iconSize))
                }
                startRestartGroup.end(false)
                startRestartGroup.startReplaceGroup(-1132975086)
                if (status.length > 0) {
                    OffsetKt.Spacer(startRestartGroup, SizeKt.height_3ABfNKs(companion, spacingMedium))
                }
                startRestartGroup.end(false)
                // The shift moves heading's slot (3 bits up), and below it message's slot (6 bits
                // up), down into the child's first slot. Their modifier slots are left 0, so each
                // child compares its modifier itself.
                HeadingLargeTextView(heading, SizeKt.width_3ABfNKs(companion, dimensionResource(startRestartGroup, R.dimen.my_hoopla_empty_state_text_width)), startRestartGroup, allFlags shr 3 and 0xe)
                OffsetKt.Spacer(startRestartGroup, SizeKt.height_3ABfNKs(companion, spacingSmall))
                MediumTextView(message, SizeKt.width_3ABfNKs(companion, dimensionResource(startRestartGroup, R.dimen.my_hoopla_empty_state_text_width)), startRestartGroup, allFlags shr 6 and 0xe)
                OffsetKt.Spacer(startRestartGroup, SizeKt.height_3ABfNKs(companion, 32f))
                startRestartGroup.end(true)
                restartModifier = companion
            }
            val endRestartGroup = startRestartGroup.endRestartGroup()
            if (endRestartGroup != null) {
                // The restart block replays with the resolved list and handler but with the
                // original flags and defaultFlags, so the defaults are resolved again on replay.
                endRestartGroup.block = `MyHooplaEmptyStateKt$$ExternalSyntheticLambda2`(status, heading, message, iconRes, lendingMessages, onMessageClick, restartModifier, flags, defaultFlags)
            }
        }

        /**
         * Casts cache.weakMemoryCache to TitleListItemModel and delegates to LoadedView. The cast
         * throws ClassCastException if that field holds anything else.
         */
        @JvmStatic
        fun TitleListItemView(cache: EmptyStrongMemoryCache, function: Function0<*>, composer: Composer, flags: Int) {
            val startRestartGroup = composer as ComposerImpl
            startRestartGroup.startRestartGroup(-448377651)
            var skippedFlags = flags
            if (flags and 6 == 0) {
                skippedFlags = (if (startRestartGroup.changed(cache)) 4 else 2) or flags
            }
            val changedFlags = flags and 0x30
            var modifierFlags = skippedFlags
            if (changedFlags == 0) {
                modifierFlags = (if (startRestartGroup.changedInstance(function)) 32 else 16) or skippedFlags
            }
            if (modifierFlags and 0x13 == 0x12 && startRestartGroup.skipping) {
                startRestartGroup.skipToGroupEnd()
            } else {
                startRestartGroup.startReplaceGroup(149912870)
                // Only function's change bits are forwarded. The model slot stays 0, so LoadedView
                // compares the unwrapped model itself.
                LoadedView(cache.weakMemoryCache as TitleListItemModel, function, startRestartGroup, modifierFlags and 0x70)
                startRestartGroup.end(false)
            }
            val endRestartGroup = startRestartGroup.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.block = `DialogHostKt$$ExternalSyntheticLambda3`(flags, 7, cache, function)
            }
        }

        /**
         * Throws IllegalArgumentException unless str has '-' at index; index 3 holding x gives the
         * message Expected '-' (hyphen) at index 3, but was 'x'. An index outside str throws
         * StringIndexOutOfBoundsException from get instead.
         */
        @JvmStatic
        fun `_access$checkHyphenAt`(index: Int, str: String) {
            if (str.get(index) != '-') {
                val message = StringBuilder().append("Expected '-' (hyphen) at index ").append(index).append(", but was '").append(str.get(index)).append('\'').toString()
                throw IllegalArgumentException(message)
            }
        }

        // Writes the low byteCount bytes of value as lowercase hex, filling the buffer from the end backwards.
        @JvmStatic
        fun `_access$formatBytesInto`(value: Long, buffer: ByteArray, offset: Int, byteCount: Int) {
            var remaining: Long = value
            // Worked example: value 0xAB12, byteCount 2 and offset 0 start at position 4. Byte
            // 0x12 fills buffer[3] and buffer[2], then byte 0xAB fills buffer[1] and buffer[0],
            // giving ab12. Exactly 2*byteCount bytes from offset are written, and higher bytes of
            // value are ignored.
            var position: Int = byteCount * 2 + offset
            for (index in 0 until byteCount) {
                // Each table entry packs two digit bytes: the low byte goes to the later position,
                // and the byte above it (after shr 8) goes to the earlier one.
                val hexDigits: Int = HexExtensionsKt.BYTE_TO_LOWER_CASE_HEX_DIGITS[(0xffL and remaining).toInt()]
                buffer[position - 1] = hexDigits.toByte()
                position -= 2
                buffer[position] = (hexDigits shr 8).toByte()
                remaining = remaining shr 8
            }
        }

        /**
         * Reads eight bytes from index as one big-endian long. Bytes 00 00 00 00 00 00 01 02 give
         * 258, and a first byte of 0x80 or more gives a negative result. index+7 must lie within
         * the array.
         */
        @JvmStatic
        fun `_access$toLong`(bytes: ByteArray, index: Int): Long {
            val high: Long = ((bytes[index].toLong() and 0xffL) shl 56) or
                ((bytes[index + 1].toLong() and 0xffL) shl 48) or
                ((bytes[index + 2].toLong() and 0xffL) shl 40) or
                ((bytes[index + 3].toLong() and 0xffL) shl 32) or
                ((bytes[index + 4].toLong() and 0xffL) shl 24) or
                ((bytes[index + 5].toLong() and 0xffL) shl 16) or
                ((bytes[index + 6].toLong() and 0xffL) shl 8)
            return (bytes[index + 7].toLong() and 0xffL) or high
        }

        /**
         * Sets up a shadow on shadowContainer and returns a ShadowImpl recording the view with its
         * resting and focused elevations. A positive radius clips the view to a rounded outline;
         * zero or less installs ShadowHelperApi21.sOutlineProvider instead. The view's z is set to
         * normalZ at once, while focusedZ is only stored.
         */
        @JvmStatic
        fun addDynamicShadow(shadowContainer: View, normalZ: Float, focusedZ: Float, radius: Int): ShadowHelperApi21.ShadowImpl {
            if (radius > 0) {
                val sOutlineProvider = ShadowHelperApi21.sOutlineProvider
                `Headers$Companion`.setClipToRoundedOutline(shadowContainer, radius, true)
            } else {
                shadowContainer.setOutlineProvider(ShadowHelperApi21.sOutlineProvider)
            }
            val result = ShadowHelperApi21.ShadowImpl()
            result.mShadowContainer = shadowContainer
            result.mNormalZ = normalZ
            result.mFocusedZ = focusedZ
            shadowContainer.z = normalZ
            return result
        }

        /**
         * Places a popup along one axis of an anchor, around position. A popup shorter than the
         * anchor tries, with push, to start at position and then to end there; without push it
         * tries those in reverse. If neither fits, the result is anchorLength - popupLength with
         * push and 0 without. A popup at least as long as the anchor gets 0 with push, else
         * anchorLength - popupLength. Example, anchor 100 and popup 30: push at 20 gives 20, push
         * at 80 gives 50, no push at 90 gives 60.
         */
        @JvmStatic
        fun alignPopupAxis(position: Int, popupLength: Int, anchorLength: Int, push: Boolean): Int {
            if (popupLength < anchorLength) {
                if (if (!push) popupLength <= position else anchorLength - popupLength > position) {
                    if (push) {
                        return position
                    }
                    return position - popupLength
                }
                if (if (push) popupLength <= position else anchorLength - popupLength > position) {
                    if (!push) {
                        return position
                    }
                    return position - popupLength
                }
                if (!push) {
                    return 0
                }
            } else if (push) {
                return 0
            }
            return anchorLength - popupLength
        }

        /**
         * Returns true when rect1 beats rect2 as the next rect from source in direction, where 17,
         * 33, 66 and 130 are View's FOCUS_LEFT, FOCUS_UP, FOCUS_RIGHT and FOCUS_DOWN. rect1 can
         * only win if it lies in source's beam and rect2 does not.
         */
        @JvmStatic
        fun beamBeats(direction: Int, source: Rect, rect1: Rect, rect2: Rect): Boolean {
            val inSrcBeam: Boolean = beamsOverlap(direction, source, rect1)
            val inDestBeam: Boolean = beamsOverlap(direction, source, rect2)
            // If rect2 is also in the beam, or rect1 is outside it, rect1 cannot win.
            if (inDestBeam || !inSrcBeam) {
                return false
            }
            // rect2 is not entirely in the given direction of the source.
            val notToDirection: Boolean = when (direction) {
                17 -> source.left < rect2.right
                33 -> source.top < rect2.bottom
                66 -> source.right > rect2.left
                130 -> source.bottom > rect2.top
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            // In that case rect1 wins without any distance comparison.
            if (notToDirection) {
                return true
            }
            // For left and right, being in the beam is enough. For up and down, rect1's gap must
            // also be smaller than the distance from source to rect2's far edge.
            if (direction != 17 && direction != 66) {
                val majorAxisDistance: Int = majorAxisDistance(direction, source, rect1)
                val srcRight: Int
                val destLeft: Int
                when (direction) {
                    17 -> {
                        srcRight = source.left
                        destLeft = rect2.left
                    }
                    33 -> {
                        srcRight = source.top
                        destLeft = rect2.top
                    }
                    66 -> {
                        srcRight = rect2.right
                        destLeft = source.right
                    }
                    130 -> {
                        srcRight = rect2.bottom
                        destLeft = source.bottom
                    }
                    else -> {
                        throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                    }
                }
                // Example going up: source.top 100, rect1.bottom 90 and rect2.top 50 give 10 <
                // max(1, 50), so rect1 wins. The max keeps the right-hand side at least 1.
                return majorAxisDistance < Math.max(1, srcRight - destLeft)
            }
            return true
        }

        /**
         * Checks whether rect1 overlaps rect on the axis across direction, edges included:
         * vertical spans for left or right, horizontal spans for up or down. Spans 0..10 and
         * 10..20 count as overlapping.
         */
        @JvmStatic
        fun beamsOverlap(direction: Int, rect: Rect, rect1: Rect): Boolean {
            if (direction != 17 && direction != 66) {
                if (direction != 33 && direction != 130) {
                    throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                if (rect1.right >= rect.left && rect1.left <= rect.right) {
                    return true
                }
            } else if (rect1.bottom >= rect.top && rect1.top <= rect.bottom) {
                return true
            }
            return false
        }

        /**
         * Starts a trace section, cutting names longer than 127 characters to their first 127 to
         * stay within the platform limit. Each call must be paired with an end call on the same
         * thread.
         */
        @JvmStatic
        fun beginSection(sectionName: String) {
            var name: String = sectionName
            val length: Int = name.length
            val i: Int = 127
            if (length > i) {
                name = name.substring(0, i)
            }
            Trace.beginSection(name)
        }

        /**
         * Returns true when the nodes spread more along x than y. It sums the absolute
         * centre-to-centre deltas of neighbouring nodes and compares the two totals, and fewer
         * than two nodes count as true. Example: centres (0,0), (50,5) and (100,0) sum to
         * (100,10), and 10 < 100 gives true.
         */
        @JvmStatic
        fun calculateIfHorizontallyStacked(selectableChildren: ArrayList<SemanticsNode>): Boolean {
            if (selectableChildren.size < 2) {
                return true
            }
            // Distances between the centers of neighbouring nodes.
            val deltas: List<Offset>
            if (selectableChildren.size <= 1) {
                @Suppress("UNCHECKED_CAST")
                deltas = EmptyList.INSTANCE as List<Offset>
            } else {
                val arrayList = ArrayList<Offset>()
                var previousNode: SemanticsNode = selectableChildren.get(0)
                val lastIndex: Int = CollectionsKt__CollectionsKt.getLastIndex(selectableChildren)
                var index = 0
                while (index < lastIndex) {
                    index++
                    val node: SemanticsNode = selectableChildren.get(index)
                    val previousCenter: Long = previousNode.boundsInRoot.getCenter_F1C5BW0()
                    val center: Long = node.boundsInRoot.getCenter_F1C5BW0()
                    // Offsets are packed longs with x in the upper 32 bits and y in the lower 32,
                    // so each float is recovered by a shift or a mask.
                    val dx: Float = Math.abs(java.lang.Float.intBitsToFloat((previousCenter shr 32).toInt()) - java.lang.Float.intBitsToFloat((node.boundsInRoot.getCenter_F1C5BW0() shr 32).toInt()))
                    val dy: Float = Math.abs(java.lang.Float.intBitsToFloat((previousNode.boundsInRoot.getCenter_F1C5BW0() and 0xFFFFFFFFL).toInt()) - java.lang.Float.intBitsToFloat((center and 0xFFFFFFFFL).toInt()))
                    // Packs the absolute deltas the same way before wrapping them in an Offset.
                    val packed: Long = (dx.toRawBits().toLong() shl 32) or (dy.toRawBits().toLong() and 0xFFFFFFFFL)
                    arrayList.add(Offset(packed))
                    previousNode = node
                }
                deltas = arrayList
            }
            val packedValue: Long
            if (deltas.size == 1) {
                packedValue = (CollectionsKt.first(deltas) as Offset).packedValue
            } else {
                if (deltas.isEmpty()) {
                    ListUtilsKt.throwUnsupportedOperationException("Empty collection can't be reduced.")
                }
                var accumulator: Offset = CollectionsKt.first(deltas) as Offset
                val lastIndex: Int = CollectionsKt__CollectionsKt.getLastIndex(deltas)
                if (1 <= lastIndex) {
                    var index = 1
                    while (true) {
                        val next: Long = deltas.get(index).packedValue
                        accumulator = Offset(Offset.plus_MK_Hz9U(accumulator.packedValue, next))
                        if (index == lastIndex) {
                            break
                        }
                        index++
                    }
                }
                packedValue = accumulator.packedValue
            }
            val x: Float = java.lang.Float.intBitsToFloat((packedValue shr 32).toInt())
            // The comparison is strict: equal totals, such as nodes on a diagonal, give false.
            return java.lang.Float.intBitsToFloat((0xFFFFFFFFL and packedValue).toInt()) < x
        }

        /**
         * Reports whether className loads through the caller's class loader; the one-argument
         * Class.forName also initialises the class. A missing class is logged through BranchUtil.v
         * and gives false, while other loading errors, such as initialisation failures, propagate.
         */
        @JvmStatic
        fun classExists(className: String): Boolean {
            return try {
                Class.forName(className)
                true
            } catch (cnfe: java.lang.ClassNotFoundException) {
                BranchUtil.v("Could not find $className. If expected, import the dependency into your app.")
                false
            }
        }

        /**
         * Clips content to shape through a graphics layer with clip enabled; all other layer
         * properties keep their defaults.
         */
        @JvmStatic
        fun clip(modifier: Modifier, shape: Shape): Modifier {
            return GraphicsLayerModifierKt.`graphicsLayer_Ap8cVGQ$default`(modifier, 0.0f, 0.0f, 0.0f, 0.0f, shape, true, 124927)
        }

        /**
         * Uses the same layer clip but passes no shape, so the layer's default rectangle shape
         * bounds the content.
         */
        @JvmStatic
        fun clipToBounds(modifier: Modifier): Modifier {
            return GraphicsLayerModifierKt.`graphicsLayer_Ap8cVGQ$default`(modifier, 0.0f, 0.0f, 0.0f, 0.0f, null, true, 126975)
        }

        /**
         * All four edges count as inside, unlike Rect.contains, which excludes the right and
         * bottom edges; for a rect spanning 0..10, x = 10 is contained here.
         */
        @JvmStatic
        fun containsInclusive(rect: androidx.compose.ui.geometry.Rect, x: Float, y: Float): Boolean {
            val left = rect.left
            return x <= rect.right && left <= x && y <= rect.bottom && rect.top <= y
        }

        /**
         * Divides p by q with the given RoundingMode, starting from the truncated quotient and
         * remainder. A q of 0 throws ArithmeticException from the division itself.
         */
        @JvmStatic
        fun divide(p: Long, q: Long, mode: RoundingMode): Long {
            val div: Long = p / q
            val rem: Long = p - (q * div)
            // An exact division needs no rounding in any mode, UNNECESSARY included.
            if (rem == 0L) {
                return div
            }
            // -1 when p and q have different signs, otherwise 1.
            val signum: Int = ((p xor q) shr 63).toInt() or 1
            val increment: Boolean
            when (mode) {
                RoundingMode.UNNECESSARY -> {
                    if (rem != 0L) {
                        throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                    }
                    return div
                }
                RoundingMode.DOWN -> return div
                // FLOOR steps away from zero only for negative quotients, and CEILING only for
                // positive ones: -7 / 2 with FLOOR gives -3 + -1 = -4.
                RoundingMode.FLOOR -> increment = signum < 0
                RoundingMode.UP -> increment = true
                RoundingMode.CEILING -> increment = signum > 0
                RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                    val absRem: Long = Math.abs(rem)
                    // Compares the remainder with half the divisor without overflow: the sign of
                    // absRem - (|q| - absRem) says below, at or above half. Example, 7 / 2 with
                    // HALF_EVEN: div 3 and rem 1 give 0, a tie, and 3 is odd, so the result is 4;
                    // HALF_DOWN would give 3.
                    val cmpRemToHalfDivisor: Long = absRem - (Math.abs(q) - absRem)
                    increment = if (cmpRemToHalfDivisor == 0L) {
                        mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN && (div and 1L) != 0L)
                    } else {
                        cmpRemToHalfDivisor > 0L
                    }
                }
                else -> {
                    throw AssertionError()
                }
            }
            // Adding signum moves one step away from zero, on the side of the exact quotient's
            // sign.
            return if (increment) div + signum else div
        }

        /**
         * Turns Z reordering on or off for canvas. API 29 and later use the public calls, API 28
         * throws IllegalStateException, and older releases invoke barrier methods found by
         * reflection.
         */
        @JvmStatic
        fun enableZ(canvas: Canvas, enable: Boolean) {
            val sdkInt: Int = Build.VERSION.SDK_INT
            if (sdkInt >= 29) {
                if (enable) {
                    CanvasUtils.Api29Impl.enableZ(canvas)
                } else {
                    CanvasUtils.Api29Impl.disableZ(canvas)
                }
            } else {
                if (sdkInt == 28) {
                    throw IllegalStateException("This method doesn't work on Pie!")
                }
                // The lookup runs once. If insertReorderBarrier is missing, neither handle is
                // cached; if only insertInorderBarrier is missing, the first handle is kept.
                if (!sOrderMethodsFetched) {
                    try {
                        val reorderBarrier = Canvas::class.java.getDeclaredMethod("insertReorderBarrier")
                        sReorderBarrierMethod = reorderBarrier
                        reorderBarrier.isAccessible = true
                        val inorderBarrier = Canvas::class.java.getDeclaredMethod("insertInorderBarrier")
                        sInorderBarrierMethod = inorderBarrier
                        inorderBarrier.isAccessible = true
                    } catch (ignored: NoSuchMethodException) {
                    }
                    sOrderMethodsFetched = true
                }
                // A null handle makes the call do nothing. An IllegalAccessException is ignored,
                // and an exception thrown inside the method is rethrown as the cause of a
                // RuntimeException.
                try {
                    if (enable) {
                        sReorderBarrierMethod?.invoke(canvas)
                    }
                    if (!enable) {
                        sInorderBarrierMethod?.invoke(canvas)
                    }
                } catch (ignored: IllegalAccessException) {
                } catch (e: InvocationTargetException) {
                    throw RuntimeException(e.cause)
                }
            }
        }

        /**
         * Wraps the array as an EnumEntriesList in the order given.
         */
        @JvmStatic
        fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntriesList<T> {
            return EnumEntriesList(entries)
        }

        // Binary GCD.
        @JvmStatic
        fun gcd(a: Long, b: Long): Long {
            // Both arguments go through Util.checkNonNegative first. If one argument is 0 the
            // other is returned, so gcd(0, 0) is 0.
            Util.checkNonNegative(a, "a")
            Util.checkNonNegative(b, "b")
            if (a == 0L) {
                return b
            }
            if (b == 0L) {
                return a
            }
            // Strips the factors of two from each argument and restores the smaller count at the
            // end. Example, gcd(12, 18): 12 becomes 3 after 2 shifts and 18 becomes 9 after 1; one
            // loop step gives 3 and 3, so the result is 3 shl 1 = 6.
            val shift: Int = java.lang.Long.numberOfTrailingZeros(a)
            var a2: Long = a shr shift
            val shift2: Int = java.lang.Long.numberOfTrailingZeros(b)
            var b2: Long = b shr shift2
            while (a2 != b2) {
                val delta: Long = a2 - b2
                // Branch-free min and abs: minDeltaOrZero is delta when negative and 0 otherwise.
                // b2 becomes the smaller of the two values and a2 the odd part of their
                // difference.
                val minDeltaOrZero: Long = delta and (delta shr 63)
                val absDelta: Long = delta - minDeltaOrZero - minDeltaOrZero
                b2 = b2 + minDeltaOrZero
                a2 = absDelta shr java.lang.Long.numberOfTrailingZeros(absDelta)
            }
            return a2 shl Math.min(shift, shift2)
        }

        /**
         * Parses a media type string. The type and subtype must match at the start of str, and
         * then parameters are matched back to back until the end. Any stretch that fails to match
         * throws IllegalArgumentException quoting the rest of the string.
         */
        @JvmStatic
        fun get(str: String): MediaType {
            val typeSubtype: Matcher = MediaType.TYPE_SUBTYPE.matcher(str)
            if (!typeSubtype.lookingAt()) {
                throw IllegalArgumentException("No subtype found for: \"" + str + "\"")
            }
            typeSubtype.group(1).lowercase(Locale.US)
            typeSubtype.group(2).lowercase(Locale.US)
            val parameterNamesAndValues = java.util.ArrayList<String?>()
            val parameter: Matcher = MediaType.PARAMETER.matcher(str)
            var end: Int = typeSubtype.end()
            while (end < str.length) {
                parameter.region(end, str.length)
                if (!parameter.lookingAt()) {
                    val message = StringBuilder().append("Parameter is not formatted correctly: \"").append(str.substring(end)).append("\" for: \"").append(str).append('"').toString()
                    throw IllegalArgumentException(message)
                }
                val group: String? = parameter.group(1)
                // A match without a name adds nothing and only advances. A named match adds its
                // name and then its value to the flat name/value list.
                if (group == null) {
                    end = parameter.end()
                } else {
                    var parameterValue: String? = parameter.group(2)
                    // The value is group 2, or group 3 when group 2 is absent. A group-2 value
                    // wrapped in single quotes and longer than two characters loses the quotes:
                    // 'abc' becomes abc, while '' is kept.
                    if (parameterValue == null) {
                        parameterValue = parameter.group(3)
                    } else if (StringsKt__StringsJVMKt.startsWith(parameterValue, "'", false) && StringsKt__StringsJVMKt.endsWith(parameterValue, "'", false) && parameterValue.length > 2) {
                        parameterValue = parameterValue.substring(1, parameterValue.length - 1)
                    }
                    parameterNamesAndValues.add(group)
                    parameterNamesAndValues.add(parameterValue)
                    end = parameter.end()
                }
            }
            // The MediaType keeps str verbatim plus the collected names and values in pairs; names
            // keep their original case.
            return MediaType(str, parameterNamesAndValues.toArray(arrayOfNulls<String>(0)))
        }

        /**
         * Resolves an instance of clazz from the Koin root scope with no qualifier or parameters.
         * Throws IllegalStateException if Koin has not been started.
         */
        @JvmStatic
        fun `get$default`(clazz: Class<*>): Any? {
            val kClass = Reflection.getOrCreateKotlinClass(clazz)
            val koin = GlobalContext._koin ?: throw IllegalStateException("KoinApplication has not been started")
            return (koin.scopeRegistry as ScopeRegistry).rootScope.resolveWithOptionalLogging(kClass, null, null)
        }

        /**
         * Wraps the platform key code as a Compose Key.
         */
        @JvmStatic
        fun getKey_ZmokQxo(keyEvent: KeyEvent): Long {
            return Key(keyEvent.keyCode)
        }

        /**
         * Maps the action: ACTION_DOWN (0) gives 2, ACTION_UP (1) gives 1, and any other action
         * gives 0.
         */
        @JvmStatic
        fun getType_ZmokQxo(keyEvent: KeyEvent): Int {
            val action: Int = keyEvent.action
            if (action != 0) {
                if (action != 1) {
                    return 0
                }
                return 1
            }
            return 2
        }

        /**
         * Accepts destRect only if it lies further in direction than srcRect: dest's far edge must
         * be strictly beyond src's, and either src's near edge is beyond dest's or src lies wholly
         * past dest. Example for left (17): src spanning 100..200 accepts dest 50..150 but rejects
         * 120..180 and 50..250.
         */
        @JvmStatic
        fun isCandidate(direction: Int, srcRect: Rect, destRect: Rect): Boolean {
            return when (direction) {
                17 -> (srcRect.right > destRect.right || srcRect.left >= destRect.right) && srcRect.left > destRect.left
                33 -> (srcRect.bottom > destRect.bottom || srcRect.top >= destRect.bottom) && srcRect.top > destRect.top
                66 -> (srcRect.left < destRect.left || srcRect.right <= destRect.left) && srcRect.right < destRect.right
                130 -> (srcRect.top < destRect.top || srcRect.bottom <= destRect.top) && srcRect.bottom < destRect.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        @JvmStatic
        fun isEditable(editText: EditText): Boolean {
            // An inputType of 0 is InputType.TYPE_NULL, which marks the field as not editable.
            return editText.inputType != 0
        }

        /**
         * Tells whether app tracing is on. API 29 and later ask the platform; older releases call
         * the hidden Trace.isTagEnabled with TRACE_TAG_APP through reflection.
         */
        @JvmStatic
        fun isEnabled(): Boolean {
            val sdkInt: Int = Build.VERSION.SDK_INT
            if (sdkInt >= 29) {
                return TraceApi29Impl.isEnabled()
            }
            try {
                // Both values are fetched on the first call and reused afterwards. If the method
                // lookup fails, the handle stays null and the lookup is retried on the next call.
                if (sIsTagEnabledMethod == null) {
                    sTraceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    sIsTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
                }
                return sIsTagEnabledMethod!!.invoke(null, sTraceTagApp) as Boolean
            } catch (e: Exception) {
                // A failure inside isTagEnabled is rethrown: as itself when it is a
                // RuntimeException, otherwise wrapped. Any other reflection failure gives false.
                if (e is InvocationTargetException) {
                    val cause: Throwable? = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
                return false
            }
        }

        /**
         * True for code points in Java's punctuation categories: Character.getType values 20 to
         * 24, 29 and 30, which are dash, start, end, connector, other, initial-quote and
         * final-quote punctuation.
         */
        @JvmStatic
        fun `isPunctuation$ui_text_release`(cp: Int): Boolean {
            val type: Int = Character.getType(cp)
            if (type == 23 || type == 20 || type == 22 || type == 30 || type == 29 || type == 24) {
                return true
            }
            return if (type != 21) false else true
        }

        /**
         * Gap between source's leading edge and dest's far edge along direction, never negative.
         * Example for left: source.left 100 and dest.right 80 give 20, and overlapping rects give
         * 0.
         */
        @JvmStatic
        fun majorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            val start: Int
            val end: Int
            when (direction) {
                17 -> {
                    start = source.left
                    end = dest.right
                }
                33 -> {
                    start = source.top
                    end = dest.bottom
                }
                66 -> {
                    start = dest.left
                    end = source.right
                }
                130 -> {
                    start = dest.top
                    end = source.bottom
                }
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            return Math.max(0, start - end)
        }

        /**
         * Distance between the centres of source and dest across direction: vertical centres for
         * left and right, horizontal centres for up and down. Centres use integer halves, so a
         * width of 5 puts the centre 2 past left.
         */
        @JvmStatic
        fun minorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            if (direction != 17 && direction != 66) {
                if (direction != 33 && direction != 130) {
                    throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                return Math.abs(source.left + (source.width() / 2) - (dest.left + (dest.width() / 2)))
            }
            return Math.abs(source.top + (source.height() / 2) - (dest.top + (dest.height() / 2)))
        }

        /**
         * Works like get but returns null instead of throwing on malformed input.
         */
        @JvmStatic
        fun parse(str: String): MediaType? {
            return try {
                get(str)
            } catch (iae: IllegalArgumentException) {
                null
            }
        }

        /**
         * Returns null when the tooling API is unavailable or the animatable currently holds null;
         * otherwise wraps the animatable, its spec and its tooling state.
         */
        @JvmStatic
        fun `parse$ui_tooling_release`(animation: `AnimationSearch$AnimateXAsStateSearchInfo`): AnimateXAsStateComposeAnimation? {
            if (!AnimateXAsStateComposeAnimation.apiAvailable) {
                return null
            }
            if (animation.animatable.value == null) {
                return null
            }
            return AnimateXAsStateComposeAnimation(animation.animatable, animation.animationSpec, animation.toolingState)
        }

        /**
         * Multiplies with saturation: on overflow it returns Long.MAX_VALUE when the signs agree
         * and Long.MIN_VALUE when they differ.
         */
        @JvmStatic
        fun saturatedMultiply(a: Long, b: Long): Long {
            // The sum of leading zeros of each value and its complement measures the combined
            // magnitude. Above 65 the product fits, below 64 it overflows, and 64 or 65 needs the
            // exact checks. Example: 3 * 5 sums 62+0+61+0 = 123 and returns 15, while 2^32 * 2^32
            // sums 62 and saturates.
            val asr63: Int = java.lang.Long.numberOfLeadingZeros(a) + java.lang.Long.numberOfLeadingZeros(a.inv()) + java.lang.Long.numberOfLeadingZeros(b) + java.lang.Long.numberOfLeadingZeros(b.inv())
            if (asr63 > 65) {
                return a * b
            }
            // Long.MAX_VALUE when the signs agree, Long.MIN_VALUE otherwise.
            val min: Long = ((a xor b) ushr 63) + Long.MAX_VALUE
            // A b of Long.MIN_VALUE with a negative a always overflows, and that case would slip
            // past the division check below: -1 * MIN_VALUE wraps to MIN_VALUE, and dividing back
            // gives MIN_VALUE again.
            if (asr63 < 64 || b == Long.MIN_VALUE && a < 0) {
                return min
            }
            val result: Long = a * b
            // Dividing back catches the remaining overflows at sums of 64 and 65.
            if (a != 0L && result / a != b) {
                return min
            }
            return result
        }

        /**
         * Fills accessibility collection-item info for node when its parent is a selectable group.
         * The index is the number of selectable siblings placed before the node.
         */
        @JvmStatic
        fun setCollectionItemInfo(node: SemanticsNode, info: AccessibilityNodeInfoCompat) {
            val collectionItemInfo: Any? = node.config.props.get(SemanticsProperties.CollectionItemInfo)
            if (collectionItemInfo != null) {
                throw ClassCastException()
            }
            val parent: SemanticsNode = node.parent ?: return
            // The parent must be a selectable group; a parent CollectionInfo with a negative row
            // or column count also ends the method.
            if (parent.config.props.get(SemanticsProperties.SelectableGroup) != null) {
                val collectionInfo: CollectionInfo? = parent.config.props.get(SemanticsProperties.CollectionInfo) as CollectionInfo?
                if (collectionInfo != null && (collectionInfo.rowCount < 0 || collectionInfo.columnCount < 0)) {
                    return
                }
                // Only nodes that carry a Selected property get item info.
                if (!node.config.props.containsKey(SemanticsProperties.Selected)) {
                    return
                }
                val items = ArrayList<SemanticsNode>()
                val children: List<*> = SemanticsNode.`getChildren$ui_release$default`(parent, true, 4)
                var index: Int = 0
                val size: Int = children.size
                for (i2 in 0 until size) {
                    val childNode: SemanticsNode = children.get(i2) as SemanticsNode
                    if (childNode.config.props.containsKey(SemanticsProperties.Selected)) {
                        items.add(childNode)
                        // index counts selectable siblings with a lower place order, so the first
                        // placed node gets 0.
                        if (childNode.layoutNode.`getPlaceOrder$ui_release`() < node.layoutNode.`getPlaceOrder$ui_release`()) {
                            index = index + 1
                        }
                    }
                }
                if (!items.isEmpty()) {
                    // Side-by-side siblings give a column index with row 0, and other arrangements
                    // the reverse. The Selected value counts as false when absent. Example: for
                    // three buttons in a row, the last placed gets column 2.
                    val isStacked: Boolean = calculateIfHorizontallyStacked(items)
                    val rowIndex: Int = if (isStacked) 0 else index
                    val columnIndex: Int = if (isStacked) index else 0
                    val selected: Any? = node.config.props.get(SemanticsProperties.Selected)
                    info.setCollectionItemInfo(Parameters.Builder.obtain(rowIndex, 1, columnIndex, 1, false, (selected ?: false) as Boolean))
                }
            }
        }

        /**
         * A SupportMenuItem uses its own setter. A plain MenuItem is updated only on API 26 and
         * later; below that the call has no effect.
         */
        @JvmStatic
        fun setContentDescription(item: MenuItem, contentDescription: CharSequence) {
            if (item is SupportMenuItem) {
                item.setContentDescription_2(contentDescription)
            } else if (Build.VERSION.SDK_INT >= 26) {
                MenuItemCompat.Api26Impl.setContentDescription(item, contentDescription)
            }
        }

        /**
         * Writes value into the object arguments of the most recently pushed op, so the op must
         * already be pushed. Its slots start at objectArgsSize minus that op's object count.
         * Example: with 10 object args and a last op of 3 objects, index 1 lands in slot 8.
         */
        @JvmStatic
        fun setObject_DKhxnng(operations: Operations, index: Int, value: Any?) {
            operations.objectArgs[operations.objectArgsSize - operations.opCodes[operations.opCodesSize - 1].objects + index] = value
        }

        /**
         * Two-value form of setObject_DKhxnng that computes the op's base slot once.
         */
        @JvmStatic
        fun setObjects_4uCC6AY(operations: Operations, index1: Int, value1: Any?, index2: Int, value2: Any?) {
            val objects: Int = operations.objectArgsSize - operations.opCodes[operations.opCodesSize - 1].objects
            val objectArgs = operations.objectArgs
            objectArgs[index1 + objects] = value1
            objectArgs[objects + index2] = value2
        }

        // A single time point always yields a constant fit.
        @JvmStatic
        fun get(curveType: Int, time: DoubleArray, y: Array<DoubleArray>): UuidKt {
            var type: Int = curveType
            if (time.size == 1) {
                type = 2
            }
            // Type 0 builds a MonotonicCurveFit; type 2 builds a Constant holding the first time
            // and the first row of y. Any other type builds a LinearCurveFit. y needs at least one
            // row, or y[0] throws.
            if (type == 0) {
                return MonotonicCurveFit(time, y)
            }
            if (type == 2) {
                val constant = CurveFit.Constant()
                constant.mTime = time[0]
                constant.mValue = y[0]
                return constant
            }
            val linearCurveFit: LinearCurveFit = LinearCurveFit()
            val length: Int = y[0].size
            linearCurveFit.mSlopeTemp = DoubleArray(length)
            // The linear fit keeps references to the caller's time and y arrays, so later writes
            // to them change the fit; mSlopeTemp is sized to one row of y.
            linearCurveFit.mT = time
            linearCurveFit.mY = y
            if (length > 2) {
                var lastValue: Double = 0.0
                var i6: Int = 0
                while (i6 < time.size) {
                    val currentValue: Double = y[i6][0]
                    if (i6 > 0) {
                        Math.hypot(currentValue - lastValue, currentValue - lastValue)
                    }
                    i6++
                    lastValue = currentValue
                }
            }
            return linearCurveFit
        }
    }
}
