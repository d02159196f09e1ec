/*
 * Hands an error response to a caller-supplied callback by running it on the main dispatcher.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun TitleDetailsControllerImpl.handleFailureWithAction(
    errorResponse: ErrorResponse,
    callback: (ErrorResponse) -> Unit
) {
    // Each call builds a fresh scope, so the launched coroutine is not tied to the controller's
    // lifetime.
    CoroutineScope(Dispatchers.Main).launch {
        callback.invoke(errorResponse)
    }
}
