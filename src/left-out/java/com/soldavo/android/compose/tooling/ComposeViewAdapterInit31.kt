/*
 * Builds the previewed content inside the preview wrapper. It remembers a zero-argument call that
 * invokes the target composable, optionally installs a PreviewAnimationClock on the adapter, and
 * then runs the call. The call and the clock's seek callback both live in remembered slots. They
 * are rebuilt only when their inputs change or the slot is still empty, so recomposition with the
 * same class, method and provider reuses them.
 */
package com.soldavo.android.compose.tooling

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.tooling.ComposeViewAdapter
import kotlin.jvm.internal.Lambda
import androidx.compose.ui.tooling.animation.PreviewAnimationClock
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import okhttp3.`Handshake$peerCertificates$2`

/** Content wrapped in the preview: remembers the composable call and sets up the animation clock. */
class ComposeViewAdapterInit31(
    val className: String,
    val methodName: String,
    val parameterProvider: Class<*>?,
    val parameterProviderIndex: Int,
    val adapter: ComposeViewAdapter,
    val animationClockStartTime: Long,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(first: Any?, second: Any?): Any? {
        val composer = first as Composer
        val intValue = (second as Number).toInt()
        val shouldRun = (intValue and 3) != 2
        val impl = composer as ComposerImpl
        if (impl.shouldExecute(intValue and 1, shouldRun)) {
            // Uses non-short-circuit or, so every changed check runs and consumes its slot.
            // Short-circuiting would skip slot reads and misalign later groups.
            val changed = impl.changed(className) or impl.changed(methodName) or impl.changedInstance(impl) or
                impl.changedInstance(parameterProvider) or impl.changed(parameterProviderIndex)
            val invalid = changed or impl.changedInstance(adapter)
            var composable = impl.rememberedValue()
            val empty = Composer.Companion.Empty
            // Empty marks a slot that has never been written, so the first composition always
            // builds the call.
            if (invalid || composable == empty) {
                composable = ComposeViewAdapterInit3Composable(
                    className, methodName, impl, parameterProvider, parameterProviderIndex, adapter, 0
                )
                impl.updateRememberedValue(composable)
            }
            val function = composable as Function0<*>
            // A negative start time leaves adapter.clock untouched. The two replace groups use
            // distinct keys, so switching branches replaces the group rather than mismatching its
            // slots.
            if (animationClockStartTime >= 0L) {
                impl.startReplaceGroup(-967474306)
                val changedInstance = impl.changedInstance(adapter)
                var onSeek = impl.rememberedValue()
                if (changedInstance || onSeek == empty) {
                    onSeek = `Handshake$peerCertificates$2`(14, adapter)
                    impl.updateRememberedValue(onSeek)
                }
                val seekCallback = onSeek as Function0<*>
                adapter.clock = PreviewAnimationClock { seekCallback.invoke() }
                impl.end(false)
            } else {
                impl.startReplaceGroup(-966247109)
                impl.end(false)
            }
            // The target composable runs last, after any clock assignment in this pass.
            function.invoke()
        } else {
            impl.skipToGroupEnd()
        }
        return Unit
    }
}
