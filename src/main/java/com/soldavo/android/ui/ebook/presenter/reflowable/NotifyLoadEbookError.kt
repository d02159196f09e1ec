/*
 * Reports an error to the callback using the generic error string; nothing happens without a
 * callback.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import com.soldavo.android.R

class NotifyLoadEbookError internal constructor(private val controller: ReflowableEbookControllerImpl) {
    internal fun run() {
        controller.callback?.onError(controller.context.getString(R.string.generic_error))
    }
}
