/*
 * Holds one highlight's display data: its CFI, optional labels, text, note and color.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

data class HighlightListItem(
    val cfi: String,
    val timestampLabel: String?,
    val locationLabel: String?,
    val highlightedText: String,
    val note: String,
    val highlightColor: Int
)
