/*
 * Removes the first entry equal to the given feedback message from the shared list and returns the
 * list, which is unchanged if nothing matches.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.ChatMessage
import kotlinx.coroutines.withContext

suspend fun ChatAssistantMessageRepository.remove(feedbackMessage: ChatMessage.FeedbackData): ArrayList<ChatMessage> = withContext(dispatcher) {
    listOfMessages.let {
        it.remove(feedbackMessage)
        it
    }
}
