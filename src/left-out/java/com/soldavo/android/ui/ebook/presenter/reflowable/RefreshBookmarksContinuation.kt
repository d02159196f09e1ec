/*
 * Resuming this continuation stores the incoming result, sets the sign bit of label and calls the
 * controller's refreshBookmarks again, passing itself so that method can read back result and
 * label.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlin.coroutines.jvm.internal.ContinuationImpl

class RefreshBookmarksContinuation(
    val impl: ReflowableEbookControllerImpl,
    continuation: ContinuationImpl
) : ContinuationImpl(continuation) {

    var result: Any? = null
    var label: Int = 0
    var savedImpl: ReflowableEbookControllerImpl? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return impl.refreshBookmarks(this)
    }

}
