package com.soldavo.android.ui.ebook.presenter.reflowable

import com.soldavo.android.ui.ebook.presenter.fixed.LayoutDirection
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents an EBook with its Spine, Chapters and Pages.
 */
data class EBook (
        /** The eBook's base URL/path. */
        val relativePath: String = "",

        /** The path to the eBook's cover art image. */
        val coverArt: String = "",

        /** Will be true if this book has accompanying audio content. */
        val readAlong: Boolean = false,

        /** This book's [LayoutDirection]. Defaults to LTR (Left to Right). */
        val layoutDirection: LayoutDirection = LayoutDirection.LTR,

        /** A list of the `<spine>` items in the eBook. */
        val spine: List<Spine> = emptyList(),

        /** A list of the eBook's `<chapter>` items. */
        val chapters: List<Chapter> = emptyList(),

        /**
         * A list of the eBook's pages.  This list will contain a [Page] entry for each page
         * in the eBook.
         */
        val pages: List<Page> = emptyList(),

        /** The eBook's contentWidth. */
        val contentWidth: Int = 0,

        /** The eBook's contentHeight. */
        val contentHeight: Int = 0,

        /**
         * The eBook's mediaOverlayClass.  This is the CSS class used to highlight the text
         * for the element currently being read.  Empty when there is none.
         */
        val mediaOverlayClass: String = ""

) {

    /**
     * Convert this [EBook] class to a JSON string.
     * @return the JSON string that represents this eBook
     * @throws JSONException if there is a problem creating the JSON representation of
     * the eBook object
     */
    @Throws(JSONException::class)
    fun toJson(): String {
        val eBookObj = JSONObject()
        val spineArray = JSONArray()
        val chapterArray = JSONArray()
        val pagesArray = JSONArray()

        // add spine items to spineArray
        this.spine.forEach { spineItem ->
            val superClass: Spine = spineItem
            // A failing spine item still adds an empty-string entry, so the array keeps one slot
            // per spine item in the same order.
            try {
                // Each entry is stored as a JSON string, not a nested object, so readers must
                // parse every array element a second time.
                spineArray.put(
                    JSONObject().apply {
                        put("id", superClass.id)
                        put("index", superClass.index)
                        put("href", superClass.href)
                        put("title", superClass.title)
                    }.toString()
                )
            } catch (t: Throwable) {
                // fall back to an empty entry
                spineArray.put("")
            }
        }

        // add the chapters to the chapterArray
        this.chapters.forEach { chapterItem ->
            val superClass: Chapter = chapterItem
            // Same fallback as the spine: a failed chapter becomes an empty string, keeping count
            // and order.
            try {
                chapterArray.put(
                    JSONObject().apply {
                        put("title", superClass.title)
                        put("href", superClass.href)
                        put("depth", superClass.depth)
                    }.toString()
                )
            } catch (t: Throwable) {
                // fall back to an empty entry
                chapterArray.put("")
            }
        }

        // add Pages to the pagesArray
        this.pages.forEach{  page ->
            pagesArray.put(
                JSONObject().apply {
                    // Pages have no fallback, so an exception here ends toJson instead of leaving
                    // an empty entry.
                    put("url", page.url)
                    put("mediaOverlay", page.mediaOverlay)
                    put("smilJSON", page.smilJSON)
                }.toString()
            )
        }

        // populate the EBookObj with saved values
        eBookObj.put("relativePath",    this.relativePath)
        eBookObj.put("coverArt",        this.coverArt)
        eBookObj.put("readAlong",       this.readAlong)
        // The arrays go in as JSONArray values; only their elements are strings.
        eBookObj.put("spine",           spineArray)
        eBookObj.put("chapters",        chapterArray)
        eBookObj.put("pages",           pagesArray)
        eBookObj.put("contentWidth",    this.contentWidth)
        eBookObj.put("contentHeight",   this.contentHeight)
        eBookObj.put("mediaOverlayClass", this.mediaOverlayClass)

        // Example: a default EBook gives empty strings, false, zero sizes and three empty arrays.
        return eBookObj.toString()
    }
}
