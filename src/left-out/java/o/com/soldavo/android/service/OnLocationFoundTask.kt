/*
 * Calls the service's callback with the found location when invoked; it does nothing if no
 * callback is set.
 */
package o.com.soldavo.android.service

import android.location.Location
import com.soldavo.android.service.LocationServiceImpl

class OnLocationFoundTask(private val locationService: LocationServiceImpl, private val location: Location) {

    operator fun invoke() {
        locationService.callback?.onLocationFound(location)
    }

}
