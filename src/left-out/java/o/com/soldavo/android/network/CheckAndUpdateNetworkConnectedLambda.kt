/*
 * Pushes the manager's current network state to each registered callback, calling onNetworkUpdate
 * when connected and onNetworkDisconnected otherwise.
 */
package o.com.soldavo.android.network

import com.soldavo.android.network.NetworkManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class CheckAndUpdateNetworkConnectedLambda(val manager: NetworkManagerImpl) {
    suspend fun run(scope: CoroutineScope) {
        manager.callbacks.forEach {
            // The lock is taken again for each callback, so a later callback can see newer state
            // than an earlier one.
            val info = manager.mutex.withLock { manager.networkInfo }
            if (info.connected) it.onNetworkUpdate(info)
            else it.onNetworkDisconnected()
        }
    }
}
