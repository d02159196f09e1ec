/*
 * After a one-second delay, tells the callback on the main dispatcher that it is disconnected if
 * the system reports no active network; nothing is sent when a network is active.
 */
package o.com.soldavo.android.network

import com.soldavo.android.network.NetworkManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RegisterDelayedLambda(val manager: NetworkManagerImpl, val callback: NetworkManager.Callback) {
    suspend fun run(scope: CoroutineScope) {
        delay(1000L)
        if (manager.connectivityManager.activeNetwork == null) {
            CoroutineScope(Dispatchers.Main).launch {
                callback.onNetworkDisconnected()
            }
        }
    }
}
