/*
 * Passes the look-up result given at construction to the controller's callback, if one is set.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

class NotifyLookUpPhraseResult internal constructor(private val controller: ReflowableEbookControllerImpl,
                                                    private val result: LookUpResult) {
    internal fun run() {
        controller.callback?.onLookUpPhraseResult(result)
    }
}
