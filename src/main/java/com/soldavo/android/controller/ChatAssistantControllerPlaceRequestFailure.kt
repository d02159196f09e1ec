/*
 * Publishes a FAILURE ActionResult with the title and error response on the controller's
 * _actionResult, so collectors learn the request failed.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.ErrorResponse

class ChatAssistantControllerPlaceRequestFailure(
    private val controller: ChatAssistantController,
    private val promptTitle: ChatMessage.ResponseTitle,
    private val errorResponse: ErrorResponse
) {
    suspend fun run() {
        controller._actionResult.emit(ActionResult(ActionState.FAILURE, promptTitle, errorResponse))
    }
}
