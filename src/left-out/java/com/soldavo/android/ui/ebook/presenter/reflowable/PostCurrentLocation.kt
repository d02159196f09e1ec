/*
 * Runs once as a coroutine body and reports the reader's position to the controller's callback
 * through onLocationChanged. The page and percentage are fixed when the instance is built and
 * carried through create, while the total page count is read from the controller only when the
 * body runs.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlin.ResultKt
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class PostCurrentLocation(
    val currentPageInBook: Int,
    val percentProgress: Int,
    val impl: ReflowableEbookControllerImpl,
    continuation: Continuation<Any?>
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PostCurrentLocation(currentPageInBook, percentProgress, impl, completion as Continuation<Any?>)

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>) =
        (create(p1, p2) as PostCurrentLocation).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        ResultKt.throwOnFailure(result)
        // Argument order is page, total, percent: with currentPageInBook 12, totalPages 300 and
        // percentProgress 4 the callback gets (12, 300, 4). Skipped when callback is null.
        impl.callback?.onLocationChanged(currentPageInBook, impl.totalPages, percentProgress)
        return Unit
    }

}
