/*
 * Finds downloaded titles whose files no longer validate and deletes them. It also fetches a
 * book's licence key, turns download progress into a percent, copies a URL into a file and names
 * pending track files. The clean-up entry points resolve PlayableContent records and pass each one
 * to internalCheckContentForCorruptDownload. That function asks the download manager whether the
 * title is downloaded, then asks isDownloadValid. Validators report a bad download by throwing,
 * and each layer turns exceptions into false or moves on.
 */
package com.soldavo.android.util

import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.Title
import com.soldavo.android.dash.DashDownloadValidator
import com.soldavo.android.download.ComicDownloadValidator
import com.soldavo.android.download.DownloadException
import com.soldavo.android.download.DownloadManager
import com.soldavo.android.download.DownloadMetaData
import com.soldavo.android.download.EbookDownloadValidator
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import org.apache.commons.io.IOUtils

/**
 * Looks the content up by id. A missing record fails the !! and, like any other exception, yields
 * false instead of propagating.
 */
suspend fun checkAndCleanCorruptDownloadForContent(content: Content): Boolean {
    return try {
        val framework = Framework.instance
        val playableContent = framework.playableContentDataStore.get(content.id.toLong())!!
        val downloadManager = framework.downloadManager
        internalCheckContentForCorruptDownload(playableContent, downloadManager)
    } catch (t: Throwable) {
        false
    }
}

suspend fun checkAndCleanCorruptDownloadForTitle(title: Title) {
    try {
        val framework = Framework.instance
        val downloadManager = framework.downloadManager
        val playableContentDataStore = framework.playableContentDataStore
        // Each content is checked on its own, so a lookup or check failure skips only that one.
        // Results are discarded.
        for (content in title.contents) {
            try {
                val playableContent = playableContentDataStore.get(content.id.toLong())!!
                internalCheckContentForCorruptDownload(playableContent, downloadManager)
            } catch (t: Throwable) {
                continue
            }
        }
    } catch (t: Throwable) {
    }
}

/**
 * Checks every stored PlayableContent, not only downloaded ones; the internal check returns false
 * early for anything not downloaded.
 */
suspend fun cleanCorruptDownloads() {
    try {
        val framework = Framework.instance
        val downloadManager = framework.downloadManager
        val playableContentDataStore = framework.playableContentDataStore
        val allPlayableContent = playableContentDataStore.getAll()

        for (content in allPlayableContent) {
            internalCheckContentForCorruptDownload(content, downloadManager)
        }
    } catch (t: Throwable) {
    }
}

/**
 * Returns true only when the title is downloaded and fails validation, and in that case its
 * download is deleted. A valid download, or no download at all, gives false.
 */
internal suspend fun internalCheckContentForCorruptDownload(content: PlayableContent, downloadManager: DownloadManager): Boolean {
    // Set before deleting, so a failed delete still reports the download as corrupt
    var deleted = false
    return try {
        if (!downloadManager.isTitleDownloaded(content.contentId)) {
            return false
        }
        if (!isDownloadValid(content)) {
            deleted = true
            downloadManager.deleteDownload(content.contentId)
            return true
        }
        return false
    } catch (t: Throwable) {
        deleted
    }
}

/**
 * Picks a validator by kind. Content played as a comic checks its download directory, other comics
 * and ebooks go to EbookDownloadValidator, and every other kind is parsed as DASH.
 */
internal suspend fun isDownloadValid(content: PlayableContent): Boolean {
    return when (content.kindName) {
        KindName.COMIC, KindName.EBOOK -> {
            if (content.isPlayedAsComic) {
                val comicDownloadValidator = ComicDownloadValidator()
                try {
                    val downloadDirectory = comicDownloadValidator.downloadsDataStore.getDownloadLocation(content.contentId)
                    if (downloadDirectory.isNotBlank()) {
                        if (!content.isPlayedAsComic) {
                            throw Exception("CONTENT IS NOT A COMIC!!!")
                        }
                        // Passing is shown by returning normally; any throw lands in the catch and
                        // marks the download invalid.
                        comicDownloadValidator.validateComicDownload(content, downloadDirectory)
                        true
                    } else {
                        false
                    }
                } catch (t: Throwable) {
                    false
                }
            } else {
                EbookDownloadValidator().isDownloadForContentValid(content)
            }
        }
        else -> {
            val audioVisualDownloadValidator = DashDownloadValidator()
            try {
                val downloadDirectory = audioVisualDownloadValidator.downloadsDataStore.getDownloadLocation(content.contentId)
                // A blank location means nothing is recorded for this content, so it counts as
                // invalid.
                if (downloadDirectory.isNotBlank()) {
                    if (content.kindName == KindName.MUSIC) {
                        for (track in content.tracks) {
                            // Music keeps one download per track, at directory + "/" + mediaKey.
                            // The first track that fails to parse ends the loop and makes the
                            // whole title invalid.
                            val downloadedVersion = downloadDirectory + "/" + track.mediaKey
                            audioVisualDownloadValidator.internalParseDownload(downloadedVersion)
                        }
                    } else {
                        audioVisualDownloadValidator.internalParseDownload(downloadDirectory)
                    }
                    true
                } else {
                    false
                }
            } catch (t: Throwable) {
                false
            }
        }
    }
}

