package com.soldavo.android.controller

import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl

internal class TitleDetailsBorrowFailureHandler(private val impl: TitleDetailsControllerImpl, private val id: Long): (ErrorResponse) -> Unit {

    /**
     * Notifies the UI callback, if any, then reports the failure. The service must be a
     * BusinessAnalyticsServiceImpl or the cast throws.
     */
    override fun invoke(response: ErrorResponse) {
        impl.callback?.onBorrowFailed(response)
        val service = impl.businessAnalyticsService
        val title = impl.title
        val error = response.error
        (service as BusinessAnalyticsServiceImpl).onBorrowFailure(title, id, error)
    }

}
