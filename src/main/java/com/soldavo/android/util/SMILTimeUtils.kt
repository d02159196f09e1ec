/*
 * Converts SMIL clock values to whole milliseconds, returning 0 for null or unparsable input. The
 * branch order matters, since "ms" also contains "s".
 */
package com.soldavo.android.util

fun convertSMILValueToMilliSeconds(value: String?): Int {
    var duration = 0

    if (null != value) {
        duration = when {
            value.contains(":") -> convertFromDigitalTime(value)
            value.contains("ms") -> convertFromMillisecondsString(value)
            // "2.5s" keeps the text before "s", giving 2500.
            value.contains("s") -> convertFromRawString(value.split("s")[0])
            else -> convertFromRawString(value)
        }
    }

    return duration
}

/**
 * "01:02:03.5" gives 3600000 + 120000 + 3500 = 3723500, and "02:03.5" gives 123500; any other part
 * count gives 0.
 */
private fun convertFromDigitalTime(value: String): Int {
    var duration = 0
    try {
        val split = value.split(":")
        if (split.size == 3) {
            duration = (split[0].toInt() * 3600000) +
                    (split[1].toInt() * 60000) +
                    Math.round(split[2].toFloat() * 1000)
        } else if (split.size == 2) {
            duration = (split[0].toInt() * 60000) +
                    Math.round(split[1].toFloat() * 1000)
        }
    } catch (ignore: Throwable) {
    }
    return duration
}

private fun convertFromMillisecondsString(value: String): Int {
    var duration = 0
    try {
        // Rounds to the nearest whole number, e.g. "250.6ms" gives 251.
        duration = Math.round(value.split("ms")[0].toFloat())
    } catch (ignore: Throwable) {
    }
    return duration
}

private fun convertFromRawString(value: String): Int {
    var duration = 0
    try {
        // Truncates, so "1.9999" gives 1999.
        duration = (value.toFloat() * 1000).toInt()
    } catch (ignore: Throwable) {
    }
    return duration
}
