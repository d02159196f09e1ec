/*
 * Implements the location service delegate by holding a fused location client built from the given
 * context and a nullable callback.
 */
package com.soldavo.android.google

import android.content.Context

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.soldavo.android.service.LocationServiceImpl

import com.soldavo.android.service.LocationServiceDelegate

class GoogleLocationServiceDelegate(val context: Context) : LocationServiceDelegate {

    var delegateCallback: LocationServiceImpl? = null
    /**
     * Created once, when the delegate is constructed.
     */
    val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

}
