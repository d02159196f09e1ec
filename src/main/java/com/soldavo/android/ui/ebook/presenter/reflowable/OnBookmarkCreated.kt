/*
 * Saves a new bookmark for the current spine index through the data source. It then keeps the
 * in-memory list in CFI order and republishes both the chapter and the full bookmark lists.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable


suspend fun ReflowableEbookControllerImpl.onBookmarkCreated(pageInChapter: Int, cfi: String, snippet: String) {
    bookmarks.add(
            ebookDataSource.addBookmark(
                    Bookmark(
                            "",
                            System.currentTimeMillis(),
                            cfi,
                            currentSpineIndex,
                            pageInChapter,
                            snippet,
                            ""
                    )
            )
    )

    // The saved bookmark is appended at the end, so the list is sorted again before it is posted.
    bookmarks.sortWith(BookmarksCfiComparator())
    postBookmarksForCurrentChapter()
    postAllBookmarks()
}
