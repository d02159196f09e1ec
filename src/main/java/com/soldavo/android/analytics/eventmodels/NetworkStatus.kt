/*
 * Captures network state as strings: whether the active network was null, its internet
 * capabilities and its transport.
 */
package com.soldavo.android.analytics.eventmodels

import androidx.annotation.Keep

@Keep
data class NetworkStatus(
    val activeNetworkNull: String,
    val netCapabilityInternetValidated: String,
    val netCapabilityInternet: String,
    val transport: String
)
