/*
 * Handles a thumb click on a chat feedback message. It reports the click to analytics, removes the
 * message from the repository, then builds a state that deletes that message. That state is handed
 * to UpdateThumbStateCoroutine inside launchUICoroutine.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.ChatStateData
import com.soldavo.android.bean.MessageUpdateMethod
import com.soldavo.android.bean.MessagesData
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.analytics.onChatThumbClicked

internal class UpdateThumbCoroutine internal constructor(
    private val controller: ChatAssistantController,
    private val item: ChatMessage.FeedbackData,
    private val feedback: Boolean
) {
    internal suspend fun run() {
        try {
            controller.analytics.onChatThumbClicked(item, feedback)

            // Removal runs only after the analytics call returns; if reporting throws, the outer
            // catch skips removal and no state is published.
            controller.repository.remove(item)

            // This inner catch only stops publishing; the message stays removed even if building
            // or launching the state fails.
            try {
                val newState = ChatStateData(
                    false,
                    MessagesData(MessageUpdateMethod.DELETE, listOf(item)),
                    controller.isPPUOnly
                )
                launchUICoroutine {
                    UpdateThumbStateCoroutine(
                        controller,
                        newState
                    ).run()
                }
            } catch (t: Throwable) {
                // Failures while publishing the new state are ignored.
            }
        } catch (t: Throwable) {
            // Failures while reporting or removing the message are ignored; the state is left unchanged.
        }
    }
}
