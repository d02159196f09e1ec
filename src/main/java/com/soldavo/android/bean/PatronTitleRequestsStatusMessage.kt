/*
 * Two display strings describing current title requests and requests still remaining.
 */
package com.soldavo.android.bean

data class PatronTitleRequestsStatusMessage(
    val currentTitleRequestMessage: String,
    val remainingTitleRequestsMessage: String
)
