/*
 * Delivers one location result to callback. onLocation forwards the first value it gets, possibly
 * null, on the main dispatcher and drops later calls. A ten-second timeout coroutine can report
 * null through the same path, and stopTimeoutMonitor cancels it when a result arrives first.
 */
package com.soldavo.android.google

import android.content.Context
import android.location.Location

import com.google.android.gms.location.FusedLocationProviderClient
import com.soldavo.android.controller.registration.LocationAdapter
import com.soldavo.android.service.LocationService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GoogleLocationService(val context: Context) : LocationService {

    val fusedLocationClient = FusedLocationProviderClient(context)
    var job: Job? = null
    var callback: LocationAdapter.Callback? = null

    var requestFulfilled: Boolean = false

    fun onLocation(location: Location?) {
        // This flag makes the first caller win, so a late timeout after a real fix, or a fix after
        // the timeout, is ignored.
        if (requestFulfilled) {
            return
        }

        requestFulfilled = true

        stopTimeoutMonitor()

        CoroutineScope(Dispatchers.Main).launch {
            callback?.onLocationFound(location)
        }
    }

    fun stopTimeoutMonitor() = try {
        job?.cancel()
    } catch (e: Throwable) {
        Unit
    } finally {
        job = null
    }

    private fun startTimeoutMonitor() {
        job = CoroutineScope(Dispatchers.Default).launch {
            try {
                delay(10000)
            } catch (e: Throwable) {
                // timeout cancelled
                return@launch
            }

            try {
                onLocation(null)
                job = null
            } catch (e: Throwable) {
            }
        }
    }

}
