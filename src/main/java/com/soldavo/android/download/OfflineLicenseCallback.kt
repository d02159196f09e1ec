/*
 * Records whether license preparation succeeded: onPrepared sets success to true, and onError
 * leaves it unchanged.
 */
package com.soldavo.android.download

import com.soldavo.android.dash.DashLicenseManager
import com.soldavo.android.dash.DashPlaybackData

class OfflineLicenseCallback : DashLicenseManager.Callback {

    internal var success = false

    override fun onPrepared(data: DashPlaybackData) {
        success = true
    }

    override fun onError(error: String?) {
    }

}
