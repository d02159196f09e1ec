/*
 * Pairs a health check and a network status with the device's date-time string.
 */
package com.soldavo.android.analytics.eventmodels

import androidx.annotation.Keep

@Keep
data class NetworkStatusValue(
    val healthCheck: HealthCheck,
    val network: NetworkStatus,
    val deviceDateTime: String
)
