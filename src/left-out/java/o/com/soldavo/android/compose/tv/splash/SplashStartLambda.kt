/*
 * Coroutine body that launches SplashScreenViewModelPerformTask in the view model's viewModelScope
 * and finishes at once without suspending. Each invoke builds a fresh copy through create and runs
 * it directly. The launched task therefore outlives this lambda and is bound to the view model's
 * scope, so it is cancelled when that view model is cleared.
 */
package o.com.soldavo.android.compose.tv.splash

import androidx.lifecycle.FlowExtKt
import kotlin.ResultKt
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.BuildersKt

class SplashStartLambda(
    val viewModel: SplashScreenViewModel,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return SplashStartLambda(viewModel, completion as Continuation<Any?>)
    }

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val lambda = create(scope as CoroutineScope, continuation as Continuation<*>) as SplashStartLambda
        val unit = Unit
        // invokeSuspend runs synchronously here and its result is dropped. Returning Unit holds
        // because the body never returns COROUTINE_SUSPENDED.
        lambda.invokeSuspend(unit)
        return unit
    }

    override fun invokeSuspend(result: Any?): Any? {
        val singletons = CoroutineSingletons.COROUTINE_SUSPENDED
        // A failed result passed in is rethrown before anything is launched.
        ResultKt.throwOnFailure(result)
        val model = viewModel
        // Starts the view model's task in its scope with the default context and start mode.
        BuildersKt.launch$default(
            FlowExtKt.getViewModelScope(model), null, null,
            SplashScreenViewModelPerformTask(model, null), 3
        )
        return Unit
    }
}
