/*
 * Holds the dispatcher, the web service and the mutable message list that the repository's suspend
 * extension functions share.
 */
package o.com.soldavo.android.repository

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.webservices.manager.ChatAssistantWebService
import kotlinx.coroutines.CoroutineDispatcher

class ChatAssistantMessageRepository(
    @JvmField val dispatcher: CoroutineDispatcher,
    @JvmField val webService: ChatAssistantWebService,
) {

    /**
     * A plain ArrayList with no locking, which the extension functions mutate inside
     * withContext(dispatcher).
     */
    @JvmField
    val listOfMessages = ArrayList<ChatMessage>()
}
