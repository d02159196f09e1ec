/*
 * Declares what an ebook reader needs from one opened book: its identity and storage location, a
 * license check, persistence of bookmarks, highlights and last location, and raw or decrypted
 * access to files within it. paginationInfo is the only settable property.
 */
package com.soldavo.android.ebook

import com.soldavo.android.image.coil.network.RealNetworkObserver

import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.ui.ebook.presenter.reflowable.PaginationInfo

import java.io.FileInputStream
import java.io.FileNotFoundException

/**
 * Every data operation suspends except the error reporting, position callback, pagination reset
 * and file reads.
 */
interface EbookDataSource {
    val ebook: EBook
    val ebookTitle: String
    val downloadLocation: String
    val textSearcher: RealNetworkObserver
    val isReadAlongEbook: Boolean
    /**
     * This is mutable so pagination can be replaced, and clearPaginationInfo resets it.
     */
    var paginationInfo: PaginationInfo

    /**
     * The Boolean is the whole answer, with no reason given when the license is not valid.
     */
    suspend fun isEbookLicenseStillValid(): Boolean

    suspend fun addBookmark(bookmark: Bookmark)

    suspend fun removeBookmark(bookmark: Bookmark)

    suspend fun getBookmarks(): List<Bookmark>

    suspend fun addHighlight(highlight: Highlight)

    suspend fun removeHighlight(highlight: Highlight)

    suspend fun updateHighlight(highlight: Highlight)

    suspend fun getHighlights(): List<Highlight>

    suspend fun setLastLocation(lastLocation: LastLocation)

    /**
     * The nullable result means callers must handle a book with no stored location.
     */
    suspend fun getLastLocation(): LastLocation?

    fun reportPlaybackError(e: String)

    fun onPostPlayPositionReached()

    fun clearPaginationInfo()

    /**
     * Besides declaring FileNotFoundException for Java callers, the result may still be null, so
     * callers must handle both.
     */
    @Throws(FileNotFoundException::class)
    fun getRawFileStream(path: String): FileInputStream?

    fun getDecryptedFile(path: String): ByteArray?
}
