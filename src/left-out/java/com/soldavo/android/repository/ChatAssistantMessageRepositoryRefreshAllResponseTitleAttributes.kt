/*
 * Refreshes every ResponseTitle in the shared message list with attributes fetched in one web
 * service request. Ids are collected first, and then each returned attribute set replaces the
 * matching titles in place through copy. The mutated list is returned.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.RefreshableChatAttributes
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.withContext

suspend fun ChatAssistantMessageRepository.refreshAllResponseTitleAttributes(): ArrayList<ChatMessage> = withContext(dispatcher) {
    listOfMessages.let {

        val ids = arrayListOf<String>()
        // map serves only to walk the list, and its result is discarded.
        it.map { msg ->
            when (msg) {
                is ChatMessage.ResponseTitle -> {
                    ids.add(msg.id)
                }

                else -> {} //noop
            }
        }

        // The request is still sent, with an empty id list, when the list holds no titles.
        val updatedAttrs = webService.getAllTitleTeaserRefresh(ids)

        // Any response that is not OK leaves the list untouched and returns it as it is.
        when (updatedAttrs) {
            is OkWithDataResponse<*> -> {
                val attrs = updatedAttrs.data as List<RefreshableChatAttributes>
                for (attr in attrs) {
                    // Each attribute set makes a full pass over the list, so the work grows with
                    // attributes times messages. A title with no matching attribute keeps its old
                    // values.
                    it.replaceAll forEachReplaceAll@{ current ->
                        when (current) {
                            is ChatMessage.ResponseTitle -> {
                                if (current.id == attr.id) {
                                    return@forEachReplaceAll current.copy(attr)
                                } else {
                                    return@forEachReplaceAll current
                                }
                            }

                            else -> {
                                return@forEachReplaceAll current
                            }
                        }
                    }
                }
            }

            else -> {}
        }

        it
    }
}
