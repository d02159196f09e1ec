/*
 * Exposes the service's duration in milliseconds, taken from getDurationMs.
 */
package com.soldavo.android.audio

fun AudioService.durationMillis(): Long {
    return getDurationMs()
}
