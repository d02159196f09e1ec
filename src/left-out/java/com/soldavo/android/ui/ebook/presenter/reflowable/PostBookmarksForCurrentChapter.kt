/*
 * Runs once as a coroutine body and hands a bookmark list given at construction to the callback's
 * onBookmarksLoadedForCurrentChapter. create copies the controller and the list into each fresh
 * instance, and invoke runs that instance at once with Unit, so the list is fixed before the
 * coroutine starts.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import java.util.ArrayList

import kotlin.ResultKt
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class PostBookmarksForCurrentChapter(
    val impl: ReflowableEbookControllerImpl,
    val filtered: ArrayList<*>,
    continuation: Continuation<Any?>
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PostBookmarksForCurrentChapter(impl, filtered, completion as Continuation<Any?>)

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>) =
        (create(p1, p2) as PostBookmarksForCurrentChapter).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        // A failure result given on resume is rethrown here, before the callback sees the list.
        ResultKt.throwOnFailure(result)
        impl.callback?.onBookmarksLoadedForCurrentChapter(filtered)
        return Unit
    }

}
