/*
 * Adapts one PlayableContent to the EbookDataSource interface the reader uses. Book structure,
 * annotations, reading position and pagination all go through dataManager, keyed by the content's
 * contentId. The parsed EBook is cached in the data store on first read, and encrypted resources
 * are decrypted through drmManager. isEbookLicenseStillValid can replace both content and
 * drmManager when the circulation record changes, so later calls use the new copy and DRM manager.
 * Several methods swallow failures and return null, empty or unchanged results instead of
 * throwing.
 */
package com.soldavo.android.ebook

import android.content.ContentValues

import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PlayableContentDataStore
import com.soldavo.android.suggestion.PostPlayInfoHandler
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.EPUBParser
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManagerImpl
import com.soldavo.android.ui.ebook.presenter.reflowable.EpubTextSearcher
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.ui.ebook.presenter.reflowable.PaginationInfo
import com.soldavo.android.util.PlaybackErrorUtil
import com.soldavo.android.util.downloadLicenseKeyForBook
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Response

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

import org.apache.commons.io.IOUtils

/**
 * content and drmManager are mutable because the license check reassigns them, and every other
 * method reads the current values.
 */
class EbookDataSourceImpl(
    var content: PlayableContent,
    val dataManager: EbookDataManagerImpl,
    val downloadBaseLocation: String,
    val playableContentDataStore: PlayableContentDataStore,
    var drmManager: BookDrmManager
) : EbookDataSource {

    override fun getEbookContentId(): Long {
        return content.contentId
    }

    override fun isReadAlongEbook(): Boolean {
        return content.readAlong
    }

    override fun getEbookTitle(): String {
        return content.title
    }

    override fun getDownloadLocation(): String {
        return downloadBaseLocation
    }

    override fun reportPlaybackError(error: String) {
        launchSuspendOnDispatcher {
            PlaybackErrorUtil.reportPlaybackError(content.contentId, siteMappingEnabled = true, error = error)
        }
    }

    override fun getEbook(): EBook? {
        try {
            val contentId = content.contentId
            // The stored EBook is tried first, and the EPUB is parsed only when nothing is stored.
            // The result is then saved, so later calls skip the parse.
            var ebook = dataManager.dataStore.retrieveEbook(contentId)
            if (ebook == null) {
                val parser = EPUBParser(drmManager)
                val info = EPUBParser.EpubInfo(downloadBaseLocation, content.fixedLayout, content.readAlong)
                // A null parse returns null without storing anything, so the next call parses
                // again.
                val result = parser.parse(info) ?: return null
                ebook = result
                dataManager.dataStore.createOrUpdateEbook(content.contentId, ebook)
            }
            return ebook
        } catch (e: Throwable) {
            // Any failure reads as "no book".
            return null
        }
    }

    /**
     * Returns an empty array if opening, reading or decrypting fails, so callers cannot tell an
     * empty file from a failure.
     */
    override fun getDecryptedFile(otherFile: String): ByteArray {
        var fis: FileInputStream? = null
        var decryptedData = ByteArray(0)
        try {
            fis = FileInputStream(File(otherFile))
            decryptedData = drmManager.decrypt(IOUtils.toByteArray(fis))
        } catch (e: Throwable) {
            // NO-OP
        }
        // fis is still null when the open failed, but the close is attempted in either case.
        try {
            IOUtils.closeQuietly(fis)
        } catch (e: Throwable) {
            // NO-OP
        }
        return decryptedData
    }

    override suspend fun addHighlight(highlight: Highlight) = dataManager.addHighlight(content.contentId, highlight)

    override suspend fun updateHighlight(highlight: Highlight) = dataManager.updateHighlight(content.contentId, highlight)

    override suspend fun removeHighlight(highlight: Highlight) {
        dataManager.deleteHighlight(content.contentId, highlight)
    }

    override suspend fun addBookmark(bookmark: Bookmark) = dataManager.addBookmark(content.contentId, bookmark)

    override suspend fun removeBookmark(bookmark: Bookmark) {
        dataManager.deleteBookmark(content.contentId, bookmark)
    }

    override suspend fun getBookmarks() = dataManager.getBookmarks(content.contentId)

    override suspend fun getHighlights() = dataManager.getHighlights(content.contentId)

    override suspend fun getLastLocation(): LastLocation? {
        return dataManager.getLastLocation(content.contentId)
    }

    override suspend fun setLastLocation(lastLocation: LastLocation?) {
        // A null location is ignored, and the previously stored location stays as it is.
        if (lastLocation != null) {
            dataManager.storeLastLocation(content.contentId, lastLocation)
        }
    }

    override fun setPaginationInfo(paginationInfo: PaginationInfo) {
        dataManager.dataStore.updatePaginationInfo(content.contentId, paginationInfo)
    }

    /**
     * Both statements pass null where-clauses, so they act on every row and not only on this book.
     * All pagination rows are deleted, and the page columns of every last-location row are set to
     * -1.
     */
    override fun clearPaginationInfo() {
        val sqLiteEbookDataStore = dataManager.dataStore
        try {
            sqLiteEbookDataStore.writableDatabase.delete("TABLE_PAGINATION", null, null)
        } catch (e: Throwable) {
            // NO-OP
        }
        // This step sits in its own try, so a failed delete does not skip the reset.
        try {
            val values = ContentValues()
            values.put("COLUMN_PAGE_IN_CHAPTER_PORTRAIT", -1)
            values.put("COLUMN_PAGE_IN_CHAPTER_LANDSCAPE", -1)
            sqLiteEbookDataStore.writableDatabase.update("TABLE_LAST_LOCATIONS", values, null, null)
        } catch (e: Throwable) {
            // NO-OP
        }
    }

    override fun getTextSearcher(): EpubTextSearcher {
        return EpubTextSearcher(drmManager)
    }

    override fun getPaginationInfo(): PaginationInfo {
        return dataManager.dataStore.getPaginationInfo(content.contentId)
    }

    /**
     * Offline, the license is valid unless the content is past due. Online, a null record with
     * errors keeps it valid, while a null record without errors makes it invalid. A record whose
     * circId and both timestamps match the stored ones changes nothing and stays valid. Any
     * difference persists the new circulation data and fetches a new key.
     */
    override suspend fun isEbookLicenseStillValid(): Boolean {
        var isValid = true
        try {
            if (Framework.instance.isNetworkAvailable()) {
                // Fetch the current circulation record for this title
                val response: Response = Framework.instance.webService.getCircForTitle(content.titleId)
                @Suppress("UNCHECKED_CAST")
                val okResponse = response as OkWithDataResponse<CircRecord?>
                val circRecord = okResponse.data
                if (circRecord != null || okResponse.hasErrors) {
                    if (circRecord != null) {
                        val maxDueDate = circRecord.maxDue
                        val dueDate = circRecord.due
                        // Circulation changed: store it and fetch a new license key
                        if (content.circId != circRecord.circId ||
                            content.circDueDate != dueDate.time ||
                            content.maxDueDate != maxDueDate.time
                        ) {
                            // The updated copy is persisted before the key download, so the stored
                            // record holds the new circulation data even when that download fails.
                            content = content.copy(
                                circId = circRecord.circId,
                                circDueDate = dueDate.time,
                                maxDueDate = maxDueDate.time
                            )
                            playableContentDataStore.update(content)
                            try {
                                downloadLicenseKeyForBook(content)
                                // Later getEbook, getDecryptedFile and getTextSearcher calls use
                                // this new manager. A searcher created earlier keeps the manager
                                // it was given.
                                drmManager = BookDrmManagerImpl(content)
                            } catch (e: Throwable) {
                                isValid = false
                            }
                        }
                    }
                } else {
                    isValid = false
                }
            } else if (content.isPastDue) {
                isValid = false
            }
            // An invalid result also removes the downloaded book for this contentId.
            if (!isValid) {
                Framework.instance.downloadManager.deleteDownload(content.contentId)
            }
        } catch (e: Throwable) {
            // After any exception, the result is false if the check had already marked the license
            // invalid or the content is past due, and true otherwise.
            return isValid && !content.isPastDue
        }
        return isValid
    }

    /**
     * Unlike the other file reader here, a missing file propagates to the caller as
     * FileNotFoundException.
     */
    @Throws(FileNotFoundException::class)
    override fun getRawFileStream(path: String): FileInputStream {
        return FileInputStream(File(path))
    }

    override fun onPostPlayPositionReached() {
        try {
            val titleId = content.titleId
            val contentId = content.contentId
            val circId = content.circId
            // Records this title, content and circulation as having reached the post-play
            // position, and any failure while storing it is ignored.
            PostPlayInfoHandler.storePostPlayInfo(titleId, contentId, circId)
        } catch (e: Throwable) {
            // NO-OP
        }
    }
}
