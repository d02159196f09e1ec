/*
 * Two display strings describing current holds and holds still remaining.
 */
package com.soldavo.android.bean

data class PatronHoldsStatusMessage(
    val currentHoldsMessage: String,
    val remainingHoldsMessage: String
)
