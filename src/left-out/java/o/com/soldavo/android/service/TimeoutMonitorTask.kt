/*
 * Waits the timeout, then reports a null location and clears the service's job; if cancelled
 * during the wait, neither step runs.
 */
package o.com.soldavo.android.service

import com.soldavo.android.service.LocationServiceImpl
import kotlinx.coroutines.delay

class TimeoutMonitorTask(private val timeout: Long, private val locationService: LocationServiceImpl) {

    suspend operator fun invoke() {
        try {
            delay(timeout)
            locationService.onLocation(null)
            locationService.job = null
        } catch (e: Throwable) {
            // ignore
        }
    }

}
