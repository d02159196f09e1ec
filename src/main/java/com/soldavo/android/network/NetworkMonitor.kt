package com.soldavo.android.network

import com.soldavo.android.service.Framework
import com.soldavo.android.util.getCurrentClassAndFunctionName
import kotlinx.coroutines.runBlocking

abstract class NetworkMonitor {

    // Re-checks connectivity when a network operation times out, blocking until the state is updated.
    fun onTimeout() {
        // Blocks the calling thread until the suspend check returns.
        runBlocking {
            networkManager.checkAndUpdateNetworkConnected(getCurrentClassAndFunctionName())
        }
    }

    companion object {

        /**
         * Read once when the class initializes, then shared by every monitor.
         */
        @JvmField
        val networkManager = Framework.instance.networkManager

    }


}
