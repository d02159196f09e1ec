/*
 * Deletes the bookmark found at activeBookmarkCfi through innerDeleteBookmark.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

suspend fun ReflowableEbookControllerImpl.onActiveBookmarkDeleted() {
    innerDeleteBookmark(activeBookmarkCfi)
}
