/*
 * Receives location updates as a LocationListener and passes each one to delegateCallback; updates
 * that arrive while no callback is set are dropped.
 */
package com.soldavo.android.amazon

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import com.soldavo.android.service.LocationServiceImpl

class AmazonLocationServiceDelegate(context: Context) : LocationListener {
    /**
     * Looked up once when the delegate is built.
     */
    @JvmField
    val locationManager: LocationManager = context.getSystemService(
            Context.LOCATION_SERVICE) as LocationManager
    @JvmField
    var delegateCallback: LocationServiceImpl? = null

    override fun onLocationChanged(location: Location) {
        delegateCallback?.onLocation(location)
    }
}
