/*
 * Declares what an ebook reader needs from its backing store: identity and title, raw and
 * decrypted file access, pagination state, read-along playback hooks, a licence check, and
 * suspending reads and writes of bookmarks, the last location and highlights.
 */
package com.soldavo.android.ebook

import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.EpubTextSearcher
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.ui.ebook.presenter.reflowable.PaginationInfo
import java.io.FileInputStream
import java.io.FileNotFoundException

interface EbookDataSource {

    fun getTextSearcher(): EpubTextSearcher

    fun getEbookContentId(): Long

    fun getDownloadLocation(): String

    /**
     * The annotation makes Java callers handle a missing file at compile time.
     */
    @Throws(FileNotFoundException::class)
    fun getRawFileStream(path: String): FileInputStream

    fun getDecryptedFile(path: String): ByteArray

    fun setPaginationInfo(paginationInfo: PaginationInfo)

    fun clearPaginationInfo()

    /**
     * Declared non-null, so an implementation still has to return a PaginationInfo after
     * clearPaginationInfo.
     */
    fun getPaginationInfo(): PaginationInfo

    fun onPostPlayPositionReached()

    fun reportPlaybackError(error: String)

    fun isReadAlongEbook(): Boolean

    fun getEbookTitle(): String

    suspend fun isEbookLicenseStillValid(): Boolean

    /**
     * Nullable, so callers must handle the case where no ebook is available.
     */
    fun getEbook(): EBook?

    suspend fun getBookmarks(): List<Bookmark>

    suspend fun addBookmark(bookmark: Bookmark): Bookmark

    suspend fun removeBookmark(bookmark: Bookmark)

    /**
     * Null means no stored location, and setLastLocation accepts null as well.
     */
    suspend fun getLastLocation(): LastLocation?

    suspend fun setLastLocation(lastLocation: LastLocation?)

    suspend fun getHighlights(): List<Highlight>

    suspend fun addHighlight(highlight: Highlight): Highlight

    suspend fun updateHighlight(highlight: Highlight): Highlight

    suspend fun removeHighlight(highlight: Highlight)
}
