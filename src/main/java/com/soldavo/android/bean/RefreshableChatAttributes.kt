/*
 * Immutable snapshot of one item's circulation state: counts, a weighted average, hold record
 * details, favorite and zombie flags, lending status, episodes, completion percentage and request
 * dates.
 */
package com.soldavo.android.bean

import java.util.Date
import com.soldavo.android.bean.v4.HoldStatus

data class RefreshableChatAttributes(
        val id: String,
        val totalCount: Int,
        val weightedAverage: Float,
        val hasHoldRecord: Boolean,
        val holdStatus: HoldStatus?,
        val holdPosition: Int,
        val holdPositionPerCopy: Int,
        val zombie: Boolean,
        val isFavorite: Boolean,

        val status: LendingStatus,

        val episodes: List<*>,

        val percentComplete: Int,
        val holdsPerCopy: Int,

        val requestStart: String?,
        val requestEnd: String?,
        val reserveUntil: Date?,
        val zombieHolds: Int
)
