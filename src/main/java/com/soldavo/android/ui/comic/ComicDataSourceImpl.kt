/*
 * Supplies a comic reader with its page and panel layout, page images and reading position,
 * reading DRM-encrypted files from a download folder. getComic decrypts navigation.json into pages
 * and one flat panel list, and getPage later decrypts and decodes the image named by a page's
 * filename. The reading position is merged from a local store and the web service in
 * getLastLocation, and setLastLocation uploads it and then stores it locally with a pending-sync
 * flag. Failures are swallowed throughout, so callers get null, a zero location or nothing instead
 * of exceptions.
 */
package com.soldavo.android.ui.comic

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.ebook.BookDrmManager
import com.soldavo.android.ebook.BookDrmManagerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.suggestion.PostPlayInfoHandler
import com.soldavo.android.util.PlaybackErrorUtil
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.WebServiceImpl

import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset

import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONObject

class ComicDataSourceImpl(
        val content: PlayableContent,
        dataStore: ComicSQLiteOpenHelper,
        val webService: WebServiceImpl,
        val downloadLocation: String,
        val drmManager: BookDrmManager
) : ComicDataSource {

    /**
     * The constructor takes the SQLite helper, but the class only reaches it through the
     * ComicDataStore interface.
     */
    val dataStore: ComicDataStore = dataStore

    override fun getComic(): Comic? {
        var comic: Comic? = null

        // If navigation.json is missing or cannot be opened, the stream is null and getComic
        // returns null.
        val childInputStream = try {
            FileInputStream(File(downloadLocation, "navigation.json"))
        } catch (ignored: Throwable) {
            null
        }
        if (childInputStream != null) {
            try {
                // The whole file is decrypted in memory before parsing; a decrypt error, bad JSON
                // or a missing "pages" array leaves comic null.
                val bytes = drmManager.decrypt(IOUtils.toByteArray(childInputStream))
                // this JSON array contains information about the pages and their panels
                val pagesArray = JSONObject(String(bytes, Charset.defaultCharset())).getJSONArray("pages")

                val pages = ArrayList<Page>()
                val panels = ArrayList<Panel>()

                val pagesArrayLength = pagesArray.length()
                for (i in 0..pagesArrayLength - 1) {
                    // An entry that is not an object leaves this null; the !! below then throws
                    // and is caught, so the entry becomes a page with an empty filename and no
                    // panels.
                    var pageJSONObject: JSONObject? = null
                    var panelsArray: JSONArray? = null

                    try {
                        pageJSONObject = pagesArray.getJSONObject(i)
                    } catch (ignored: Throwable) {
                    }

                    // The index comes from pages.size, not i, so indices stay dense when a page is
                    // dropped: if entry 1 lacks "filename", entry 2 gets index 1.
                    val pageIndex = pages.size

                    try {
                        panelsArray = pageJSONObject!!.getJSONArray("panels")
                    } catch (ignored: Throwable) {
                    }

                    val pagePanels = ArrayList<Panel>()

                    val panelsArrayLength = panelsArray?.length() ?: 0
                    for (j in 0..panelsArrayLength - 1) {
                        try {
                            val panelJSONObject = panelsArray!!.getJSONObject(j)

                            // The last argument is the panel's index across the whole comic; if
                            // page 0 kept 3 panels, page 1's first panel gets 3. A panel missing
                            // x, y, width or height is skipped and uses no index.
                            val panel = Panel(
                                    pageIndex,
                                    panelJSONObject.getInt("x"),
                                    panelJSONObject.getInt("y"),
                                    panelJSONObject.getInt("width"),
                                    panelJSONObject.getInt("height"),
                                    panels.size + pagePanels.size
                            )

                            pagePanels.add(panel)
                        } catch (ignored: Throwable) {
                        }
                    }

                    try {
                        val filename = pageJSONObject?.getString("filename") ?: ""

                        // A page whose "filename" is not a string throws here, so neither it nor
                        // its panels are added, which keeps the global panel indices gap-free.
                        pages.add(Page(
                                pageIndex,
                                filename,
                                pagePanels
                        ))
                        panels.addAll(pagePanels)
                    } catch (ignored: Throwable) {
                    }
                }

                // Reading direction comes from the content's flag, not from the navigation JSON.
                val readingDirection = if (content.readsRTL) ReadingDirection.RTL else ReadingDirection.LTR

                comic = Comic(pages, panels, readingDirection)
            } catch (error: Throwable) {
            }

            // The stream is closed whether or not parsing succeeded.
            try {
                childInputStream.close()
            } catch (error: Throwable) {
            }
        }

        return comic
    }

    override suspend fun getLastLocation(): ComicLocation {
        // This zero location is returned if the local lookup throws.
        var comicLocation = ComicLocation(0, 0, 0, 0L)

        try {
            // The remote position is fetched every time; getRemoteLastLocation catches its own
            // errors and gives a zero location instead.
            val localLocation = dataStore.getLastLocation(content.contentId)
            val remoteLocation = this.getRemoteLastLocation(content.contentId)

            // A timestamp of 0 or less means no saved position. Otherwise the newer one wins, and
            // on equal timestamps the further page wins: local page 5 and remote page 8, both at
            // 100, give remote, while local page 9 gives local.
            if (localLocation.timestamp <= 0) {
                comicLocation = remoteLocation
            } else if (remoteLocation.timestamp <= 0 || localLocation.page == remoteLocation.page) {
                comicLocation = localLocation
            } else if (localLocation.timestamp <= remoteLocation.timestamp &&
                    (localLocation.timestamp < remoteLocation.timestamp ||
                    localLocation.page <= remoteLocation.page)) {
                comicLocation = remoteLocation
            } else {
                comicLocation = localLocation
            }
        } catch (ignored: Throwable) {
        }

        return comicLocation
    }

    override fun getPage(page: Page): Bitmap? {
        var bitmap: Bitmap? = null

        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(File(downloadLocation, page.filename))
            val bytes = drmManager.decrypt(IOUtils.toByteArray(inputStream))
            // decodeByteArray returns null when the decrypted bytes are not a decodable image.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (error: Throwable) {
        }

        try {
            inputStream?.close()
        } catch (error: Throwable) {
        }

        return bitmap
    }

    suspend fun getRemoteLastLocation(contentId: Long): ComicLocation {
        var comicLocation = ComicLocation(0, 0, 0, 0L)

        try {
            // Being offline is handled like any other failure and gives the zero location.
            if (!Framework.instance.isNetworkAvailable()) {
                throw Exception()
            }

            val playbackPositionResponse = webService.getPlaybackPosition(contentId)

            when (playbackPositionResponse) {
                is OkWithDataResponse<*> -> {
                    val playbackPosition = playbackPositionResponse.data as PlaybackPosition? ?: throw Exception()

                    // The server's seconds field holds a 1-based page, matching the page + 1 that
                    // setLastLocation sends: seconds 5 gives page 4, while null or 0 gives page 0.
                    // Only the page and timestamp come from the server.
                    comicLocation = ComicLocation(
                            if (playbackPosition.seconds != null && playbackPosition.seconds != 0)
                                playbackPosition.seconds - 1
                            else
                                0,
                            0,
                            0,
                            playbackPosition.timestamp.toLong()
                    )
                }
                else -> throw Exception()
            }
        } catch (ignored: Throwable) {
        }

        return comicLocation
    }

    override suspend fun setLastLocation(comicLocation: ComicLocation) {
        try {
            // pendingSync stays true unless the upload goes through; the location is stored
            // locally either way.
            var pendingSync = true

            if (Framework.instance.isNetworkAvailable()) {
                val playbackWebService = webService.playbackWebService
                try {
                    playbackWebService.httpClient.execute(Request(
                            method = Method.PUT,
                            url = playbackWebService.urlProvider.setPlaybackPositionUrl(content.contentId),
                            formBody = mapOf("seconds" to (comicLocation.page + 1).toString()),
                            useAuthToken = true
                    ))
                    // This is reached only when execute returns without throwing; the response
                    // itself is not inspected.
                    pendingSync = false
                } catch (ignored: Throwable) {
                }
            }

            // The location is saved locally even offline or after a failed upload, with
            // pendingSync marking that it still has to reach the server.
            dataStore.setLastLocation(content.contentId, comicLocation, pendingSync)
        } catch (ignored: Throwable) {
        }
    }

    override fun logError(errorType: ErrorType) {
        // The report runs in the background and does not block the caller; network availability is
        // passed as siteMappingEnabled.
        launchSuspendOnDispatcher {
            PlaybackErrorUtil.reportPlaybackError(
                content.contentId, siteMappingEnabled = Framework.instance.isNetworkAvailable(), error = errorType.name
            )
        }
    }

    override fun getCoverArtUrl(): String {
        // The cover URL is built by the device configuration from the content's art key.
        return Framework.deviceConfiguration.getComicCoverArt(content.artKey)
    }

    override fun fetchPostPlaySuggestion() {
        try {
            // Any failure while storing the post-play info is ignored.
            PostPlayInfoHandler.storePostPlayInfo(content.titleId, content.contentId, content.circId)
        } catch (e: Throwable) {
        }
    }
}
