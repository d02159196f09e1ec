/*
 * Holds the values shown for one title in a series as an immutable data class, so equality,
 * hashing and copy all follow every constructor field.
 */
package com.soldavo.android.bean

import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.bean.v4.Overlay

/**
 * Only thumbnail, holdStatus and overlay accept null; every other field must be given a non-null
 * value.
 */
data class SeriesTitleListItem  (
        val titleId: Long,
        val title: String,
        val subtitle: String,
        val seriesNumberLabel: String,
        val thumbnail: String?,
        val demo: Boolean,
        val licenseType: LicenseType,
        val availabilityText: String,
        val lendingStatus: LendingStatus,
        val titleRating: Float,
        val patronRating: Float,
        val ratingCount: Int,
        val artistLabel: String,
        val narratorLabel: String,
        val isZombieEnabled: Boolean,
        val zombieHoldCount: Int,
        val holdStatus: HoldStatus?,
        val holdsPerCopy: Int,
        val playbackStarted: Boolean,
        val lendingMessage: String,
        val contentDescription: String,
        val overlay: Overlay?,
        val lastBorrowed: String
)
