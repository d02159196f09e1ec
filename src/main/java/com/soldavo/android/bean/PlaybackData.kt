/*
 * Defaults describe speed 1.0, with position, duration and update time all zero.
 */
package com.soldavo.android.bean

data class PlaybackData(val speed: Float = 1.0F,
                        val positionInSeconds: Int = 0,
                        val durationInSeconds: Int = 0,
                        val positionUpdateTime: Long = 0)
