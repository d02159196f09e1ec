/*
 * Maps a failed title action code to the matching failure method on the controller's callback and
 * passes the error along. Because it is a Function1, an instance can be passed wherever an
 * (ErrorResponse) -> Unit handler is taken.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

/**
 * The ErrorResponse here is the bean type, not the web services response used by the rating
 * request.
 */
class TitleDetailsActionFailureCallback(private val controller: TitleDetailsControllerImpl, private val failedAction: Int) : Function1<ErrorResponse, Unit> {

    override fun invoke(reason: ErrorResponse) {
        // failedAction picks the failure callback. 2 and 3, 4 and 5, 6 and 7, and 9 and 10 share one
        // callback, as do 0 and 8. Nothing fires without a callback.
        when (failedAction) {
            0 -> controller.callback?.onCancelHoldFailed(reason)
            1 -> controller.callback?.onBorrowFailed(reason)
            2 -> controller.callback?.onCancelTitleRequestFailed(reason)
            3 -> controller.callback?.onCancelTitleRequestFailed(reason)
            4 -> controller.callback?.onCancelSuspendedHoldFailed(reason)
            5 -> controller.callback?.onCancelSuspendedHoldFailed(reason)
            6 -> controller.callback?.onDeclineHoldFailed(reason)
            7 -> controller.callback?.onDeclineHoldFailed(reason)
            8 -> controller.callback?.onCancelHoldFailed(reason)
            9 -> controller.callback?.onSnoozeHoldFailed(reason)
            10 -> controller.callback?.onSnoozeHoldFailed(reason)
            // Code 11 and every code outside 0 to 11, negatives included, go to
            // onSuspendHoldFailed.
            11 -> controller.callback?.onSuspendHoldFailed(reason)
            else -> controller.callback?.onSuspendHoldFailed(reason)
        }
    }
}
