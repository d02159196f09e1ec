/*
 * A coroutine body that writes the controller's lastLocation through
 * ebookDataSource.setLastLocation and then completes with Unit. The same instance serves both as
 * the running body and as the continuation handed to setLastLocation, so label is what tells a
 * fresh run from a resume; any other label value throws.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlin.ResultKt
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class SaveLastLocation(
    val impl: ReflowableEbookControllerImpl,
    continuation: Continuation<Any?>
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SaveLastLocation(impl, completion as Continuation<Any?>)

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>) =
        (create(p1, p2) as SaveLastLocation).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        // label 0: start saving; label 1: resumed after the save finished
        when (label) {
            0 -> {
                ResultKt.throwOnFailure(result)
                // Set before the call because setLastLocation may resume this object later, and it
                // must then land in step 1 rather than start a second save.
                label = 1
                if (impl.ebookDataSource.setLastLocation(impl.lastLocation, this) == suspended) {
                    return suspended
                }
            }
            1 -> ResultKt.throwOnFailure(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

}
