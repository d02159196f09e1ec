/*
 * Lets suspend code call a failure lambda, which it simply invokes with the error.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ErrorResponse

suspend fun ((ErrorResponse) -> Unit).invokeFailureCallback(errorResponse: ErrorResponse) {
    this.invoke(errorResponse)
}
