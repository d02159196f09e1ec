package o.com.soldavo.android.network

import com.soldavo.android.network.NetworkManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * Each callback gets its own locked read of connected, so a state change mid-loop is seen by the
 * remaining callbacks.
 */
internal class CheckAndUpdateNetworkConnectedLambda(val manager: NetworkManagerImpl) {
    suspend fun run(scope: CoroutineScope) {
        manager.callbacks.forEach {
            val connected = manager.mutex.withLock { manager.networkInfo.connected }
            if (connected) it.onNetworkUpdate(manager.networkInfo)
            else it.onNetworkDisconnected()
        }
    }
}
