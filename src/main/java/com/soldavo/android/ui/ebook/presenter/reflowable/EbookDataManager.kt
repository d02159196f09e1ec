package com.soldavo.android.ui.ebook.presenter.reflowable

/**
 * Stores ebook data per contentId. Calls that may reach the server suspend. Getters return nullable values, so callers must handle an
 * absent entry.
 */
interface EbookDataManager {
    suspend fun addBookmark(contentId: Long, bookmark: Bookmark): Bookmark
    suspend fun addHighlight(contentId: Long, highlight: Highlight): Highlight
    fun clearAllPaginationData()
    suspend fun deleteBookmark(contentId: Long, bookmark: Bookmark)
    fun deleteDataForContent(contentId: Long)
    suspend fun deleteHighlight(contentId: Long, highlight: Highlight)
    suspend fun getBookmarks(contentId: Long): List<Bookmark>?
    fun getEbook(contentId: Long): EBook?
    suspend fun getHighlights(contentId: Long): List<Highlight>?
    suspend fun getLastLocation(contentId: Long): LastLocation?
    fun getPaginationInfo(contentId: Long): PaginationInfo?
    fun purgeData()
    fun storeEbook(contentId: Long, ebook: EBook)
    suspend fun storeLastLocation(contentId: Long, location: LastLocation)
    /**
     * Returns a Highlight, which callers should use in place of the argument.
     */
    suspend fun updateHighlight(contentId: Long, highlight: Highlight): Highlight
    fun updatePaginationInfo(contentId: Long, paginationInfo: PaginationInfo)
}
