package com.soldavo.android.ui.comic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.soldavo.android.ebook.BookDrmManager
import java.io.File
import java.util.zip.ZipFile
import org.json.JSONObject

/**
 * Reads a comic archive: a zip holding navigation.json (the pages and their panels) and one image
 * per page, each passed through drmManager. An unpacked download folder with the same files is
 * read as well. readsRTL sets the comic's reading direction.
 */
class ComicParser(val downloadLocation: String, val drmManager: BookDrmManager, val readsRTL: Boolean) {

    /**
     * Parsed again on every read. Throws when the archive or its navigation.json cannot be read.
     */
    val comic: Comic
        get() {
            val pagesArray = JSONObject(String(readEntry("navigation.json"), Charsets.UTF_8)).getJSONArray("pages")
            val pages = ArrayList<Page>()
            val panels = ArrayList<Panel>()
            for (i in 0 until pagesArray.length()) {
                val pageObject = pagesArray.getJSONObject(i)
                val panelsArray = pageObject.optJSONArray("panels")
                val pagePanels = ArrayList<Panel>()
                for (j in 0 until (panelsArray?.length() ?: 0)) {
                    val panelObject = panelsArray!!.getJSONObject(j)
                    val panel = Panel(
                        pages.size, panelObject.getInt("x"), panelObject.getInt("y"),
                        panelObject.getInt("width"), panelObject.getInt("height"), panels.size
                    )
                    pagePanels.add(panel)
                    panels.add(panel)
                }
                pages.add(Page(pages.size, pageObject.getString("filename"), pagePanels))
            }
            return Comic(pages, panels, if (readsRTL) ReadingDirection.RTL else ReadingDirection.LTR)
        }

    /**
     * Returns null when the page's file cannot be read, decrypted or decoded.
     */
    fun getPage(filename: String): Bitmap? {
        return try {
            val bytes = readEntry(filename)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Throwable) {
            null
        }
    }

    // Archives may keep their files under one top folder, so an entry also matches by its last
    // path segment.
    private fun readEntry(name: String): ByteArray {
        val location = File(downloadLocation)
        if (location.isDirectory) {
            return drmManager.decrypt(File(location, name).readBytes())
        }
        ZipFile(location).use { zip ->
            val entry = zip.getEntry(name)
                ?: zip.entries().asSequence().first { !it.isDirectory && it.name.endsWith("/$name") }
            return drmManager.decrypt(zip.getInputStream(entry).use { it.readBytes() })
        }
    }
}
