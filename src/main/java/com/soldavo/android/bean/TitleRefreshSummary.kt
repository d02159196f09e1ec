/*
 * Carries refreshed per-title state: the favourite flag, hold and lending details, an optional
 * circulation record, and content summaries.
 */
package com.soldavo.android.bean

data class TitleRefreshSummary(
        val favorited: Boolean,
        val holdId: String,
        val holdsPerCopy: Int,
        val zombieHoldCount: Int,
        val licenseType: LicenseType,
        val lendingStatus: LendingStatus,
        val lendingMessage: String,
        val circRecord: CircRecord?,
        val contentSummaries: List<ContentRefreshSummary>,
        val bundledContentSummaries: List<BundledContentRefreshSummary>
)
