/*
 * Sends a prompt to the web service on the repository's dispatcher and records the prompt and any
 * reply messages in the shared message list.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.withContext

suspend fun ChatAssistantMessageRepository.addAndFetch(message: ChatMessage.Prompt): List<ChatMessage> = withContext(dispatcher) {
    listOfMessages.let {
        // The prompt is stored before the request, so it stays in the history even when the call
        // fails.
        it.add(message)
        // Only the new messages are returned. An error becomes a one-item list that is never
        // stored, and any other response gives an empty list.
        val list = when (val response = webService.prompt(message.text)) {
            is OkWithDataResponse -> (response.data as List<ChatMessage>).also { newMessages ->
                it.addAll(newMessages)
            }

            is ErrorResponse -> arrayListOf<ChatMessage>(
                ChatMessage.ErrorData(
                    message = response.errorMessage,
                    code = response.errorExtensionCode,
                )
            )

            else -> arrayListOf<ChatMessage>()
        }
        list
    }
}
