/*
 * Holds a serializable bookmark: id, timestamp, CFI position, spine index, page label, text
 * snippet and note.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import java.io.Serializable

data class Bookmark(
        val id: String,
        val timestamp: Long,
        val cfi: String,
        val spineIndex: Int,
        val pageInChapterLabel: Int,
        val snippet: String,
        val note: String
): Serializable
