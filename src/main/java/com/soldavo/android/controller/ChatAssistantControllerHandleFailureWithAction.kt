/*
 * Passes the error result straight to the caller's callback, unchanged.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ErrorResponse

internal suspend fun handleFailureWithAction(callback: (ErrorResponse) -> Unit, result: ErrorResponse) {
    callback(result)
}