/**
 * Checks the given record directly, without the data-store lookup the Content overload does.
 */
public suspend fun checkAndCleanCorruptDownloadForContent(content: PlayableContent): Boolean {
    return try {
        val downloadManger = Framework.instance.downloadManager
        internalCheckContentForCorruptDownload(content, downloadManger)
    } catch (t: Throwable) {
        false
    }
}

/**
 * Fetches a book's key from the licence server ([LIC] /downloads/book/key/{contentId}) and keeps it,
 * as sent, as the title's offline licence key under its media key. Throws when no key comes back, with
 * the licence server's refusal message where it gives one.
 */
fun downloadLicenseKeyForBook(content: PlayableContent, webService: WebService = Framework.instance.webService) {
    val response = webService.licenseWebService.getLicenseKey(content.contentId.toString())
    // Any response other than an OkWithDataResponse carrying a String gives null, which the blank
    // check below treats as a refusal.
    val key = (response as? OkWithDataResponse<*>)?.data as? String
    // a refusal's message is the download's failure reason, which the reader shows
    if (key.isNullOrBlank()) throw DownloadException((response as? ErrorResponse)?.errorMessage.orEmpty())
    Framework.instance.offlineLicenseDataStore.setOfflineLicenseKey(content.mediaKey, key)
}

fun convertDownloadProgressToPercent(metaData: DownloadMetaData): Int {
    // Divides as a float before scaling, so 512 of 2048 gives 0.25 * 100 = 25. With a total of
    // zero the quotient is NaN or infinite, and Math.round gives 0 or Int.MAX_VALUE.
    return Math.round(metaData.downloadProgress / metaData.downloadTotalSize.toFloat() * 100)
}

/**
 * Returns false when the target can't be opened or when connecting, reading or copying throws.
 * HttpURLConnection's inputStream throws on error status codes, so those also give false. A partly
 * written file stays on disk.
 */
fun downloadFile(file: File, url: String): Boolean {
    val fos: FileOutputStream
    try {
        file.parentFile.mkdirs()
        fos = FileOutputStream(file)
    } catch (t: Throwable) {
        return false
    }

    var `is`: InputStream? = null
    var con: HttpURLConnection? = null

    try {
        // Open a connection to that URL.
        con = URL(url).openConnection() as HttpURLConnection

        // Define InputStreams to read from the URLConnection.
        `is` = con.inputStream

        // Copy InputStream to File
        IOUtils.copy(`is`, fos)

        // Close IO streams
        try {
            // Each close has its own try, so a failure closing one resource neither skips the
            // others nor turns a finished copy into false.
            fos.close()
        } catch (t: Throwable) {
        }

        try {
            `is`!!.close()
        } catch (t: Throwable) {
        }

        try {
            IOUtils.close(con)
        } catch (t: Throwable) {
        }

        return true

    } catch (t: Throwable) {

        // The same three closes run on failure. The stream may still be null here if the
        // connection never opened one.
        try {
            fos.close()
        } catch (e: Throwable) {
        }

        try {
            `is`?.close()
        } catch (e: Throwable) {
        }

        try {
            IOUtils.close(con)
        } catch (t2: Throwable) {
        }

        return false

    }

}

/**
 * Appended and stripped by the two functions below; for example, track.mp4 downloads as
 * track.mp4.pending.
 */
private const val DOWNLOAD_PENDING_EXTENSION = ".pending"

/**
 * A queued track downloads under its name plus this extension, so a file without licence rights
 * yet is never taken for a finished track; removeHooplaExtension renames it once rights are held.
 */
fun addHooplaExtension(file: File): File = File(file.path + DOWNLOAD_PENDING_EXTENSION)

/**
 * Strips the extension and renames in place, returning File.renameTo's result. A path without the
 * extension is renamed to itself.
 */
fun removeHooplaExtension(file: File): Boolean = file.renameTo(File(file.path.removeSuffix(DOWNLOAD_PENDING_EXTENSION)))
