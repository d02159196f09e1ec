/*
 * Sends the favorite or unfavorite change for the controller's current series and then moves the
 * result onto the Main dispatcher for reporting. A returned response goes to
 * UpdateFavoriteResultTask, and any thrown exception goes to UpdateFavoriteFailureTask instead.
 */
package com.soldavo.android.controller

import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.GenericResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpdateFavoriteTask(
        private val impl: BrowseSeriesControllerImpl,
        private val favorited: Boolean) {

    suspend fun run() {
        try {
            val response = impl.webService.favoriteSeries(
                    impl.series.id,
                    favorited
            )

            // Only OK_NO_RESPONSE counts as success here, so a plain OK status, a
            // non-GenericResponse or a null status all report failure.
            val successful = (response as? GenericResponse)?.status === ResponseStatus.OK_NO_RESPONSE

            CoroutineScope(Dispatchers.Main).launch {
                UpdateFavoriteResultTask(
                        successful = successful,
                        impl = impl,
                        favorited = favorited
                ).run()
            }
        } catch (t: Throwable) {

            // The failure report also runs on Main because the callback is reached from the UI
            // side.
            CoroutineScope(Dispatchers.Main).launch {
                UpdateFavoriteFailureTask(impl).run()
            }
        }
    }
}
