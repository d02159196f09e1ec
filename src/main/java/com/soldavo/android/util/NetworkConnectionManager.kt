/*
 * Tracks whether the device has a usable network and passes changes on to registered callbacks. At
 * construction it picks a platform watcher: a connectivity broadcast receiver below Android N, or
 * a default-network callback from N on. Both report (online, metered) pairs into
 * updateConnectivityInfo. The first register attaches the watcher and the last unregister detaches
 * it, while every register also takes a fresh snapshot and tells the new callback the current
 * state at once. Each update replaces the shared connectivityInfo and posts one notification per
 * callback as a coroutine on the main dispatcher.
 */
package com.soldavo.android.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

import androidx.annotation.RequiresApi

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.concurrent.CopyOnWriteArrayList

class NetworkConnectionManager {

    private val networkManager: NetworkManager
    private val callbacks: MutableList<Callback>

    /**
     * Last known snapshot. It starts as UNKNOWN until register or a platform update replaces it,
     * and being internal it can also be assigned from elsewhere in the module.
     */
    internal var connectivityInfo: ConnectivityInfo

    enum class NetworkState {
        ONLINE,
        OFFLINE,
        UNKNOWN;
    }

    init {
        networkManager = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            PreNougatNetworkManager { state: Boolean, meteredConnection: Boolean ->
                updateConnectivityInfo(
                    state,
                    meteredConnection
                )
            }
        } else {
            NougatNetworkManager { state: Boolean, meteredConnection: Boolean ->
                updateConnectivityInfo(
                    state,
                    meteredConnection
                )
            }
        }
        // A copy-on-write list lets updateConnectivityInfo iterate over a snapshot while register
        // and unregister change the list from other threads, without a
        // ConcurrentModificationException.
        callbacks = CopyOnWriteArrayList()
        connectivityInfo = ConnectivityInfo()
    }

    fun register(callback: Callback) {
        // This is read before the add, so the platform watcher is attached only on the step from
        // zero callbacks to one; adding the same callback twice stores it twice.
        val shouldRegisterNetworkManager = callbacks.isEmpty()

        callbacks.add(callback)

        // The state is queried directly, so the new callback hears it synchronously on the
        // caller's thread instead of waiting for a platform event; UNKNOWN and OFFLINE both lead
        // to onNetworkConnectionLost.
        connectivityInfo = networkManager.determineConnectivity()
        if (connectivityInfo.state == NetworkState.ONLINE) {
            callback.onNetworkConnectionEstablished(connectivityInfo)
        } else {
            callback.onNetworkConnectionLost()
        }

        if (shouldRegisterNetworkManager) {
            networkManager.register()
        }
    }

    fun unregister(callback: Callback) {
        // If the callback was absent and the list is already empty, this still reaches
        // networkManager.unregister, whose platform call sits inside a catch-all.
        callbacks.remove(callback)
        if (callbacks.isEmpty()) {
            networkManager.unregister()
        }
    }

    fun getCurrentConnectivityInfo(): ConnectivityInfo {
        return connectivityInfo
    }

    fun isNetworkAvailable(): Boolean {
        return connectivityInfo.isNetworkAvailable()
    }

    private fun updateConnectivityInfo(
        state: Boolean,
        metered: Boolean
    ) {
        // Going online keeps the previous snapshot as the baseline, so ONLINE to ONLINE (for
        // example, only the metered flag changing) becomes onNetworkConnectionChanged. Going
        // offline uses a fresh UNKNOWN baseline, so every offline report yields
        // onNetworkConnectionLost, even when the state was already OFFLINE.
        val oldConnectivityInfo = if (state) connectivityInfo else ConnectivityInfo()

        val newConnectivityInfo = ConnectivityInfo(
            state = if (state) NetworkState.ONLINE else NetworkState.OFFLINE,
            lowSignalStrength = false,
            meteredConnection = metered
        )
        connectivityInfo = newConnectivityInfo

        callbacks.forEach {
            // Each callback gets its own coroutine on the main thread, so notifications run after
            // this method returns, and the scope is not tied to any lifecycle.
            CoroutineScope(Dispatchers.Main).launch {
                when {
                    // These conditions use the info captured for this update, so a later update
                    // does not change what this coroutine reports.
                    oldConnectivityInfo.state != NetworkState.ONLINE && newConnectivityInfo.state == NetworkState.ONLINE -> {
                        it.onNetworkConnectionEstablished(newConnectivityInfo)
                    }
                    oldConnectivityInfo.state != NetworkState.OFFLINE && newConnectivityInfo.state == NetworkState.OFFLINE -> {
                        it.onNetworkConnectionLost()
                    }
                    else -> {
                        it.onNetworkConnectionChanged(newConnectivityInfo)
                    }
                }
            }
        }
    }

    /**
     * The defaults (UNKNOWN, false, false) serve as the initial snapshot and as the result when a
     * platform query throws.
     */
    data class ConnectivityInfo(
        val state: NetworkState = NetworkState.UNKNOWN,
        val lowSignalStrength: Boolean = false,
        val meteredConnection: Boolean = false,
    ) {
        fun isNetworkAvailable() = state == NetworkState.ONLINE
    }

    interface Callback {
        fun onNetworkConnectionEstablished(connectivityInfo: ConnectivityInfo)
        fun onNetworkConnectionChanged(connectivityInfo: ConnectivityInfo)
        fun onNetworkConnectionLost()
    }

    private interface NetworkManager {
        fun determineConnectivity(): ConnectivityInfo
        fun register()
        fun unregister()
    }

    private class PreNougatNetworkManager(
        private val networkUpdateCallback: (Boolean, Boolean) -> Unit
    ) : NetworkManager {

        private val context: Context
        private val connectivityManager: ConnectivityManager
        /**
         * Each CONNECTIVITY_ACTION broadcast triggers a fresh query of the active network instead
         * of reading the intent extras.
         */
        private val connectivityBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val connectivityInfo = determineConnectivity()
                networkUpdateCallback(
                    connectivityInfo.state == NetworkState.ONLINE,
                    connectivityInfo.meteredConnection
                )
            }
        }

        init {
            // FrameworkServiceFactory must already hold a context when this watcher is built.
            context = FrameworkServiceFactory.getInstance().context
            connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        override fun register() {
            try {
                context.registerReceiver(
                    connectivityBroadcastReceiver,
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                )
            } catch (ignore: Throwable){}
        }

        override fun unregister() {
            try {
                context.unregisterReceiver(connectivityBroadcastReceiver)
            } catch (ignore: Throwable){}
        }

        override fun determineConnectivity(): ConnectivityInfo {
            var connectivityInfo = ConnectivityInfo()

            try {
                // A null active NetworkInfo means OFFLINE. Any non-null one counts as ONLINE, and
                // only TYPE_MOBILE is treated as metered, so Wi-Fi reports meteredConnection
                // false.
                val networkInfo = connectivityManager.activeNetworkInfo
                connectivityInfo = if (networkInfo == null) {
                    ConnectivityInfo(
                        state = NetworkState.OFFLINE,
                        lowSignalStrength = false,
                        meteredConnection = false
                    )
                } else {
                    ConnectivityInfo(
                        state = NetworkState.ONLINE,
                        lowSignalStrength = false,
                        meteredConnection = networkInfo.type == ConnectivityManager.TYPE_MOBILE
                    )
                }
            } catch (ignore: Throwable){}

            return connectivityInfo
        }

    }

    /**
     * The object is itself the NetworkCallback, and registerDefaultNetworkCallback makes it
     * receive events only for the system's default network.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private class NougatNetworkManager(
        private val networkUpdateCallback: (Boolean, Boolean) -> Unit
    ) : ConnectivityManager.NetworkCallback(), NetworkManager {

        private val connectivityManager: ConnectivityManager

        init {
            connectivityManager = FrameworkServiceFactory.getInstance().context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
        }

        override fun register() {
            try {
                connectivityManager.registerDefaultNetworkCallback(this)
            } catch (ignore: Throwable) {
            }
        }

        override fun unregister() {
            try {
                connectivityManager.unregisterNetworkCallback(this)
            } catch (ignore: Throwable) {
            }
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            try {
                // Online requires both INTERNET and VALIDATED, so a network that has not passed
                // validation is reported offline and leaves a breadcrumb.
                val networkState = hasInternet(networkCapabilities)
                if (!networkState) {
                    ReportingUtil.reportNetworkBreadcrumb(
                        "On Network Capabilities Changed To Offline",
                        connectivityManager,
                        network,
                        networkCapabilities
                    )
                }
                networkUpdateCallback(networkState, isMetered(networkCapabilities))
            } catch (ignore: Throwable){}
        }

        override fun onLost(network: Network) {
            // The wait runs on the Default dispatcher rather than blocking the platform callback
            // thread, and the offline report always passes metered as false.
            CoroutineScope(Dispatchers.Default).launch {
                // Re-check after a short delay; only report offline if no network is active by then
                delay(1500)
                ReportingUtil.reportNetworkBreadcrumb("On Network Lost", connectivityManager, network)
                // When Wi-Fi drops and mobile data takes over within the delay, activeNetwork is
                // non-null, no offline is sent, and the new network's capability change reports
                // instead.
                if (connectivityManager.activeNetwork == null) {
                    networkUpdateCallback(false, false)
                }
            }
        }

        override fun determineConnectivity(): ConnectivityInfo {
            var connectivityInfo = ConnectivityInfo()
            try {
                val activeNetwork = connectivityManager.activeNetwork
                if (activeNetwork == null) {
                    ReportingUtil.reportNetworkBreadcrumb(
                        "Determine Connectivity",
                        connectivityManager
                    )
                    connectivityInfo = ConnectivityInfo(
                        state = NetworkState.OFFLINE,
                        lowSignalStrength = false,
                        meteredConnection = false
                    )
                } else {
                    val networkCapabilities =
                        connectivityManager.getNetworkCapabilities(activeNetwork)
                    val state =
                        if (hasInternet(networkCapabilities)) {
                            NetworkState.ONLINE
                        } else {
                            NetworkState.OFFLINE
                        }
                    if (state == NetworkState.OFFLINE) {
                        ReportingUtil.reportNetworkBreadcrumb(
                            "Determine Connectivity",
                            connectivityManager
                        )
                    }
                    connectivityInfo = ConnectivityInfo(
                        state = state,
                        lowSignalStrength = false,
                        meteredConnection = isMetered(networkCapabilities)
                    )
                }
            } catch (ignore: Throwable) {}

            return connectivityInfo
        }

        companion object {
            /**
             * Null capabilities count as no internet.
             */
            private fun hasInternet(networkCapabilities: NetworkCapabilities?): Boolean {
                return networkCapabilities != null &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }

            /**
             * Null capabilities count as metered; a network with NOT_METERED gives false, and a
             * cellular one without it gives true.
             */
            private fun isMetered(networkCapabilities: NetworkCapabilities?): Boolean {
                return networkCapabilities == null ||
                    !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            }
        }
    }
}
