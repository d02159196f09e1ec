/*
 * Immutable record of one patron's hold on a content item, with its HoldStatus, queue positions
 * and timestamps.
 */
package com.soldavo.android.bean

import com.soldavo.android.bean.v4.HoldStatus

/**
 * Only id and libraryName may be null; every other field, including zombie, must be supplied.
 */
data class HoldRecord(
        val id: String?,
        val patronId: Long,
        val contentId: Long,
        val libraryName: String?,
        val status: HoldStatus,
        val position: Int,
        val positionPerCopy: Int,
        val suspendDays: Int,
        val inserted: Long,
        val updated: Long,
        val reservedUntil: Long,
        val suspendedUntil: Long,
        val snoozedUntil: Long,
        val zombie: Boolean)
