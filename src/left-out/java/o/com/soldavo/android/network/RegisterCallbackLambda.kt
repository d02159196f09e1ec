/*
 * Gives a newly added callback the current state once, after refreshing it. The fresh result
 * replaces the stored networkInfo only when connected or cellular differs, and the callback is
 * then told on the main dispatcher. Exceptions are swallowed, so the callback may then receive
 * nothing.
 */
package o.com.soldavo.android.network

import com.soldavo.android.network.NetworkManagerImpl
import com.soldavo.android.util.getCurrentClassAndFunctionName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class RegisterCallbackLambda(val manager: NetworkManagerImpl, val callback: NetworkManager.Callback) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val networkInfo = manager.getLatestNetworkInfo(getCurrentClassAndFunctionName())
            var currentNetworkInfo: NetworkInfo
            manager.mutex.withLock {
                currentNetworkInfo = manager.networkInfo
            }
            // Stored connected, non-cellular info stays in place when the fresh result is also
            // connected and non-cellular, even if other fields differ, and the stored instance is
            // what the callback receives.
            if (currentNetworkInfo.connected != networkInfo.connected || currentNetworkInfo.cellular != networkInfo.cellular) {
                currentNetworkInfo = networkInfo
                manager.mutex.withLock {
                    manager.networkInfo = networkInfo
                }
            }
            CoroutineScope(Dispatchers.Main).launch {
                if (currentNetworkInfo.connected) {
                    callback.onNetworkUpdate(currentNetworkInfo)
                } else {
                    callback.onNetworkDisconnected()
                }
            }
        } catch (e: Throwable) {
            // Failures while updating the network state are ignored.
        }
    }
}
