/*
 * Handles a failed borrow for the title details controller: its UI callback hears first, then its
 * analytics service.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

internal class TitleDetailsBorrowFailureHandler(private val impl: TitleDetailsControllerImpl, private val id: Long): (ErrorResponse) -> Unit {

    /**
     * Notifies the UI callback, if any, then reports the failure.
     */
    override fun invoke(response: ErrorResponse) {
        impl.callback?.onBorrowFailed(response)
        // Analytics gets the title, this handler's id and the error text.
        impl.businessAnalyticsService.onBorrowFailure(impl.title, id, response.error)
    }

}
