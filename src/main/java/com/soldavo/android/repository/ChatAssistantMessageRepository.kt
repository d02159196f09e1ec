/*
 * Keeps an in-memory chat transcript for one assistant conversation and fills it from
 * ChatAssistantWebService on the injected dispatcher, which defaults to IO. Each function locks
 * listOfMessages only while reading or changing it, and web calls run outside that lock. Most
 * functions return a fresh ArrayList snapshot of the whole transcript, but addAndFetch returns
 * only the messages from the latest reply. The title-refresh functions swap ResponseTitle entries,
 * matched by id, for copies that carry the new attributes.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.RefreshableChatAttributes
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.ChatAssistantWebService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatAssistantMessageRepository(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val webService: ChatAssistantWebService = Framework.instance.webService
) {

    /**
     * Transcript in arrival order, and every access inside this class synchronizes on this list.
     */
    val listOfMessages: ArrayList<ChatMessage> = arrayListOf()

    suspend fun initializeSession(): List<ChatMessage> = withContext(dispatcher) {
        val response = webService.initializeSession()
        synchronized(listOfMessages) {
            // Any response that is neither Ok nor Error adds nothing, yet a snapshot is still
            // returned.
            if (response is OkWithDataResponse<*>) {
                listOfMessages.add(response.data as ChatMessage)
            } else if (response is ErrorResponse) {
                listOfMessages.add(
                    ChatMessage.ErrorData(
                        text = response.errorMessage,
                        code = response.errorExtensionCode
                    )
                )
            }

            // This returns a copy of the stored list, so later calls on this repository do not
            // change what callers already hold.
            ArrayList(listOfMessages)
        }
    }

    suspend fun addAndFetch(prompt: ChatMessage.Prompt): List<ChatMessage> =
        withContext(dispatcher) {
            // The prompt is stored before the request, so it stays in the transcript even when the
            // request fails.
            synchronized(listOfMessages) { listOfMessages.add(prompt) }
            val response = webService.prompt(prompt.text)
            if (response is OkWithDataResponse<*>) {
                synchronized(listOfMessages) { listOfMessages.addAll(response.data as Collection<ChatMessage>) }
                response.data as List<ChatMessage>
            } else if (response is ErrorResponse) {
                mutableListOf(
                    ChatMessage.ErrorData(
                        text = response.errorMessage,
                        code = response.errorExtensionCode
                    )
                )
            } else {
                // Other response types return an empty list and store nothing.
                mutableListOf()
            }
        }

    suspend fun remove(item: ChatMessage.FeedbackData): List<ChatMessage> =
        withContext(dispatcher) {
            synchronized(listOfMessages) {
                // Removal matches by equality and takes only the first match; if there is no
                // match, the list is left unchanged.
                listOfMessages.remove(item)
                ArrayList(listOfMessages)
            }
        }

    suspend fun refreshAllResponseTitleAttributes(): List<ChatMessage> = withContext(dispatcher) {
        val ids = arrayListOf<String>()
        synchronized(listOfMessages) {
            // map is used only to collect ResponseTitle ids in transcript order, so repeated ids
            // are sent repeatedly.
            listOfMessages.map { if (it is ChatMessage.ResponseTitle) ids.add(it.id) }
        }
        // The request is sent even when no ids were collected.
        val response = webService.getAllTitleTeaserRefresh(ids)
        synchronized(listOfMessages) {
            if (response is OkWithDataResponse<*>) {
                (response.data as List<RefreshableChatAttributes>).forEach { attributes ->
                    listOfMessages.replaceAll { chatMessage ->
                        if (chatMessage is ChatMessage.ResponseTitle && chatMessage.id == attributes.id) {
                            chatMessage.copy(refreshableAttributes = attributes)
                        } else {
                            chatMessage
                        }
                    }
                }
            }

            ArrayList(listOfMessages)
        }
    }

    suspend fun refreshPromptTitleTeaser(message: ChatMessage.ResponseTitle): ChatMessage.ResponseTitle {
        return withContext(dispatcher) {
            // A non-Ok response reaches the throw below, so it, like any other exception, falls
            // back to the original message, and the transcript is left untouched.
            runCatching {
               val response = webService.getTitleTeaserRefresh(message.id)
               if (response is OkWithDataResponse<*>) {
                   val ret = message.copy(refreshableAttributes = response.data as RefreshableChatAttributes)
                   synchronized(listOfMessages) {
                       // Every stored title with the same id is replaced, not only the entry
                       // passed in.
                       listOfMessages.replaceAll { chatMessage ->
                           if (chatMessage is ChatMessage.ResponseTitle && chatMessage.id == ret.id) {
                               ret
                           } else {
                               chatMessage
                           }
                       }
                   }
                   return@runCatching ret
               }

               throw Exception()
            }.getOrDefault(message)
        }
    }

    suspend fun fetchExistingMessages(): List<ChatMessage> = withContext(dispatcher) {
        // A copy is returned, so later changes to the transcript do not reach the caller.
        synchronized(listOfMessages) { ArrayList(listOfMessages) }
    }
}
