/*
 * Turns license manager callbacks into a flag that callers can read.
 */
package com.soldavo.android.download

import com.soldavo.android.dash.DashLicenseManager
import com.soldavo.android.dash.DashPlaybackData

internal class InnerLicenseCallback : DashLicenseManager.Callback {
    /**
     * Starts false; the most recent callback decides its value.
     */
    var licenseDownloaded: Boolean = false

    override fun onPrepared(data: DashPlaybackData) {
        licenseDownloaded = true
    }

    override fun onError(message: String?) {
        licenseDownloaded = false
    }
}
