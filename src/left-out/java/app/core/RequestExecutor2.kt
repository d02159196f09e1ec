/*
 * Runs SdkRequest objects by building a new RequestTask for each one from the collaborators given
 * to the constructor. executeAsync starts that work on BrazeCoroutineScope and returns at once.
 * execute runs it on the caller's thread and returns when the task's execute returns. Both log a
 * warning and ignore any Request that is not an SdkRequest.
 */
package app.core

import com.braze.coroutine.BrazeCoroutineScope
import com.braze.support.BrazeLogger.Priority.W
import com.braze.support.BrazeLogger.brazelog
import kotlinx.coroutines.launch

class RequestExecutor2 (
    private val httpConnector: HttpConnector,
    private val internalEventPublisher: EventPublisher,
    private val externalEventPublisher: EventPublisher,
    private val feedStorageProvider: FeedStorageProvider,
    private val serverConfigStorageProvider: ServerConfigStorageProvider,
    private val contentCardsStorageProvider: ContentCardsStorageProvider,
    private val brazeManager: SdkManager,
    private val endpointMetadataProvider: EndpointMetadataProvider,
    private val dataSyncPolicyProvider: DataSyncPolicyProvider,
) : RequestExecutor {
    override fun executeAsync(request: Request) {
        // Only SdkRequest instances can be executed.
        val sdkRequest = request as? SdkRequest
        if (sdkRequest == null) {
            brazelog(W) { "Request is null. Cannot execute request." }
            return
        }

        // launch does not wait, so errors from the task are not thrown back to the caller of
        // executeAsync.
        BrazeCoroutineScope.launch {
            executeRequest(sdkRequest)
        }
    }

    override fun execute(request: Request) {
        // Only SdkRequest instances can be executed.
        val sdkRequest = request as? SdkRequest
        if (sdkRequest == null) {
            brazelog(W) { "Request is null. Cannot execute request." }
            return
        }
        executeRequest(sdkRequest)
    }

    /**
     * A fresh task per call means requests share only the injected providers. The arguments are
     * positional, so they follow RequestTask's parameter order, not this constructor's:
     * brazeManager comes before serverConfigStorageProvider.
     */
    private fun executeRequest(request: SdkRequest) {
        RequestTask(
            request,
            httpConnector,
            internalEventPublisher,
            externalEventPublisher,
            feedStorageProvider,
            brazeManager,
            serverConfigStorageProvider,
            contentCardsStorageProvider,
            endpointMetadataProvider,
            dataSyncPolicyProvider,
        ).execute()
    }
}
