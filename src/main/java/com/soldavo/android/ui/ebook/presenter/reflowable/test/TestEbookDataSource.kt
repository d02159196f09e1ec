/*
 * Serves one test title described by TestTitleData to the reflowable reader. Every
 * SQLiteEbookDataStore call is keyed by testData.contentId, and the book is read from
 * testData.downloadLocation. The EPUB is parsed on the first request, cached in the store and read
 * back from there afterwards. Unlike the eval source, file contents pass through
 * TestEbookDrmManager, built from the title's media key and decryption key. The parser, the text
 * searcher and getDecryptedFile share that one manager instance. The title, license check and
 * read-along answers are constants, and the playback callbacks do nothing.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable.test

import android.content.Context
import android.util.Log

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

import org.apache.commons.io.IOUtils

internal class TestEbookDataSource(
        context: Context,
        private val testData: TestTitleData
) : EbookDataSource {

    /**
     * One AES-based manager per data source; its decrypt rethrows every failure wrapped in
     * IllegalStateException.
     */
    private val drmManager: EbookDrmManager = TestEbookDrmManager(testData.mediaKey, testData.decryptionKey)
    private val dataStore = SQLiteEbookDataStore(context)

    override fun getEbookContentId(): Long = testData.contentId

    /**
     * Looks in the store first and parses only on a miss, then saves the parsed book under
     * contentId for later calls. Any throwable along the way returns null rather than propagating.
     */
    override fun getEbook(): EBook? {
        return try {
            var ebook = dataStore.retrieveEbook(testData.contentId)
            if (ebook == null) {
                ebook = EPUBParser(drmManager).parse(EPUBParser.EpubInfo(testData.downloadLocation, false, false))
                if (ebook != null) {
                    dataStore.createOrUpdateEbook(testData.contentId, ebook)
                }
            }
            ebook
        } catch (t: Throwable) {
            null
        }
    }

    override fun getDownloadLocation(): String {
        return testData.downloadLocation
    }

    /**
     * Takes no content id, so the clear is not limited to this title.
     */
    override fun clearPaginationInfo() {
        dataStore.clearAllPaginationInfo()
    }

    override suspend fun getLastLocation(): LastLocation? {
        return dataStore.getLastLocation(testData.contentId)
    }

    override suspend fun setLastLocation(location: LastLocation?) {
        // Null is ignored, and the previously stored location stays.
        location ?: return

        dataStore.storeLastLocation(testData.contentId, location, false)
    }

    override suspend fun getBookmarks(): List<Bookmark> {
        return dataStore.getBookmarks(testData.contentId)
    }

    override suspend fun addBookmark(bookmark: Bookmark): Bookmark {
        dataStore.addBookmark(testData.contentId, bookmark, false)
        return bookmark
    }

    override suspend fun removeBookmark(bookmark: Bookmark) {
        dataStore.deleteBookmark(testData.contentId, bookmark, false)
    }

    /**
     * Reads the whole file, then decrypts it with the title's keys. A read error or a decryption
     * failure (rethrown by TestEbookDrmManager as IllegalStateException) is logged and becomes an
     * empty array, so callers never get an exception.
     */
    override fun getDecryptedFile(filename: String): ByteArray {
        var content = ByteArray(0)
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(File(filename))
            val encryptedContent = IOUtils.toByteArray(inputStream)
            content = drmManager.decrypt(encryptedContent)
        } catch (t: Throwable) {
            Log.e("TestEbookDataSource", "Could not read or decrypt $filename", t)
        } finally {
            try {
                // closeQuietly accepts the null stream that is left when opening the file threw.
                IOUtils.closeQuietly(inputStream)
            } catch (t: Throwable) {
            }
        }

        return content
    }

    override fun getPaginationInfo(): PaginationInfo {
        return dataStore.getPaginationInfo(testData.contentId)
    }

    override fun setPaginationInfo(info: PaginationInfo) {
        dataStore.updatePaginationInfo(testData.contentId, info)
    }

    override fun getTextSearcher(): EpubTextSearcher {
        return EpubTextSearcher(drmManager)
    }

    override suspend fun addHighlight(highlight: Highlight): Highlight {
        dataStore.addHighlight(testData.contentId, highlight, false)
        return highlight
    }

    override suspend fun removeHighlight(highlight: Highlight) {
        dataStore.deleteHighlight(testData.contentId, highlight, false)
    }

    override suspend fun updateHighlight(highlight: Highlight): Highlight {
        dataStore.updateHighlight(testData.contentId, highlight, false)
        return highlight
    }

    override suspend fun getHighlights(): List<Highlight> {
        return dataStore.getHighlights(testData.contentId)
    }


    /**
     * The stream yields the file's bytes without decryption, and the caller must close it.
     */
    override fun getRawFileStream(path: String): FileInputStream = FileInputStream(File(path))

    /** Books are parsed without read-along audio here. */
    override fun isReadAlongEbook(): Boolean = false

    override fun getEbookTitle(): String = "EVAL READER"

    override fun reportPlaybackError(error: String) {
    }

    override fun onPostPlayPositionReached() {
    }

    override suspend fun isEbookLicenseStillValid(): Boolean {
        return true;
    }

}
