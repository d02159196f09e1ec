package com.soldavo.android.ui.ebook.presenter.reflowable

/**
 * Stores ebook data per contentId. Getters return nullable values, so callers must handle an
 * absent entry.
 */
interface EbookDataManager {
    fun addBookmark(contentId: Long, bookmark: Bookmark): Bookmark
    fun addHighlight(contentId: Long, highlight: Highlight): Highlight
    fun clearAllPaginationData()
    fun deleteBookmark(contentId: Long, bookmark: Bookmark)
    fun deleteDataForContent(contentId: Long)
    fun deleteHighlight(contentId: Long, highlight: Highlight)
    fun getBookmarks(contentId: Long): List<Bookmark>?
    fun getEbook(contentId: Long): EBook?
    fun getHighlights(contentId: Long): List<Highlight>?
    fun getLastLocation(contentId: Long): LastLocation?
    fun getPaginationInfo(contentId: Long): PaginationInfo?
    fun purgeData()
    fun storeEbook(contentId: Long, ebook: EBook)
    fun storeLastLocation(contentId: Long, location: LastLocation)
    /**
     * Returns a Highlight, which callers should use in place of the argument.
     */
    fun updateHighlight(contentId: Long, highlight: Highlight): Highlight
    fun updatePaginationInfo(contentId: Long, paginationInfo: PaginationInfo)
}
