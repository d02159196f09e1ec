/*
 * Asks the web service to start a session and appends either the returned message or an error
 * entry to the shared message list.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.withContext

suspend fun ChatAssistantMessageRepository.initializeSession(): ArrayList<ChatMessage> = withContext(dispatcher) {
    listOfMessages.let {
        // Unlike addAndFetch, an error here is stored in the list; other responses add nothing.
        when (val response = webService.initializeSession()) {
            is OkWithDataResponse -> it.add(response.data as ChatMessage)
            is ErrorResponse -> it.add(ChatMessage.ErrorData(response.errorMessage, response.errorExtensionCode))
            else -> {
            }
        }

        // The whole shared list is returned, not only the new entry.
        it
    }
}
