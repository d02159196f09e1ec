/*
 * Records one health check's response code, call location, exception and round-trip time, all as
 * strings.
 */
package com.soldavo.android.analytics.eventmodels

import androidx.annotation.Keep

@Keep
data class HealthCheck(
    val responseCode: String,
    val callLocation: String,
    val exception: String,
    val roundTripTime: String
)
