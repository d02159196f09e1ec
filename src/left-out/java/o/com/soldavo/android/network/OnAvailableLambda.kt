/*
 * Handles a network becoming available by counting active networks under the manager's mutex. Only
 * the first network, with the count going from 0 to 1, builds fresh NetworkInfo, stores it and
 * notifies all callbacks on the main dispatcher; later ones defer to handleNetworkUpdate. Any
 * exception is swallowed, which can leave the count already incremented.
 */
package o.com.soldavo.android.network

import android.net.Network
import com.soldavo.android.network.NetworkManagerImpl
import com.soldavo.android.util.getCurrentClassAndFunctionName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class OnAvailableLambda(val manager: NetworkManagerImpl, val network: Network) {
    suspend fun run(scope: CoroutineScope) {
        try {
            var alreadyProcessedOnAvailable: Boolean
            manager.mutex.withLock {
                // The check and the increment share one lock, so two concurrent calls cannot both
                // see zero.
                val alreadyProcessedOnAvailable2 = manager.activeNetworkCount != 0
                manager.activeNetworkCount++
                alreadyProcessedOnAvailable = alreadyProcessedOnAvailable2
            }
            if (alreadyProcessedOnAvailable) {
                manager.handleNetworkUpdate(getCurrentClassAndFunctionName())
                return
            }
            val networkInfo = manager.toNetworkInfo(network, getCurrentClassAndFunctionName())
            manager.mutex.withLock {
                manager.networkInfo = networkInfo
            }
            // Callbacks run in a new Main-dispatcher scope rather than the passed scope, so run
            // returns without waiting for them.
            CoroutineScope(Dispatchers.Main).launch {
                manager.callbacks.forEach {
                    if (networkInfo.connected) {
                        it.onNetworkUpdate(networkInfo)
                    } else {
                        it.onNetworkDisconnected()
                    }
                }
            }
        } catch (e: Throwable) {
            // Failures while updating the network state are ignored.
        }
    }
}
