/*
 * Immutable display row for one borrowed title, holding its ids, shown text, cover art, progress,
 * license type and accessibility descriptions.
 */
package com.soldavo.android.bean

data class BorrowedTitleListItem(
    val titleId: Long,
    val contentId: Long,
    val title: String,
    val subTitle: String,
    val actionText: String,
    val coverArt: String,
    val kindName: KindName,
    val percentComplete: Int,
    val demo: Boolean,
    val licenseType: LicenseType,
    val playAccessibilityContentDescription: String,
    val accessibilityDescription: String
)
