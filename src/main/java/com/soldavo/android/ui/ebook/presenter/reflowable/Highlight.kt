/*
 * Holds a serializable highlight with the same fields as a Bookmark plus a HighlightStyle
 * decoration.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import java.io.Serializable

data class Highlight(
        val id: String,
        val timestamp: Long,
        val cfi: String,
        val spineIndex: Int,
        val pageInChapterLabel: Int,
        val snippet: String,
        val note: String,
        val decoration: HighlightStyle
): Serializable
