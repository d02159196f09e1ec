/*
 * Handles loss of a network by decrementing the active count and treating the device as offline
 * only when it reaches zero. Even then it rechecks with getLatestNetworkInfo; if still connected
 * it restores the count and falls back to handleNetworkUpdate. A confirmed loss resets networkInfo
 * to a default NetworkInfo and notifies every callback of disconnection on the main dispatcher.
 */
package o.com.soldavo.android.network

import com.soldavo.android.network.NetworkManagerImpl
import com.soldavo.android.util.getCurrentClassAndFunctionName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class OnLostLambda(val manager: NetworkManagerImpl) {
    suspend fun run(scope: CoroutineScope) {
        try {
            var proceedWithNetworkLost: Boolean
            manager.mutex.withLock {
                manager.activeNetworkCount--
                proceedWithNetworkLost = manager.activeNetworkCount == 0
            }
            if (proceedWithNetworkLost) {
                // Example: the count drops from 1 to 0, the recheck reports connected, so the
                // count returns to 1 and no disconnect is sent.
                val networkInfo = manager.getLatestNetworkInfo(getCurrentClassAndFunctionName())
                if (networkInfo.connected) {
                    manager.mutex.withLock {
                        manager.activeNetworkCount++
                    }
                    proceedWithNetworkLost = false
                }
            }
            if (!proceedWithNetworkLost) {
                manager.handleNetworkUpdate(getCurrentClassAndFunctionName())
                return
            }
            manager.mutex.withLock {
                manager.networkInfo = NetworkInfo()
            }
            CoroutineScope(Dispatchers.Main).launch {
                manager.callbacks.forEach {
                    it.onNetworkDisconnected()
                }
            }
        } catch (e: Throwable) {
            // Failures while updating the network state are ignored.
        }
    }
}
