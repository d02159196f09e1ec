/*
 * Refreshes one ResponseTitle from the web service, replaces each entry with the same id in the
 * shared list, and returns the refreshed copy. A failure of any kind falls back to returning the
 * title that was passed in.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.RefreshableChatAttributes
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.withContext

suspend fun ChatAssistantMessageRepository.refreshPromptTitleTeaser(titleTeaser: ChatMessage.ResponseTitle): ChatMessage.ResponseTitle = withContext(dispatcher) {
    var updatedTitle = titleTeaser

    try {
        when (val updatedAttrs = webService.getTitleTeaserRefresh(titleTeaser.id)) {
            is OkWithDataResponse<*> -> {
                // The copy is built from the passed title, not from the list entry, and it then
                // overwrites that entry.
                val refreshedTitle = updatedTitle.copy(updatedAttrs.data as RefreshableChatAttributes)
                listOfMessages.replaceAll forEachReplaceAll@{ current ->
                    when (current) {
                        is ChatMessage.ResponseTitle -> {
                            if (current.id == refreshedTitle.id) {
                                return@forEachReplaceAll refreshedTitle
                            } else {
                                return@forEachReplaceAll current
                            }
                        }

                        else -> {
                            return@forEachReplaceAll current
                        }
                    }
                }
                // This is set only after the list has been updated, so a throw during replacement
                // still returns the original title.
                updatedTitle = refreshedTitle
            }

            else -> {
                // A response that is not OK is turned into an exception, so it takes the same
                // catch path as errors thrown by the call.
                throw Exception()
            }
        }
    } catch (e: Throwable) {
        // on any failure the original title is returned unchanged
    }
    updatedTitle
}
