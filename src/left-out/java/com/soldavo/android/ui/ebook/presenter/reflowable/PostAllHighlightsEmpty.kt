/*
 * Runs once as a coroutine body and reports that there are no highlights by handing an empty list
 * to the controller's callback. invoke makes a fresh copy through create and runs it at once with
 * Unit.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlin.ResultKt
import kotlin.Unit
import kotlin.collections.EmptyList
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class PostAllHighlightsEmpty(
    val impl: ReflowableEbookControllerImpl,
    continuation: Continuation<Any?>
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PostAllHighlightsEmpty(impl, completion as Continuation<Any?>)

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>) =
        (create(p1, p2) as PostAllHighlightsEmpty).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        ResultKt.throwOnFailure(result)
        // When callback is null nothing happens, so the report is simply dropped.
        impl.callback?.onHighlightsLoaded(EmptyList)
        return Unit
    }

}
