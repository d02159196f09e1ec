/*
 * Supplies the root composable body of a preview. On each run that is not skipped, it registers
 * onCommit as a side effect and hands ComposeViewAdapterInit31 to adapter.WrapPreview, wrapped by
 * rememberComposableLambda. All seven constructor values pass straight through to that inner body.
 */
package com.soldavo.android.compose.tooling

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.tooling.ComposeViewAdapter
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.internal.rememberComposableLambda
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

/** Root content of the preview: runs [onCommit] as a side effect and wraps the previewed composable. */
class ComposeViewAdapterInit3(
    val onCommit: Function0<*>,
    val adapter: ComposeViewAdapter,
    val className: String,
    val methodName: String,
    val parameterProvider: Class<*>?,
    val parameterProviderIndex: Int,
    val animationClockStartTime: Long,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(first: Any?, second: Any?): Any? {
        val composer = first as Composer
        val intValue = (second as Number).toInt()
        // The changed int packs flags. When its low two bits equal 2, no argument changed, so
        // shouldRun is false. For example, 6 gives 6 and 3 = 2, and 6 and 1 = 0.
        val shouldRun = (intValue and 3) != 2
        val impl = composer as ComposerImpl
        if (impl.shouldExecute(intValue and 1, shouldRun)) {
            Updater.SideEffect(onCommit, impl)
            adapter.WrapPreview(
                rememberComposableLambda(
                    320194433,
                    ComposeViewAdapterInit31(
                        className, methodName, parameterProvider, parameterProviderIndex, adapter, animationClockStartTime
                    ),
                    impl
                ),
                impl,
                6
            )
        } else {
            // A skipped run must still step past this group so the slot table stays aligned with
            // the previous composition.
            impl.skipToGroupEnd()
        }
        return Unit
    }
}
