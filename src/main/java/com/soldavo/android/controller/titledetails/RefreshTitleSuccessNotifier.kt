/*
 * Hands the controller's title, as read at the moment this runs, to the callback if one is set.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

class RefreshTitleSuccessNotifier(private val controller: TitleDetailsControllerImpl) {

    fun run() {
        controller.callback?.let {
            it.onTitleRefreshed(controller.title)
        }
    }
}
