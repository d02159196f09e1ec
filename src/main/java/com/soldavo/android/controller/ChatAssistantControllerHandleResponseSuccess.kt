/*
 * Publishes a SUCCESS ActionResult for the given title on the controller's _actionResult, leaving
 * the error slot null.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage

class ChatAssistantControllerHandleResponseSuccess(
    private val controller: ChatAssistantController,
    private val chatMessage: ChatMessage.ResponseTitle
) {
    suspend fun run() {
        controller._actionResult.emit(ActionResult(ActionState.SUCCESS, chatMessage, null))
    }
}
