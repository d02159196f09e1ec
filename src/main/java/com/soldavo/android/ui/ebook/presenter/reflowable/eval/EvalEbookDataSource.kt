/*
 * Serves one fixed EPUB to the reflowable reader. Every stored record (book, last location,
 * bookmarks, highlights, pagination) is kept in SQLiteEbookDataStore under content id 1. The book
 * comes from a fixed download path. It is parsed once and cached in the store, so later getEbook
 * calls read the cached copy. EvalEbookDrmManager passes bytes through unchanged, so the parser,
 * the text searcher and getDecryptedFile all see plain file contents. The title, license check and
 * read-along answers are constants, and the playback callbacks do nothing.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable.eval

import android.content.Context

import com.soldavo.android.ebook.EbookDataSource
import com.soldavo.android.ebook.EbookDrmManager
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.EPUBParser
import com.soldavo.android.ui.ebook.presenter.reflowable.EpubTextSearcher
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.ui.ebook.presenter.reflowable.PaginationInfo
import com.soldavo.android.ui.ebook.presenter.reflowable.SQLiteEbookDataStore

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import org.apache.commons.io.IOUtils

internal class EvalEbookDataSource(context: Context) : EbookDataSource {

    private val drmManager: EbookDrmManager = EvalEbookDrmManager()
    private val dataStore = SQLiteEbookDataStore(context)

    /**
     * Matches the id 1 used as the key in every store call below, so the presenter and the store
     * refer to the same book.
     */
    override fun getEbookContentId(): Long = 1L

    /**
     * Checks the store first and parses the EPUB only on a miss, then saves the result so the next
     * call skips parsing. Any throwable from the lookup, the parse or the save yields null instead
     * of propagating.
     */
    override fun getEbook(): EBook? {
        return try {
            var ebook = dataStore.retrieveEbook(1L)
            if (ebook == null) {
                ebook = EPUBParser(drmManager).parse(EPUBParser.EpubInfo("/sdcard/hoopla/qua_9781631595394", false, false))
                if (ebook != null) {
                    dataStore.createOrUpdateEbook(1L, ebook)
                }
            }
            ebook
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * The store's clear call takes no content id, so it is not limited to id 1.
     */
    override fun clearPaginationInfo() {
        dataStore.clearAllPaginationInfo()
    }

    override suspend fun getLastLocation(): LastLocation? {
        return dataStore.getLastLocation(1L)
    }

    override suspend fun setLastLocation(location: LastLocation?) {
        // A null location is dropped and leaves the stored one unchanged.
        location ?: return

        dataStore.storeLastLocation(1L, location, false)
    }

    override suspend fun getBookmarks(): List<Bookmark> {
        return dataStore.getBookmarks(1L)
    }

    override suspend fun addBookmark(bookmark: Bookmark): Bookmark {
        dataStore.addBookmark(1L, bookmark, false)
        return bookmark
    }

    override suspend fun removeBookmark(bookmark: Bookmark) {
        dataStore.deleteBookmark(1L, bookmark, false)
    }

    /**
     * Returns the file's bytes as read, with no decryption step. If opening or reading fails, the
     * error is swallowed and an empty array comes back, so a caller cannot tell a failure from an
     * empty file.
     */
    override fun getDecryptedFile(filename: String): ByteArray {
        var content = ByteArray(0)
        var inputStream: InputStream? = null
        try {
            inputStream = FileInputStream(File(filename))
            content = IOUtils.toByteArray(inputStream)
        } catch (t: Throwable) {
        } finally {
            try {
                IOUtils.closeQuietly(inputStream)
            } catch (t: Throwable) {
            }
        }

        return content
    }

    override fun getPaginationInfo(): PaginationInfo {
        return dataStore.getPaginationInfo(1L)
    }

    override fun setPaginationInfo(info: PaginationInfo) {
        dataStore.updatePaginationInfo(1L, info)
    }

    override fun getTextSearcher(): EpubTextSearcher {
        return EpubTextSearcher(drmManager)
    }

    override suspend fun addHighlight(highlight: Highlight): Highlight {
        dataStore.addHighlight(1L, highlight, false)
        return highlight
    }

    override suspend fun removeHighlight(highlight: Highlight) {
        dataStore.deleteHighlight(1L, highlight, false)
    }

    override suspend fun updateHighlight(highlight: Highlight): Highlight {
        dataStore.updateHighlight(1L, highlight, false)
        return highlight
    }

    override suspend fun getHighlights(): List<Highlight> {
        return dataStore.getHighlights(1L)
    }


    /**
     * The caller owns the returned stream and must close it. A missing path throws
     * FileNotFoundException here.
     */
    override fun getRawFileStream(path: String): FileInputStream = FileInputStream(File(path))

    /** Books are parsed without read-along audio here. */
    override fun isReadAlongEbook(): Boolean = false

    override fun getEbookTitle(): String = "EVAL READER"

    override fun reportPlaybackError(error: String) {
    }

    override fun getDownloadLocation(): String {
        return "/sdcard/hoopla/qua_9781631595394"
    }

    override fun onPostPlayPositionReached() {
    }

    override suspend fun isEbookLicenseStillValid(): Boolean {
        return true;
    }

}
