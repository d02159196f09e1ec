package com.soldavo.android.controller

import com.soldavo.android.bean.ChatStateData
import com.soldavo.android.bean.MessageUpdateMethod
import com.soldavo.android.bean.MessagesData
import com.soldavo.android.util.launchUICoroutine

internal suspend fun refreshAllResponseTitleAttributesCoroutine(
  controller: ChatAssistantController
) {
  // Any Throwable is swallowed. If it is thrown, a loading=false state is emitted and the
  // current messages stay in place.
  try {
    // Adding an empty list only turns loading on and leaves the current messages in place.
    val promptChatStateData = ChatStateData(
        true,
        MessagesData(MessageUpdateMethod.ADD, emptyList<Any>()),
        controller.isPPUOnly
    )
    launchUICoroutine { controller.chatStateData.emit(promptChatStateData) }

    val updatedMessages = controller.repository.refreshAllResponseTitleAttributes()

    // Replace the whole message list with the refreshed one
    val newState = ChatStateData(
        false,
        MessagesData(MessageUpdateMethod.SET, updatedMessages),
        controller.isPPUOnly
    )
    launchUICoroutine { controller.chatStateData.emit(newState) }
  } catch (ignored: Throwable) {
    val failedState = ChatStateData(
        false,
        MessagesData(MessageUpdateMethod.ADD, emptyList<Any>()),
        controller.isPPUOnly
    )
    launchUICoroutine { controller.chatStateData.emit(failedState) }
  }
}
