/*
 * One bookmark row for display; its location and time labels may be null.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

data class BookmarkListItem(
    val cfi: String,
    val locationLabel: String?,
    val timeLabel: String?,
    val snippet: String
)
