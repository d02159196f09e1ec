/*
 * Opens the location of a bookmark picked from the list, by its CFI.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

suspend fun ReflowableEbookControllerImpl.onBookmarkSelected(bookmark: BookmarkListItem) {
    innerLoadBookmark(bookmark.cfi)
}
