/*
 * Screen-view tracking for a tab depends on a flag that a caller can clear to skip exactly one
 * show.
 */
package com.soldavo.android.ui.tab

import com.soldavo.android.analytics.Analytics
import com.soldavo.android.controller.trackScreenView
import com.soldavo.android.ui.Tab

abstract class AnalyticsTab : Analytics, Tab {
    private var shouldConsiderTrackingShow = true

    final override fun shouldConsiderTrackingShow(shouldConsiderTrackingShow: Boolean) {
        this.shouldConsiderTrackingShow = shouldConsiderTrackingShow
    }

    fun requestOnShow(): Boolean {
        return if (shouldConsiderTrackingShow) {
            trackScreenView(screenName)
            true
        } else {
            false
        }.also {
            // Because the flag is set back to true after every call, clearing it skips only the
            // next show and not any later ones.
            shouldConsiderTrackingShow = true
        }
    }
}
