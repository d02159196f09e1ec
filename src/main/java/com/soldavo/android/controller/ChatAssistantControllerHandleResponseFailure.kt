/*
 * Publishes a FAILURE ActionResult pairing the prompt title with its error response on the
 * controller's _actionResult, so collectors see the action failed.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.ErrorResponse

class ChatAssistantControllerHandleResponseFailure(
    private val controller: ChatAssistantController,
    private val promptTitle: ChatMessage.ResponseTitle,
    private val errorResponse: ErrorResponse
) {
    suspend fun run() {
        controller._actionResult.emit(ActionResult(ActionState.FAILURE, promptTitle, errorResponse))
    }
}
