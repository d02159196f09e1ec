/*
 * Returns the repository's shared message list itself, not a copy, on its dispatcher.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.ChatMessage
import kotlinx.coroutines.withContext

suspend fun ChatAssistantMessageRepository.fetchExistingMessages(): ArrayList<ChatMessage> = withContext(dispatcher) {
    listOfMessages
}
