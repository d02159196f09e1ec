/*
 * Fetches one current location fix with a timeout and reports it once to a registration callback.
 * requestLocationUpdates stores the callback and starts an IO-coroutine timer. It then checks
 * permission and the GPS provider: if either check fails it stops the timer and reports that
 * specific problem, and otherwise it asks the fused location client for a current fix. Success,
 * failure, a thrown error and the timer all lead into onLocation, which uses requestFulfilled to
 * deliver only the first result and posts it on the main thread. stopLocationUpdates detaches the
 * callback and the delegate hook and cancels the timer.
 */
package com.soldavo.android.service

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import com.soldavo.android.controller.registration.LocationAdapter
import com.soldavo.android.google.GoogleLocationServiceDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LocationServiceImpl(private val context: Context,
                          private val locationDelegate: LocationServiceDelegate) : LocationService {

    /**
     * Timeout coroutine; startTimeoutMonitor cancels the previous one before launching, and
     * stopTimeoutMonitor clears it.
     */
    var job: Job? = null
    var callback: LocationAdapter.Callback? = null

    /**
     * Makes the first of fix, failure or timeout win; later arrivals return early from onLocation.
     */
    private var requestFulfilled: Boolean = false

    override fun requestLocationUpdates(callback: LocationAdapter.Callback?, timeoutMillis: Long) {

        this.callback = callback

        // The timer starts before the checks, so each early-exit branch must stop it, or it would
        // later report a null location after the error callback.
        startTimeoutMonitor(timeoutMillis)

        if (isLocationPermissionsGranted()) {
            val locationManager = (locationDelegate as GoogleLocationServiceDelegate).context
                    .getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Reset per request so an answer delivered for an earlier request doesn't suppress
                // this one.
                requestFulfilled = false
                val delegate = locationDelegate as GoogleLocationServiceDelegate
                try {
                    // Results reach onLocation through this hook; stopLocationUpdates clears it,
                    // so task results that arrive after stopping are dropped.
                    delegate.delegateCallback = this
                    // Granularity 0 = permission level, priority 102 = balanced power accuracy
                    val currentLocation: Task<Location> = delegate.fusedLocationClient.getCurrentLocation(
                            CurrentLocationRequest.Builder().setGranularity(0).setPriority(102).build(),
                            CancellationTokenSource().token)
                    currentLocation.addOnSuccessListener { location ->
                        delegate.delegateCallback?.onLocation(location)
                    }
                    currentLocation.addOnFailureListener {
                        delegate.delegateCallback?.onLocation(null)
                    }
                } catch (ignored: Throwable) {
                    // A synchronous error while building or sending the request is reported the
                    // same way as a task failure.
                    delegate.delegateCallback?.onLocation(null)
                }
            } else {
                stopTimeoutMonitor()
                callback?.onGPSUnavailable()
            }
        } else {
            stopTimeoutMonitor()
            callback?.onLocationPermissionDenied()
        }
    }

    override fun stopLocationUpdates() {
        this.callback = null
        requestFulfilled = false
        (locationDelegate as GoogleLocationServiceDelegate).delegateCallback = null
        stopTimeoutMonitor()
    }

    /**
     * Example: with a 10000 ms timeout and a fix at 2000 ms, the flag becomes true, the timer is
     * cancelled and the fix is delivered; a timer firing anyway would return at the guard.
     */
    fun onLocation(location: Location?) {
        if (requestFulfilled) {
            return
        }
        requestFulfilled = true
        stopTimeoutMonitor()
        // The timeout calls this from an IO coroutine, so delivery is moved to the main thread.
        // A timeout or failure without a fix is delivered as a null location.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onLocationFound(location)
        }
    }

    /**
     * Either fine or coarse permission is enough; any error during the check counts as not
     * granted.
     */
    private fun isLocationPermissionsGranted(): Boolean {
        return try {
            (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        } catch (ignored: Throwable) {
            false
        }
    }

    // Reports a null location if no fix arrives before the timeout
    private fun startTimeoutMonitor(timeoutMillis: Long) {
        try {
            // Stops an older timer so repeated requests can't leave it firing a stale null
            // location.
            stopTimeoutMonitor()
            job = CoroutineScope(Dispatchers.IO).launch {
                delay(timeoutMillis)
                onLocation(null)
            }
        } catch (ignored: Throwable) {
        }
    }

    private fun stopTimeoutMonitor() {
        try {
            job?.cancel()
        } catch (ignored: Throwable) {
        }
        // Cleared even if cancel threw.
        job = null
    }
}
