/*
 * Holds one search hit: spine index, chapter title, cfi and styled snippet.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.text.SpannableString

data class SearchResult(val spineIndex: Int, val chapterTitle: String, val cfi: String, val snippetSpannable: SpannableString)
