/*
 * Converts milliseconds to whole seconds by truncating, e.g. 1999 gives 1.
 */
package com.soldavo.android.util

class TimeUtil {

    companion object {
        @JvmStatic
        fun millisecondsToSeconds(milliseconds: Long): Int {
            return (milliseconds / 1000).toInt()
        }
    }
}
