/*
 * Runs once as a coroutine body and passes an already built bookmark list to the controller's
 * callback through onBookmarksLoaded. create carries both the controller and the list into each
 * new instance, so every run delivers the same list object.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import java.util.ArrayList

import kotlin.ResultKt
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class PostAllBookmarksGrouped(
    val impl: ReflowableEbookControllerImpl,
    val groupedBookmarks: ArrayList<*>,
    continuation: Continuation<Any?>
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PostAllBookmarksGrouped(impl, groupedBookmarks, completion as Continuation<Any?>)

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>) =
        (create(p1, p2) as PostAllBookmarksGrouped).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        ResultKt.throwOnFailure(result)
        // Skipped silently if no callback is set; this class hands over the list reference itself,
        // not a copy.
        impl.callback?.onBookmarksLoaded(groupedBookmarks)
        return Unit
    }

}
