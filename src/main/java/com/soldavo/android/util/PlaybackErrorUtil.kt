/*
 * Sends a playback failure to the server when the network is available; otherwise it stores the
 * failure offline only if siteMappingEnabled, so offline with mapping disabled records nothing.
 */
package com.soldavo.android.util

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class PlaybackErrorUtil {
    companion object {
        @JvmStatic
        fun reportPlaybackError(titleId: Long?, fileId: Long? = -1, siteMappingEnabled: Boolean = true, error: String?) {
            val frameworkService = FrameworkServiceFactory.getInstance()
            if (frameworkService.isNetworkAvailable()) {
                frameworkService.restWsManager.sendPlayFailure(titleId, fileId, siteMappingEnabled, error)
            } else if (siteMappingEnabled) {
                frameworkService.offlinePlaybackTableHelper.addPlaybackFailure(titleId, fileId, error)
            }
        }
    }
}
