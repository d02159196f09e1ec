/*
 * Sends a user prompt through the controller's repository and publishes two chat states: a loading
 * one holding the prompt, then a finished one holding the reply messages. A failed repository call
 * becomes a single generic error message, which goes to onAPIError instead of the user-message
 * analytics.
 */
package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.ChatStateData
import com.soldavo.android.bean.MessageUpdateMethod
import com.soldavo.android.bean.MessagesData
import com.soldavo.android.service.Framework
import com.soldavo.android.util.launchUICoroutine

internal suspend fun promptCoroutine(
  prompt: String,
  controller: ChatAssistantController
) {
  try {
    controller.apply {
      var promptMessage = ChatMessage.Prompt(prompt)

      val promptChatStateData = ChatStateData(
          true,
          MessagesData(
              updateMethod = MessageUpdateMethod.ADD,
              messages = listOf(promptMessage)
          ),
          isPPUOnly
      )
      // Loading is set true here, and the second state below sets it back to false.
      launchUICoroutine { chatStateData.emit(promptChatStateData) }

      var newMessages = try {
        repository.addAndFetch(promptMessage)
      } catch (t: Throwable) {
        listOf(ChatMessage.ErrorData(Framework.getString(R.string.generic_error), ""))
      }

      // Only the first message is checked, and an error reply is still emitted and passed to
      // onChatAssistantResponseToUser.
      if (newMessages.firstOrNull() is ChatMessage.ErrorData) {
        onAPIError(newMessages.first() as ChatMessage.ErrorData)
      } else {
        analytics.onUserMessageToChatAssistant(
            message = prompt,
            chatAssistantGreetingAndResponseToUser = newMessages
        )
      }

      val newState = ChatStateData(
          false,
          MessagesData(
              updateMethod = MessageUpdateMethod.ADD,
              messages = newMessages
          ),
          isPPUOnly
      )
      launchUICoroutine { chatStateData.emit(newState) }

      analytics.onChatAssistantResponseToUser(newMessages)
    }
  } catch (ignored: Throwable) {
  }
}
