/*
 * Searches each spine chapter in order: the chapter file is read, decrypted and parsed as HTML,
 * then the shared searcher scans its body. Matches are posted per chapter on the main thread, and
 * a single no-results notice follows if none were found.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import com.soldavo.android.ebook.BookDrmManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.IOUtils
import org.jsoup.Jsoup

internal suspend fun ReflowableEbookControllerImpl.searchEbook(query: String) {
    var found = false

    // One searcher is reused for every chapter, so its spine and result list are reset per item.
    val searcher = ebookDataSource.getTextSearcher()
    ebook.spine.forEach { spineItem ->
        val baseUrl = baseUrl

        var fis: FileInputStream? = null

        try {
            val dataURL = baseUrl + spineItem.href

            val file = File(Uri.parse(dataURL).path)

            fis = FileInputStream(file)
            val bookDrmManager = searcher.drmManager
            val chapterBytes = bookDrmManager.decrypt(IOUtils.toByteArray(fis))
            // A null charset lets Jsoup detect the encoding from the document, falling back to
            // UTF-8.
            val document = Jsoup.parse(ByteArrayInputStream(chapterBytes), null, "")

            searcher.spine = spineItem
            // A fresh list keeps each chapter's results separate from the previous chapter's.
            searcher.searchResults = ArrayList()
            searcher.parse(query, document.body())
        } catch (e: Throwable) {
            // error searching, continue
        }

        // Runs after both success and failure, and accepts a null stream when opening failed.
        IOUtils.closeQuietly(fis)

        val results = searcher.searchResults

        // This return leaves the whole search, not just this chapter, because forEach is inline.
        if (this@searchEbook.query != query) {
            // a newer search has replaced this one
            return
        }
        if (results.isNotEmpty()) {
            found = true

            // Posted per chapter, so the UI receives results while later chapters are still being
            // searched.
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onSearchResults(query, spineItem.title, results)
            }
        }
    }

    if (this@searchEbook.query == query && !found) {
        // no search results
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onNoSearchResults()
        }
    }
}
