package com.soldavo.android.compose.tv.termsofuse

/**
 * Result of a terms of use status check, together with whether the
 * maximum number of polling attempts has been reached.
 */
data class PollingState(
    val result: PollingResult,
    val maxAttemptsReached: Boolean
)
