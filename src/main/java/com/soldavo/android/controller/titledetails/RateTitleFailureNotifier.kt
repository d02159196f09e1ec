/*
 * Reports a failed rating to the callback, if one is set, as generic ratings of 0.0 and 0.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

class RateTitleFailureNotifier(private val controller: TitleDetailsControllerImpl) {

    fun run() {
        controller.callback?.onGenericRatingsLoaded(0.0f, 0)
    }
}
