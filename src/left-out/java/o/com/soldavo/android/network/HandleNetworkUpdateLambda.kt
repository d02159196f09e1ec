/*
 * Delivers one given NetworkInfo snapshot to every registered callback: onNetworkUpdate with it
 * when connected, otherwise onNetworkDisconnected; no lock is taken because the snapshot is passed
 * in.
 */
package o.com.soldavo.android.network

import com.soldavo.android.network.NetworkManagerImpl
import kotlinx.coroutines.CoroutineScope

internal class HandleNetworkUpdateLambda(val manager: NetworkManagerImpl, val updated: NetworkInfo) {
    suspend fun run(scope: CoroutineScope) {
        manager.callbacks.forEach {
            if (updated.connected) {
                it.onNetworkUpdate(updated)
            } else {
                it.onNetworkDisconnected()
            }
        }
    }
}
