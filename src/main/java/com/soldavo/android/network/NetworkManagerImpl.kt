/*
 * Tracks whether the device has a usable network and whether it is cellular, and pushes changes to
 * registered callbacks. The first registration hooks this object into ConnectivityManager.
 * onAvailable and onLost count live networks under the mutex, and only the zero-to-one and
 * one-to-zero transitions trigger handleNetworkUpdate. That method rebuilds NetworkInfo from the
 * active network and dispatches it on the main thread. networkInfo and activeNetworkCount are read
 * and replaced under the mutex. In car UI mode, connectedness comes from the validated-capability
 * check instead of transport type, and failed checks are reported to business analytics.
 */
package com.soldavo.android.network

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.soldavo.android.network.NetworkInfo
import com.soldavo.android.network.NetworkManager
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.analytics.eventmodels.HealthCheck
import com.soldavo.android.analytics.eventmodels.NetworkStatus
import com.soldavo.android.analytics.eventmodels.NetworkStatusValue
import com.soldavo.android.util.DateTime
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class NetworkManagerImpl(context: Context) : ConnectivityManager.NetworkCallback(), NetworkManager {
    val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val uiModeManager: UiModeManager =
        context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    /**
     * The first add registers this object with ConnectivityManager, and removing the last one
     * unregisters it.
     */
    val callbacks: MutableList<NetworkManager.Callback> = mutableListOf()

    /**
     * Last known state, read and replaced only inside mutex.withLock; updates swap in a new
     * NetworkInfo rather than mutating the current one.
     */
    var networkInfo = NetworkInfo()
    /**
     * Networks reported available minus networks reported lost since registration; unregister
     * resets it to zero.
     */
    var activeNetworkCount = 0

    val mutex = Mutex()

    /**
     * Each call increments the count on its own IO coroutine, and only the move from 0 to 1
     * schedules an update; with wifi then cellular arriving, the count goes 1 (update) then 2 (no
     * update).
     */
    override fun onAvailable(network: Network) {
        CoroutineScope(Dispatchers.IO).launch {
            val scheduleUpdate: Boolean
            mutex.withLock {
                activeNetworkCount++
                scheduleUpdate = activeNetworkCount == 1
            }
            // Called outside withLock because handleNetworkUpdate takes the same mutex, and a
            // kotlinx Mutex is not reentrant, so calling it while holding the lock would suspend
            // forever.
            if (scheduleUpdate) {
                handleNetworkUpdate("NetworkManagerImpl.onAvailable")
            }
        }
    }

    /**
     * Mirrors onAvailable: with wifi and cellular up the count is 2, losing wifi leaves 1 with no
     * update, and losing cellular reaches 0 and schedules one.
     */
    override fun onLost(network: Network) {
        CoroutineScope(Dispatchers.IO).launch {
            val scheduleUpdate: Boolean
            mutex.withLock {
                activeNetworkCount--
                scheduleUpdate = activeNetworkCount == 0
            }
            if (scheduleUpdate) {
                handleNetworkUpdate("NetworkManagerImpl.onLost")
            }
        }
    }

    /**
     * Registration is expected from one thread at a time, since the callbacks list is a plain
     * mutable list read elsewhere from the main dispatcher.
     */
    override fun register(callback: NetworkManager.Callback) {
        val initialRegisteredCallbackCount = callbacks.size

        // add callback
        callbacks.add(callback)

        // Only the first callback registers the system request covering cellular, wifi, ethernet,
        // bluetooth and vpn; when a network is active, the resulting onAvailable update reaches
        // the new callback.
        if (initialRegisteredCallbackCount == 0) {
            // register network callback with ConnectivityManager
            connectivityManager
                    .registerNetworkCallback(
                            NetworkRequest
                                    .Builder()
                                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                                    .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                                    .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                                    .build(),
                            this)

            // notify callback if no network is active
            if (connectivityManager.activeNetwork == null) {
                // With no active network, onAvailable may never fire, so the cached state is sent
                // directly to the new callback.
                CoroutineScope(Dispatchers.IO).launch {
                    callback.onNetworkChanged(mutex.withLock { networkInfo })
                }
            }
        } else {
            // The system callback is already registered, so later registrations get the cached
            // state immediately instead of waiting for a change.
            CoroutineScope(Dispatchers.IO).launch {
                callback.onNetworkChanged(mutex.withLock { networkInfo })
            }
        }
    }

    /**
     * Removing the last callback stops system updates and zeroes the count, so the next first
     * registration's onAvailable again sees the 0-to-1 transition; runBlocking holds the caller's
     * thread until the lock is free.
     */
    override fun unregister(callback: NetworkManager.Callback) {
        callbacks.remove(callback)
        if (callbacks.isEmpty()) {
            connectivityManager.unregisterNetworkCallback(this)
            runBlocking { mutex.withLock { activeNetworkCount = 0 } }
        }
    }

    /**
     * Runs the validated check with analytics enabled and compares it with the cache; only a
     * mismatch rewrites connected (keeping the cellular flag) and notifies callbacks, while the
     * live result is returned either way.
     */
    override suspend fun checkAndUpdateNetworkConnected(tag: String): Boolean {
        val isConnected: Boolean = checkNetworkConnected(tag, false)
        if (isConnected != mutex.withLock { networkInfo.connected }) {
            val updatedNetworkInfo = mutex.withLock {
                networkInfo = NetworkInfo(
                    isConnected,
                    networkInfo.cellular)
                networkInfo
            }
            CoroutineScope(Dispatchers.Main).launch {
                callbacks.forEach { it.onNetworkChanged(updatedNetworkInfo) }
            }
        }
        return isConnected
    }

    /**
     * Checks the current active network, which may be null; any exception inside the check yields
     * false.
     */
    override suspend fun checkNetworkConnected(tag: String, skipAnalytics: Boolean): Boolean {
        return internalCheckNetworkConnected(tag, connectivityManager.activeNetwork, skipAnalytics)
    }

    /**
     * Blocks the calling thread until the mutex is free, then returns the cached flag without
     * querying the system.
     */
    override fun isConnectedToCellular(): Boolean {
        return runBlocking { mutex.withLock { networkInfo.cellular } }
    }

    /**
     * Outside car mode this returns the cached flag; in car mode it first refreshes the cache
     * while holding the lock, which is safe because getLatestNetworkInfo never takes the mutex
     * itself.
     */
    override suspend fun isNetworkAvailable(tag: String): Boolean {
        val carUiMode = isCarUiMode()
        if (carUiMode) {
            mutex.withLock { networkInfo = getLatestNetworkInfo(tag) }
        }
        return mutex.withLock { networkInfo.connected }
    }

    private fun isCarUiMode(): Boolean {
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_CAR
    }

    /**
     * With no active network the !! throws, and the catch logs a failure with start time 0 and a
     * null network before returning a default NetworkInfo.
     */
    suspend fun getLatestNetworkInfo(tag: String): NetworkInfo {
        return try {
            toNetworkInfo(connectivityManager.activeNetwork!!, tag)
        } catch (throwable: Throwable) {
            logNetworkFailedEvent(
                ErrorResponse(exception = throwable.toString()),
                tag,
                0,
                null
            )
            NetworkInfo()
        }
    }

    /**
     * Waits 1000 ms, then reads the active network, stores the result and notifies on the main
     * thread; every exception, including cancellation during the delay, is swallowed, leaving the
     * cache unchanged.
     */
    suspend fun handleNetworkUpdate(tag: String) {
        try {
            delay(1000)
            val updatedNetworkInfo = getLatestNetworkInfo(tag)
            mutex.withLock { networkInfo = updatedNetworkInfo }
            CoroutineScope(Dispatchers.Main).launch {
                callbacks.forEach { it.onNetworkChanged(updatedNetworkInfo) }
            }
        } catch (throwable: Throwable) {
            // ignore
        }
    }

    /**
     * Connected means the network carries NET_CAPABILITY_VALIDATED; missing capabilities compare
     * as not true, so they count as unvalidated. An exception returns false without logging.
     */
    suspend fun internalCheckNetworkConnected(tag: String, network: Network?, skipAnalytics: Boolean): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                // The start time is taken just before the capability lookup, so the reported
                // round-trip time covers only that lookup.
                val startTimeMs = Date().time
                val validated = connectivityManager.getNetworkCapabilities(network)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
                if (!validated && !skipAnalytics) {
                    logNetworkFailedEvent(ErrorResponse(exception = "network not validated"), tag, startTimeMs, network)
                }
                validated
            }
        } catch (throwable: Throwable) {
            false
        }
    }

    /**
     * Builds one analytics event from the response, the call location, the elapsed time and the
     * network's capability flags, then hands it to the business analytics service.
     */
    fun logNetworkFailedEvent(response: Response,
                              tag: String,
                              startTimeMs: Long,
                              network: Network?) {

        // The status code is read through a cast to GenericResponse, which throws if the response
        // is of another type.
        val status = (response as GenericResponse).status.code.toString()

        // An empty tag falls back to the whole current-thread stack trace as the call location.
        val stack: String =
            if (tag.isEmpty()) {
                Thread.currentThread().stackTrace.contentDeepToString()
            } else {
                tag
            }

        val exception =
            if (response is ErrorResponse) {
                response.exception
            } else {
                ""
            }

        // A start of 0 means no timing and reports "0"; otherwise the result is elapsed
        // milliseconds, for example start 1000 and now 1250 giving "250".
        val time: String = (if (startTimeMs == 0L) 0L else Date().time - startTimeMs).toString()

        val connectionDetails = HealthCheck(responseCode = status,
            callLocation = stack,
            exception = exception,
            roundTripTime = time)

        // The capability flags are nullable booleans turned into strings, so missing capabilities
        // are reported as "null" rather than "false".
        val networkStatus = NetworkStatus(activeNetworkNull = (connectivityManager.activeNetwork == null).toString(),
            netCapabilityInternet = connectivityManager.getNetworkCapabilities(network)
                        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).toString(),
            netCapabilityInternetValidated = connectivityManager.getNetworkCapabilities(network)
                        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).toString(),
            transport = getTransportType(network))

        val timestamp = DateTime(Date().time).toStringRfc3339()

        val networkStatusValue = NetworkStatusValue(healthCheck = connectionDetails,
            network = networkStatus,
            deviceDateTime = timestamp)
        val businessAnalytics = Framework.instance.businessAnalyticsService
        businessAnalytics.onNetworkConnectionFailed(networkStatusValue)
    }

    /**
     * Checks transports in a fixed priority order, so a network with both wifi and vpn reports
     * TRANSPORT_WIFI; missing capabilities give TRANSPORT_NONE.
     */
    private fun getTransportType(network: Network?): String {
        val networkCapabilities = connectivityManager
            .getNetworkCapabilities(network) ?: return "TRANSPORT_NONE"

        return if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            "TRANSPORT_WIFI"
        else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            "TRANSPORT_CELLULAR"
        else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            "TRANSPORT_ETHERNET"
        else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
            "TRANSPORT_BLUETOOTH"
        else
            "TRANSPORT_UNKNOWN"
    }

    /**
     * Missing capabilities throw at the !!, and any failure is treated as connected through
     * NetworkInfo(true).
     */
    suspend fun toNetworkInfo(network: Network, tag: String): NetworkInfo {
        return try {
            val connected: Boolean
            val cellular: Boolean

            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)!!
            connected = isConnected(networkCapabilities, tag, network)

            cellular = isCellular(networkCapabilities)

            NetworkInfo(connected, cellular)
        } catch (throwable: Throwable) {
            NetworkInfo(true)
        }
    }

    /**
     * In car mode the validated check decides the result and logs failures; otherwise any one of
     * the five requested transports counts as connected, whether or not the network is validated.
     */
    private suspend fun isConnected(networkCapabilities: NetworkCapabilities, tag: String, network: Network): Boolean {
        if (isCarUiMode()) {
            // we cannot trust Android's built-in connectivity checks when the UI mode configuration is car
            // check network connectivity using internal logic
            return internalCheckNetworkConnected(tag, network, false)
        }
        // consider connected if network is cellular, wifi, ethernet, bluetooth or vpn
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    private fun isCellular(networkCapabilities: NetworkCapabilities): Boolean {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    /**
     * Uses only transport type: false when there is no active network or no capabilities, and true
     * for any of the five transports.
     */
    fun hasNetworkCapability(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false

        val capabilities =
            connectivityManager.getNetworkCapabilities(network) ?: return false

        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }
}

/**
 * Tells a callback about a network change: an update while connected, a disconnection otherwise.
 */
private fun NetworkManager.Callback.onNetworkChanged(networkInfo: NetworkInfo) {
    if (networkInfo.connected) onNetworkUpdate(networkInfo) else onNetworkDisconnected()
}
