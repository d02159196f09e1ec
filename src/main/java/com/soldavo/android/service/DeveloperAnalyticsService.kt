package com.soldavo.android.service

import com.soldavo.android.crashreporting.CrashReportingService

/**
 * Events meant for the app's developers; they travel with the crash reports.
 */
class DeveloperAnalyticsService(private val crashReportingService: CrashReportingService) {

    /**
     * Only a pass that renews more than one license key is reported.
     */
    fun logMultipleLicenseKeyRenewals(count: Int) {
        if (count > 1) {
            crashReportingService.logCustomEventForHandledCrashReport(
                "Multiple License Key Renewals",
                mapOf("count" to count.toString())
            )
        }
    }
}
