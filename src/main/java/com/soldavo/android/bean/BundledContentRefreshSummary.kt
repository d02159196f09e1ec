package com.soldavo.android.bean

/**
 * Data class that represents a summary of item being refreshed.
 */
data class BundledContentRefreshSummary(
        val contentId: Long,
        val percentComplete: Int,
        val lastPlayedMessage: String
)
