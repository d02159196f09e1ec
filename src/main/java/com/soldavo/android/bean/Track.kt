package com.soldavo.android.bean

/**
 * [Track] Data Class:
 *
 * Class to hold data for a particular track
 */
data class Track(
        val id: Long,
        val mediaKey: String,
        val title: String,
        val duration: Int
)
