/*
 * Holds the values one DASH playback item needs: identifiers, display title, media key,
 * circulation ids, auth token, offline flag, position and duration.
 */
package com.soldavo.android.dash

import com.soldavo.android.bean.KindName
import java.io.Serializable

/**
 * Every field is mutable, with an empty or zero default, and is filled in after construction.
 */
data class DashPlaybackData(
    var titleId: String = "",
    var contentId: Long = 0,
    var kindId: Long = 0,
    var kindName: KindName = KindName.UNKNOWN,
    var title: String = "",
    var coverArtUrl: String = "",
    var mediaKey: String = "",
    var patronId: String = "",
    var circId: String = "",
    var assetId: String = "",
    var dashAuthToken: String = "",
    var downloaded: Boolean = false,
    var currentPositionMillis: Long = 0,
    var duration: Long = 0,
    var password: String = ""
) : Serializable
