/*
 * Loads the stored conversation, or starts a new session when there is none, and replaces the
 * whole message list through a SET emission on the UI coroutine. If a new session's first message
 * is an error, it goes to onAPIError instead of greeting analytics but is still emitted. Any
 * thrown error is swallowed, and then nothing is emitted.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.ChatStateData
import com.soldavo.android.bean.MessageUpdateMethod
import com.soldavo.android.bean.MessagesData
import com.soldavo.android.util.launchUICoroutine

internal suspend fun ChatAssistantController.showExistingMessages() {
    try {
        var chatMessages = repository.fetchExistingMessages()

        // No previous conversation, so start a new session
        if (chatMessages.isEmpty()) {
            chatMessages = repository.initializeSession()

            if (chatMessages.firstOrNull() is ChatMessage.ErrorData) {
                val errorMessage = chatMessages.first() as ChatMessage.ErrorData
                onAPIError(errorMessage)
            } else {
                analytics.onChatAssistantGreetingDisplayed(chatMessages)
            }
        }

        val newState = ChatStateData(
            false,
            MessagesData(MessageUpdateMethod.SET, chatMessages),
            isPPUOnly
        )
        launchUICoroutine { chatStateData.emit(newState) }
    } catch (t: Throwable) {
    }
}
