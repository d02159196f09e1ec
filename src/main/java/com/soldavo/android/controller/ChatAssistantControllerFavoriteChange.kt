/*
 * Applies the outcome of a favorite toggle on a title response to the chat state. On success the
 * toggled message replaces the shown one through an UPDATE emission, the favorite status flow
 * reports its new flag, the title teaser is refreshed and a favorite click is sent to analytics.
 * On failure the untoggled message is emitted back and a Failure status goes out. In both branches
 * the state is emitted before the status and the teaser refresh comes last.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.ChatStateData
import com.soldavo.android.bean.MessageUpdateMethod
import com.soldavo.android.bean.MessagesData

import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName

internal suspend fun ChatAssistantController.handleFavoriteChange(
    successful: Boolean,
    toggledFavoriteChatMessage: ChatMessage.ResponseTitle,
    chatMessage: ChatMessage.ResponseTitle
) {
    val modifiedMessage = toggledFavoriteChatMessage
    val refreshableData = toggledFavoriteChatMessage.refreshableAttributes

    if (successful) {
        val newState = ChatStateData(
            false,
            MessagesData(MessageUpdateMethod.UPDATE, listOf(modifiedMessage)),
            isPPUOnly
        )
        chatStateData.emit(newState)
        _favoriteChangeStatus.emit(FavoriteChangeResult.Success(modifiedMessage, refreshableData.isFavorite))

        // The teaser refresh is given the untoggled message, as in the failure branch.
        repository.refreshPromptTitleTeaser(chatMessage)

        // The favorite field reads add when the toggled message is now a favorite, and remove
        // otherwise.
        val favAction = if (refreshableData.isFavorite) "add" else "remove"
        val favoriteEventDetail = "{" +
                "\"caseId\":\"${modifiedMessage.caseId}\"," +
                "\"type\":\"title\"," +
                "\"id\":\"${modifiedMessage.id}\"," +
                "\"favorite\":\"${favAction}\"" +
                "}"

        analytics.onHootieEvent(
            "EVENT",
            "CLICK",
            "favorite",
            favoriteEventDetail,
            BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.HOOTIE),
            modifiedMessage.source
        )
    } else {
        // Restore the message as it was before the failed toggle
        val newState = ChatStateData(
            false,
            MessagesData(MessageUpdateMethod.UPDATE, listOf(chatMessage)),
            isPPUOnly
        )
        chatStateData.emit(newState)
        _favoriteChangeStatus.emit(FavoriteChangeResult.Failure)

        repository.refreshPromptTitleTeaser(chatMessage)
    }
}
