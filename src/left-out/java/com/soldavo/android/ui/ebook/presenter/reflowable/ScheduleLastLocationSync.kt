/*
 * A coroutine body that waits 2000 ms, clears the controller's lastLocationSyncJob and then writes
 * lastLocation through ebookDataSource.setLastLocation. It passes itself as the continuation to
 * both delay and the save, so label decides where each resume lands. Step 1 has no body of its own
 * and falls through to the save. lastLocation is read only after the delay, so the value saved is
 * the one current at that moment.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlin.ResultKt
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ScheduleLastLocationSync(
    val impl: ReflowableEbookControllerImpl,
    continuation: Continuation<Any?>
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ScheduleLastLocationSync(impl, completion as Continuation<Any?>)

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>) =
        (create(p1, p2) as ScheduleLastLocationSync).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        // label 0: start the delay; label 1: resumed after the delay; label 2: resumed after the save
        when (label) {
            0 -> {
                ResultKt.throwOnFailure(result)
                label = 1
                if (delay(2000L, this) == suspended) {
                    return suspended
                }
            }
            1 -> ResultKt.throwOnFailure(result)
            2 -> {
                ResultKt.throwOnFailure(result)
                return Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Cleared before the save starts, so the field no longer points at this job while the save
        // runs.
        impl.lastLocationSyncJob = null
        label = 2
        if (impl.ebookDataSource.setLastLocation(impl.lastLocation, this) == suspended) {
            return suspended
        }
        return Unit
    }

}
