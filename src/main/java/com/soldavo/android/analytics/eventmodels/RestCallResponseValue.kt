/*
 * Carries a REST response code, error message and round-trip time, all as strings.
 */
package com.soldavo.android.analytics.eventmodels

import androidx.annotation.Keep

@Keep
data class RestCallResponseValue(val responseCode: String, val errorMessage: String, val roundTripTime: String)
