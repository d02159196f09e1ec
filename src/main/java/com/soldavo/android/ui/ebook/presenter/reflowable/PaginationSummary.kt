/*
 * Pairs a chapter title with that chapter's last page number.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

data class PaginationSummary(val chapterTitle: String, val lastPage: Int)
