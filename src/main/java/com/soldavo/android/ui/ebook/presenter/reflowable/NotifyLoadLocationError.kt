/*
 * Reports an error to the callback using the generic error string, but only when a callback is
 * set.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import com.soldavo.android.R

class NotifyLoadLocationError internal constructor(private val controller: ReflowableEbookControllerImpl) {
    internal fun run() {
        controller.callback?.onError(controller.context.getString(R.string.generic_error))
    }
}
