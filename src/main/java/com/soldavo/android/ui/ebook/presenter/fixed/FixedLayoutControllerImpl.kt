/*
 * Drives a fixed-layout ebook reader: it loads the ebook from the data source on the IO
 * dispatcher, reads the bundled reader assets into the cache, builds per-spread page URLs, sizes
 * the pages to the screen, and then posts the resulting InitData to the presenter on the main
 * thread. The presenter is attached through onActive and cleared by onInactive, and each callback
 * is skipped while it is null. internalInitialize has to run before the page-based methods,
 * because until then ebook is an empty EBook. Position saving, license checks and end-of-book
 * suggestions each run in their own IO coroutine.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.SharedPreferences
import android.graphics.Point
import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap

import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.FileMetaData
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation

import java.io.File
import java.io.InputStream

import com.soldavo.android.ebook.ErrorLogger

import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.ebook.EbookDataSource
import com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.commons.io.IOUtils

import org.json.JSONObject

class FixedLayoutControllerImpl (
        private val ebookDataSource: EbookDataSource
) : FixedLayoutEbookController {

    /**
     * Keyed by asset file name or content path; entries are never removed, so each decrypted CSS
     * file stays in memory for the controller's lifetime.
     */
    val cache = LinkedHashMap<String, ByteArray>()
    private val context: App = App.getInstance()

    private var callback: FixedLayoutEbookPresenter? = null

    private var ebook: EBook = EBook()

    var portrait: Boolean = false

    private var hasAudioCapabilities = false

    var licenseCheckJob: Job? = null

    var suggestionAlreadySaved = false

    private val businessAnalyticsService: BusinessAnalyticsService = Framework.instance.businessAnalyticsService

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val preferences = AppLinkPrefsDao(4)

    override fun onActive(callback: Any?) {
        // The argument must be a FixedLayoutEbookPresenter, since the cast is unchecked.
        this.callback = callback as FixedLayoutEbookPresenter
    }

    override fun onInactive() {
        this.callback = null
    }

    /**
     * If we've reached a point near the end of the book, let EbookDataSource know to load similar items
     */
    fun checkForPostPlaySuggestion(currentPage: Int) {
        CoroutineScope(dispatcher).launch {
            try {
                val total = ebook.pages.size
                // With 100 pages, currentPage 90 gives 100 >= 100, so the suggestion fires; an
                // ebook with no pages never triggers it.
                if (currentPage + 10 >= total && total != 0) {
                    suggestionAlreadySaved = true
                    ebookDataSource.onPostPlayPositionReached()
                }
            } catch (t: Throwable) {}
        }
    }

    /**
     * After a short delay, verifies that the license is still valid and closes the book if it is not.
     */
    fun checkLicenseValidity() {
        // The job is kept so a caller can cancel the check before the 5 second delay ends.
        licenseCheckJob = CoroutineScope(dispatcher).launch {
            try {
                delay(5_000)

                val valid = ebookDataSource.isEbookLicenseStillValid()
                if (!valid) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onLicenseExpired()
                    }
                }
            } catch (t: Throwable) {}
        }
    }

    /**
     * Retrieve the EBook object from EbookDataSource and set it up, reporting an error if that fails.
     */
    fun internalInitialize(portrait: Boolean, screenDimensions: Point) {
        CoroutineScope(dispatcher).launch {
            try {
                val ebook = ebookDataSource.getEbook()

                // Set before the null check so setupEbook reads the orientation requested by this
                // call.
                this@FixedLayoutControllerImpl.portrait = portrait
                if (ebook == null || ebook.pages.isEmpty()) {
                    ErrorLogger.getInstance().logError("ebook is null or page list is empty!")

                    ebookDataSource.reportPlaybackError(
                        ErrorLogger.getInstance().dumpErrors()
                    )

                    // Throwing sends control into the catch below, so the user sees the generic
                    // error after the error dump has been reported.
                    throw Exception()

                }

                this@FixedLayoutControllerImpl.ebook = ebook

                setupEbook(screenDimensions)
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError(
                        context.getString(R.string.generic_error)
                    )
                }
            }
        }
    }

    /**
     * Save position after finished scrolling a page
     */
    fun onPageChanged(page: Int) {
        CoroutineScope(dispatcher).launch {
            // Seconds since the epoch, narrowed to Int.
            val time = (System.currentTimeMillis() / 1000L).toInt()
            var currentPage = page
            // Finishing the last page saves position 0, so the next open starts over, but the
            // percentage still uses the real page: with 20 pages, page 19 saves page 0 at 95
            // percent.
            if (currentPage + 1 == ebook.pages.size) {
                // just try to reset and read from the start again
                currentPage = 0
            }

            val percentageRead = try {
                (page.toFloat() / ebook.pages.size * 100.0).toInt()
            } catch (t: Throwable) {
                0
            }
            val location = LastLocation(time, currentPage, percentComplete = percentageRead)
            ebookDataSource.setLastLocation(location)
        }
    }

    private suspend fun setupEbook(screenDimensions: Point) {
        var startPage = 0

        try {
            // Any failure or missing location starts reading at page 0.
            startPage = ebookDataSource.getLastLocation()?.fixedLayoutPageNumber ?: 0
        } catch (t: Throwable) {
        }

        val spreads = ArrayList<Spread>()

        // Defaults to normal speed if the setting has never been saved
        val speed = if ((preferences.level as SharedPreferences)
                .getBoolean("com.soldavo.android.dao.ReadAlongReaderPrefsDao:PLAYBACK_SPEED_KEY", true))
            PlaybackSpeed.NORMAL
            else PlaybackSpeed.SLOW

        // Each bundled resource is copied into the cache under the file name the reader pages use;
        // a failed read leaves that entry absent, and the stream is closed before the next one is
        // opened.
        var inputStream: InputStream? = null
        try {
            inputStream = context.resources.openRawResource(R.raw.readalong)
            cache.put("readalong.js", IOUtils.toByteArray(inputStream))
        } catch (ignore: Throwable) {
        }
        try { inputStream?.close() } catch (ignore: Throwable) { }

        try {
            inputStream = context.resources.openRawResource(R.raw.fixed_layout_reader)
            cache.put("fixed-layout-reader.html", IOUtils.toByteArray(inputStream))
        } catch (ignore: Throwable) {
        }
        try { inputStream?.close() } catch (ignore: Throwable) { }

        try {
            inputStream = context.resources.openRawResource(R.raw.word_highlighter)
            cache.put("word_highlighter.js", IOUtils.toByteArray(inputStream))
        } catch (ignore: Throwable) {
        }
        try { inputStream?.close() } catch (ignore: Throwable) { }

        hasAudioCapabilities = ebookDataSource.isReadAlongEbook()

        // build the page urls: one page per spread in portrait, two pages per spread otherwise
        if (portrait) {
            // Portrait gives one page per spread, with an empty string for the unused second slot.
            for (x in 0 until ebook.pages.size) {
                try {
                    spreads.add(Spread(buildPageUrl(x), ""))
                } catch (t: Throwable) {}
            }
        } else {
            // Starting at -1 places a blank page to the left of page 0. With 5 pages the spreads
            // are (-1,0), (1,2) and (3,4); with 4 pages the last spread is (3,4), and index 4
            // becomes a blank page.
            var x = -1
            while (x < ebook.pages.size) {
                try {
                    spreads.add(Spread(buildPageUrl(x), buildPageUrl(x + 1)))
                    x += 2
                } catch (t: Throwable) {}
            }
        }

        // In landscape two pages share the screen, so each gets half its width.
        var pageWidth = if (portrait) screenDimensions.x else screenDimensions.x / 2
        var pageHeight = screenDimensions.y
        // true when the page takes the full available width and its height is scaled
        val fitToWidth: Boolean

        // Integer scaling keeps the aspect ratio. For content 800x600 on a 540x960 page,
        // scaledHeight is 600*540/800 = 405, which fits, so the page is 540x405 and fitToWidth is
        // set. For content 600x800 on the same page, scaledWidth is 720 > 540, so pageHeight
        // becomes 800*540/600 = 720.
        if (ebook.contentWidth > ebook.contentHeight) {
            // landscape orientation
            val scaledHeight = ebook.contentHeight * pageWidth / ebook.contentWidth
            if (scaledHeight > pageHeight) {
                // y dimension is the bottleneck
                pageWidth = ebook.contentWidth * pageHeight / ebook.contentHeight
                fitToWidth = false
            } else {
                fitToWidth = true
                pageHeight = scaledHeight
            }
        } else {
            val scaledWidth = ebook.contentWidth * pageHeight / ebook.contentHeight
            if (scaledWidth > pageWidth) {
                // x dimension is the bottleneck
                pageHeight = ebook.contentHeight * pageWidth / ebook.contentWidth
                fitToWidth = true
            } else {
                fitToWidth = false
                pageWidth = scaledWidth
            }
        }

        // The arguments are positional, so their order must match the InitData constructor.
        val initData = InitData(
                startPage,
                ebookDataSource.getEbookTitle(),
                portrait,
                hasAudioCapabilities,
                ebook.layoutDirection,
                (preferences.level as SharedPreferences)
                        .getBoolean("com.soldavo.android.dao.ReadAlongReaderPrefsDao:AUTO_PAGE_KEY", true),
                speed,
                pageWidth,
                pageHeight,
                fitToWidth,
                spreads
        )

        // The presenter is called on the main thread; if it has been detached by now, the setup
        // result is dropped.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onSetup(initData)
        }
    }

    fun buildPageUrl(page: Int): String {
        // Every spread loads the same reader HTML from the download location and tells pages apart
        // only by the payload.
        val initUrl = Uri.fromFile(File(ebookDataSource.getDownloadLocation() + "/fixed-layout-reader.html"))
        val payload = JSONObject()
        // Indices outside the page list, such as -1 or pages.size, yield a payload carrying only
        // blankPage.
        if (page >= 0 && page < ebook.pages.size) {
            payload.put("width", ebook.contentWidth)
            payload.put("height", ebook.contentHeight)
            payload.put("page", page)
            payload.put("baseLocation", ebookDataSource.getDownloadLocation())
            payload.put("pageUrl", ebook.pages[page].url)
            payload.put("mediaActiveClass", ebook.mediaOverlayClass)
            payload.put("hasAudioCapabilities", hasAudioCapabilities)
        } else {
            payload.put("blankPage", true)
        }
        // The JSON payload is Base64-encoded with the DEFAULT flags and appended as the single
        // query parameter.
        return "$initUrl?payload=" + Base64.encodeToString(
            payload.toString().toByteArray(),
            Base64.DEFAULT
        )
    }

    /**
     * Serves content files to the reader. CSS is decrypted once and then served from the cache,
     * HTML-like extensions get the highlighter script injected, and every other type is decrypted
     * on each call. Any failure returns an empty FileMetaData.
     */
    fun getDefaultFileMetaData(path: String, ext: String): FileMetaData {
        return try {
            var fileBytes: ByteArray
            if (ext == "css") {
                fileBytes = cache[path] ?: ebookDataSource.getDecryptedFile(path).let {
                    cache[path] = it
                    it
                }
            } else if (ext.contains("htm") || ext == "xhtml") {
                fileBytes = getProcessedHtml(path)
            } else {
                fileBytes = ebookDataSource.getDecryptedFile(path)
            }

            // Extensions unknown to the platform map fall back to a generic binary type.
            var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            if (mimeType == null) {
                mimeType = "application/octet-stream"
            }

            FileMetaData(fileBytes, mimeType)
        } catch (t: Throwable) {
            FileMetaData()
        }
    }

    /**
     * Decodes the bytes with the platform default charset. The script tag is inserted just before
     * the first "</head"; if that tag is absent, indexOf gives -1, insert throws, and an empty
     * array is returned.
     */
    private fun getProcessedHtml(path: String): ByteArray {
        var fileBytes = ByteArray(0)
        try {
            val contentBuilder = StringBuilder(String(ebookDataSource.getDecryptedFile(path)))
            val insertIndex = contentBuilder.indexOf("</head")
            contentBuilder.insert(
                    insertIndex,
                    """<script type="application/javascript" src="word_highlighter.js"></script>"""
            )
            fileBytes = contentBuilder.toString().toByteArray()
        } catch (t: Throwable) {
        }
        return fileBytes
    }

}
