/*
 * Runs once as a coroutine body and sends a finished search to the controller's callback: the
 * query, the title of the given Spine, and the result list. All three come from the constructor
 * and are copied into each new instance by create.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import java.util.ArrayList

import kotlin.ResultKt
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class SearchResults(
    val impl: ReflowableEbookControllerImpl,
    val query: String,
    val spine: Spine,
    val results: ArrayList<*>,
    continuation: Continuation<Any?>
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SearchResults(impl, query, spine, results, completion as Continuation<Any?>)

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>) =
        (create(p1, p2) as SearchResults).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        ResultKt.throwOnFailure(result)
        // spine.title is read when the body runs, not when the instance is built; nothing is sent
        // if callback is null.
        impl.callback?.onSearchResults(query, spine.title, results)
        return Unit
    }

}
