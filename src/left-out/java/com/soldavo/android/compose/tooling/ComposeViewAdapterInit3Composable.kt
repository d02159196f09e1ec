/*
 * Holds one zero-argument body whose fields change meaning with classId. With classId 0, it calls
 * ComposableInvoker.invokeComposable for a named class and method, spreading the preview provider
 * parameters. If that fails, it records the unwrapped cause on the ComposeViewAdapter before
 * rethrowing. Any other classId reads the same fields as a Context, view factory, parent
 * composition context, state registry, composite key hash and Owner, and returns the layout node
 * of a new ViewFactoryHolder.
 */
package com.soldavo.android.compose.tooling

import android.content.Context
import android.view.View
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.node.Owner
import androidx.compose.ui.tooling.ComposeViewAdapter
import androidx.compose.ui.viewinterop.ViewFactoryHolder
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.saveable.SaveableStateRegistry
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import okhttp3.Handshake

/**
 * Shared lambda body: [classId] 0 invokes the previewed composable, any other value builds
 * the layout node of a [ViewFactoryHolder].
 */
class ComposeViewAdapterInit3Composable(
    val className: Any?,
    val methodName: Any?,
    val composer: Any?,
    val parameterProvider: Any?,
    val parameterProviderIndex: Int,
    val view: View?,
    val classId: Int,
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                try {
                    val composableClassName = className as String
                    val composableMethodName = methodName as String
                    val composerImpl = composer as ComposerImpl
                    val providerClass = parameterProvider as Class<*>?
                    ComposableInvoker.invokeComposable(
                        composableClassName,
                        composableMethodName,
                        composerImpl,
                        *Handshake.Companion.getPreviewProviderParameters(parameterProviderIndex, providerClass)
                    )
                } catch (e: Throwable) {
                    // Unwrap reflection wrappers to report the real cause
                    var cause: Throwable = e
                    // Peels reflection wrappers such as InvocationTargetException down to the
                    // first non-reflective cause. If a wrapper has no cause, the loop stops on
                    // that wrapper.
                    while (cause is ReflectiveOperationException) {
                        cause = cause.cause ?: break
                    }
                    val delayedException = (view as ComposeViewAdapter).delayedException
                    // The cause is assigned while holding delayedException.lock. The original e is
                    // then rethrown, so callers still see the wrapper while the adapter keeps the
                    // cause.
                    synchronized(delayedException.lock) {
                        delayedException.exception = cause
                    }
                    throw e
                }
                return Unit
            }
            else -> {
                // In this branch, view must be an Owner and composer a CompositionContextImpl; any
                // other type fails with ClassCastException.
                val owner = view as Owner
                val parentContext = composer as ComposerImpl.CompositionContextImpl
                val context = className as Context
                @Suppress("UNCHECKED_CAST")
                val factory = methodName as Function1<Context, View>
                val registry = parameterProvider as SaveableStateRegistry?
                val compositeKeyHash = parameterProviderIndex
                return ViewFactoryHolder(context, factory, parentContext, registry, compositeKeyHash, owner).layoutNode
            }
        }
    }
}
