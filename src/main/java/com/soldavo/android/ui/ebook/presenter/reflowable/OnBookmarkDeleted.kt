/*
 * Deletes a bookmark picked from the list, matched by its CFI.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

suspend fun ReflowableEbookControllerImpl.onBookmarkDeleted(bookmark: BookmarkListItem) {
    innerDeleteBookmark(bookmark.cfi)
}
