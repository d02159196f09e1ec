/*
 * Gives milliseconds until five minutes before the end, divided by speed, e.g. 20-minute duration,
 * 10-minute position and speed 2 give 150000.
 */
package com.soldavo.android.util

fun calculateSuggestionTriggerTime(currentPosition: Long, duration: Long, playbackSpeed: Float): Long {

    var millisLeft = duration.toFloat() - (1000f * 60f * 5f)

    if (millisLeft < 0) {
        millisLeft = 1000f * 60f
    } else {
        millisLeft -= currentPosition
    }

    if (millisLeft < 0) {
        millisLeft = 0f
    }

    if (playbackSpeed != 1f) {
        millisLeft /= playbackSpeed
    }

    return millisLeft.toLong()
}
