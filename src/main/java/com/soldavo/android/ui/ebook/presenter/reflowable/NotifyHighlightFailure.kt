/*
 * Tells the controller's callback, if one is set, that a highlight failed.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

class NotifyHighlightFailure internal constructor(private val controller: ReflowableEbookControllerImpl) {
    internal fun run() {
        controller.callback?.onHighlightFailure()
    }
}
