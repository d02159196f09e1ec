/*
 * Reports a highlight failure to the callback, if one is set.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

fun deleteHighlightFailureCoroutine(impl: ReflowableEbookControllerImpl) {
    impl.callback?.onHighlightFailure()
}
