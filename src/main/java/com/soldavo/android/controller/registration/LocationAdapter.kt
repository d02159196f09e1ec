/*
 * Declares a location lookup contract: requestLocation answers through Callback with a location, a
 * GPS-unavailable signal or a permission denial, and unregisterLocationCallback stops further
 * answers.
 */
package com.soldavo.android.controller.registration

import android.location.Location

interface LocationAdapter {
    fun requestLocation(callback: Callback, key: String, timeout: Long)
    fun unregisterLocationCallback()

    interface Callback {
        fun onLocationFound(location: Location?)
        fun onGPSUnavailable()
        fun onLocationPermissionAlreadyDenied()
        fun onLocationPermissionDenied()
    }
}
