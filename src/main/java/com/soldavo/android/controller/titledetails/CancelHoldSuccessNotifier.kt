/*
 * Tells the registered callback, if any, that cancelling a hold succeeded, passing the
 * controller's current title and its first content entry.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.Title
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

class CancelHoldSuccessNotifier(private val controller: TitleDetailsControllerImpl) {

    fun run() {
        controller.callback?.let {
            val title: Title = controller.title
            it.onCancelHoldSuccessful(title, title.contents[0])
        }
    }
}
