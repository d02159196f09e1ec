/*
 * Probes real connectivity by sending a HEAD request with a two-second timeout through the shared
 * HTTP client, treating only status 200 as connected. The time spent in the call is measured and
 * handed to the manager's failure logging.
 */
package o.com.soldavo.android.network

import android.net.Network
import com.soldavo.android.network.NetworkManagerImpl
import com.soldavo.android.image.coil.compose.`UtilsKt$$ExternalSyntheticLambda1`
import o.com.soldavo.android.webservices.HttpClientFactory
import o.com.soldavo.android.webservices.Method
import o.com.soldavo.android.webservices.Request
import kotlinx.coroutines.CoroutineScope

internal class InternalCheckNetworkConnectedLambda(val manager: NetworkManagerImpl, val callLocation: String?, val network: Network?, val logEvent: Boolean) {
    suspend fun run(scope: CoroutineScope): Boolean {
        val request = Request(
            Method.HEAD,
            "http://status.example/healthcheck",
            timeoutMillis = 2000,
            responseParser = `UtilsKt$$ExternalSyntheticLambda1`(25)
        )

        val startTime: Long = System.currentTimeMillis()
        val response = HttpClientFactory.instance.execute(request)
        val endTime: Long = System.currentTimeMillis()
        // Any other status, for example 204 or 503, counts as not connected.
        val isConnected = response.status.code == 200
        // Logs when the probe disagrees with hasNetworkCapability, for example probe false but
        // capability true, and on every call when logEvent is set.
        if ((isConnected != manager.hasNetworkCapability()) || logEvent) {
            manager.logNetworkFailedEvent(response, callLocation, endTime - startTime, network)
        }
        return isConnected
    }
}
