/*
 * Publishes a prepared chat state by emitting it to the controller's chatStateData when run is
 * called.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatStateData

internal class UpdateThumbStateCoroutine internal constructor(
    private val controller: ChatAssistantController,
    private val newState: ChatStateData
) {
    internal suspend fun run() {
        controller.chatStateData.emit(newState)
    }
}
