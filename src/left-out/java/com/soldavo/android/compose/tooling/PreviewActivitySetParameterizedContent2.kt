/*
 * Holds one two-argument body that picks one of five behaviours by classId and reads its three
 * Any? fields as whatever that behaviour needs. Ids 0 to 2 are composable bodies taking a Composer
 * and changed flags. They invoke a named composable with stored arguments, provide common
 * composition locals around content, or lay out a ContextMenuColumn. Id 3 is a float-pair callback
 * that feeds a delta through ScrollingLogic. Any other id emits a layout node directly, with a
 * measure policy, locals and a modifier.
 */
package com.soldavo.android.compose.tooling

import androidx.compose.foundation.layout.`OffsetNode$measure$1`
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.material3.OutlinedTextFieldInnerPadding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.`AndroidComposeView$focusOwner$6`
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.ProvideCommonCompositionLocals
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuColumn
import androidx.compose.foundation.gestures.ScrollingLogic
import androidx.compose.foundation.gestures.`ScrollingLogic$nestedScrollScope$1`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.tv.material3.`ButtonKt$ButtonImpl$2`
import kotlin.Unit
import kotlin.jvm.functions.Function2

/** Shared two-argument lambda body; [classId] selects which of the merged bodies runs. */
class PreviewActivitySetParameterizedContent2(
    val className: Any?,
    val methodName: Any?,
    val previewParameters: Any?,
    val classId: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(first: Any?, second: Any?): Any? {
        when (classId) {
            0 -> {
                val composer = first as Composer
                val intValue = (second as Number).toInt()
                // Low two bits equal to 2 mean no input changed, so shouldRun is false and the
                // body may be skipped. The same test repeats in ids 1 and 2.
                val shouldRun = (intValue and 3) != 2
                val impl = composer as ComposerImpl
                if (impl.shouldExecute(1 and intValue, shouldRun)) {
                    @Suppress("UNCHECKED_CAST")
                    val args = (previewParameters as Array<Any?>).copyOf()
                    ComposableInvoker.invokeComposable(className as String, methodName as String, impl, *args)
                } else {
                    impl.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val composer = first as Composer
                val intValue = (second as Number).toInt()
                val shouldRun = (intValue and 3) != 2
                val impl = composer as ComposerImpl
                if (impl.shouldExecute(1 and intValue, shouldRun)) {
                    // className must be the AndroidComposeView, methodName its AndroidUriHandler
                    // and previewParameters the content lambda.
                    ProvideCommonCompositionLocals(
                        className as AndroidComposeView,
                        methodName as AndroidUriHandler,
                        previewParameters as ComposableLambdaImpl,
                        impl,
                        0
                    )
                } else {
                    impl.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val composer = first as Composer
                val intValue = (second as Number).toInt()
                val shouldRun = (intValue and 3) != 2
                val impl = composer as ComposerImpl
                if (impl.shouldExecute(1 and intValue, shouldRun)) {
                    val offsetBlock = previewParameters as `OffsetNode$measure$1`
                    val colors = className as ContextMenuColors
                    // The content lambda is remembered with the composer so it keeps its identity
                    // across recompositions. offsetBlock and colors are its captured inputs.
                    val content = rememberComposableLambda(
                        1156688164,
                        `ButtonKt$ButtonImpl$2`(2, offsetBlock, colors),
                        impl
                    )
                    ContextMenuColumn(colors, methodName as Modifier, content, impl, 384)
                } else {
                    impl.skipToGroupEnd()
                }
                return Unit
            }
            3 -> {
                val floatValue = (first as Number).toFloat()
                (second as Number).toFloat()
                val ref = className as Ref.FloatRef
                // The delta is measured from the total consumed so far, held in ref.element, not
                // from the last value received.
                val delta = floatValue - ref.element
                val logic = methodName as ScrollingLogic
                // reverseIfNeeded is applied before converting to an Offset and again on the
                // consumed result, so input and result follow the same direction convention.
                val offset = logic.toOffset_tuRUvjQ(logic.reverseIfNeeded(delta))
                val outerLogic = (previewParameters as `ScrollingLogic$nestedScrollScope$1`).`this$0`
                val consumed = logic.reverseIfNeeded(
                    logic.toFloat_k_4lQ0M(
                        ScrollingLogic.`_access$performScroll_3eAAhYA`(outerLogic, outerLogic.outerStateScope, offset, 1)
                    )
                )
                // Only what the scroll consumed is added, so unconsumed distance carries into the
                // next call. For example, element 10 and value 25 give delta 15; if 12 is
                // consumed, element becomes 22, and a next value of 30 yields delta 8.
                ref.element += consumed
                return Unit
            }
            else -> {
                val composer = first as Composer
                // Skips only when no input changed and the composer is currently skipping;
                // otherwise the node is emitted again.
                if (((second as Number).toInt() and 3) == 2) {
                    val impl = composer as ComposerImpl
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return Unit
                    }
                }
                val modifier = Modifier.layoutId("Container")
                // Built from the MutableState held in className and its value getter. Together
                // with the padding in methodName, it feeds the draw lambda.
                val valueGetter = `AndroidComposeView$focusOwner$6`(
                    0, 1, MutableState::class.java, className as MutableState<*>, "value", "getValue()Ljava/lang/Object;"
                )
                val innerPadding = OutlinedTextFieldInnerPadding
                val drawModifier = modifier.drawWithContent(
                    `Latch$await$2$2`(6, valueGetter, methodName as PaddingValuesImpl)
                )
                val policy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, true)
                val impl = composer as ComposerImpl
                // The key hash and composition locals are captured before startReusableNode opens
                // the node group.
                val compoundKeyHash = impl.compoundKeyHash
                val localMap = impl.currentCompositionLocalScope()
                val materialized = composer.materializeModifier(drawModifier)
                val constructor = ComposeUiNode.Companion.Constructor
                impl.startReusableNode()
                // A new node is created from the constructor only while inserting; otherwise the
                // existing node in this slot is reused.
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                // The composite key hash is written only for a new node or when the remembered
                // hash differs from the current one.
                if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                }
                Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                @Suppress("UNCHECKED_CAST")
                (previewParameters as Function2<Any?, Any?, Any?>).invoke(composer, 0)
                impl.end(true)
                return Unit
            }
        }
    }
}
