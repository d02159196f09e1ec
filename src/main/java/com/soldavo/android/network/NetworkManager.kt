/*
 * Declares network connectivity checks (several suspending, one synchronous for cellular) and the
 * registering and unregistering of callbacks that hear of disconnection and of network updates.
 */
package com.soldavo.android.network

/**
 * The suspend functions return the connection state they found.
 */
interface NetworkManager {
    suspend fun checkAndUpdateNetworkConnected(tag: String): Boolean

    suspend fun checkNetworkConnected(tag: String, skipAnalytics: Boolean): Boolean

    fun isConnectedToCellular(): Boolean

    suspend fun isNetworkAvailable(tag: String): Boolean

    fun register(callback: Callback)

    fun unregister(callback: Callback)

    interface Callback {
        fun onNetworkDisconnected()

        fun onNetworkUpdate(networkInfo: NetworkInfo)
    }
}
