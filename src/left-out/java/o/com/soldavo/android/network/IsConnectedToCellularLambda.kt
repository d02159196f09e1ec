/*
 * Reads the cellular flag of the manager's current networkInfo while holding the mutex, so the
 * read cannot overlap another mutex holder replacing networkInfo.
 */
package o.com.soldavo.android.network

import com.soldavo.android.network.NetworkManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class IsConnectedToCellularLambda(val manager: NetworkManagerImpl) {
    suspend fun run(scope: CoroutineScope): Boolean {
        manager.mutex.withLock {
            return manager.networkInfo.cellular
        }
    }
}
