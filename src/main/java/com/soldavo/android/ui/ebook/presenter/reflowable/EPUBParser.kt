/*
 * Turns an unpacked EPUB directory into an EBook. parse() stores the EpubInfo, and generateEbook
 * reads META-INF/container.xml to find the OPF, then reads the OPF for its metadata, manifest,
 * spine and SMIL overlays, then reads the NCX or XHTML navigation file to build the chapter list.
 * Every file passes through drmManager.decrypt before SAXBuilder parses it. The helpers share
 * state only through this instance's maps, lists and path strings, so the steps must run in that
 * order: the container step sets relativePath, which later steps put in front of hrefs. Reflowable
 * books produce Spine entries and fixed-layout books produce Pages with read-along JSON and a
 * viewport size.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.graphics.Point

import com.soldavo.android.util.convertSMILValueToMilliSeconds
import com.soldavo.android.util.HTMLViewportUtil
import com.soldavo.android.ebook.ErrorLogger

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.util.Locale


import com.soldavo.android.ebook.BookDrmManager
import com.soldavo.android.ui.ebook.presenter.reflowable.findTargetChapter
import org.apache.commons.io.IOUtils
import org.jdom2.Element
import org.jdom2.input.SAXBuilder

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every result is stored in this instance's fields. The generateEbook steps fill those fields, and
 * the EBook is built from them at the end.
 */
class EPUBParser(private val drmManager: BookDrmManager) {

    /**
     * downloadLocation is the directory that every book path is appended to. isFixedLayout chooses
     * between a spine-based EBook and a page-based EBook. isReadAlong is passed to the EBook
     * unchanged.
     */
    data class EpubInfo(val downloadLocation: String, val isFixedLayout: Boolean, val isReadAlong: Boolean)

    /**
     * href is relative to the OPF directory. mediaOverlayId is the manifest id of a SMIL item, or
     * empty when the item has no media-overlay attribute.
     */
    data class ManifestItem(val href: String, val mediaOverlayId: String)

    /**
     * Fixed-layout viewport size. Zero means not read yet. Both values are set together from the
     * first page whose viewport meta tag parses.
     */
    var width = 0
    var height = 0

    /**
     * Keyed by manifest id. It holds only items that are neither SMIL nor audio.
     */
    private val manifestItems = mutableMapOf<String, ManifestItem>()
    /**
     * Spine idrefs in reading order. Duplicates are kept.
     */
    private val spineIds = mutableListOf<String>()
    private val chapters = mutableListOf<Chapter>()

    /**
     * Maps a bare audio file name to the href given in the manifest. SMIL audio sources are
     * reduced to file names, so this map turns them back into paths.
     */
    private val audioTracks = mutableMapOf<String, String>()
    /**
     * Maps a SMIL manifest id to its JSON array of {id, src, clipBegin, clipEnd} objects, in
     * document order.
     */
    private val mediaOverlays = mutableMapOf<String, JSONArray>()

    private var epubInfo = EpubInfo("", false, false)

    /**
     * The OPF directory with a leading and trailing slash, for example "/OEBPS/" for
     * "OEBPS/content.opf", or "/" when the OPF is at the root.
     */
    private var relativePath = ""
    private var opfRelativePath = ""
    /**
     * The directory part of the navigation href, with its trailing slash. It is put in front of
     * NCX content src values.
     */
    private var tocRelativePath = ""
    /**
     * Set from the spine toc attribute, or from the first manifest item whose properties equal
     * "nav".
     */
    private var ncxId = ""

    private var coverArtPath = ""
    /**
     * The id named by the metadata meta name="cover". A manifest item with this id becomes the
     * cover.
     */
    private var coverArtEntryId = ""

    /**
     * The default highlight class. It is replaced when the metadata has a media:active-class
     * property.
     */
    private var mediaActiveClass = "-epub-media-overlay-active"

    /**
     * Runs the three XML passes in order, checks that a spine and a TOC were found, then builds
     * either the reflowable or the fixed-layout EBook. Missing pieces are thrown as Exceptions for
     * parse to log.
     */
    @Throws(Exception::class)
    private fun generateEbook(): EBook {
        var fis: FileInputStream? = null
        var bais: ByteArrayInputStream? = null

        try {
            val containerXML = File(epubInfo.downloadLocation, "META-INF/container.xml")
            fis = FileInputStream(containerXML)

            // Each file's raw bytes are decrypted before parsing; the encrypted bytes are never
            // given to the XML parser.
            val decryptedBytes = drmManager.decrypt(IOUtils.toByteArray(fis))
            bais = ByteArrayInputStream(decryptedBytes)

            val root = SAXBuilder().build(bais).rootElement
            // Sets opfRelativePath and relativePath, which every later path depends on.
            parseContainerXMLChildren(root)
        } finally {
            try {
                IOUtils.closeQuietly(fis)
            } catch (ignored: Throwable) { }
            try {
                IOUtils.closeQuietly(bais)
            } catch (ignored: Throwable) { }
        }

        try {
            // opfRelativePath is already relative to the download directory, so relativePath is
            // not added to it.
            val opfFile = File(epubInfo.downloadLocation, opfRelativePath)
            fis = FileInputStream(opfFile)

            val decryptedBytes = drmManager.decrypt(IOUtils.toByteArray(fis))
            bais = ByteArrayInputStream(decryptedBytes)

            val root = SAXBuilder().build(bais).rootElement
            // Children are visited in document order. A cover meta in metadata therefore marks a
            // manifest item only if metadata comes before the manifest. A spine toc attribute
            // replaces any nav id taken from the manifest.
            listOPFChildren(root)
        } finally {
            try {
                IOUtils.closeQuietly(fis)
            } catch (ignored: Throwable) { }
            try {
                IOUtils.closeQuietly(bais)
            } catch (ignored: Throwable) { }
        }

        if (spineIds.isEmpty()) {
            throw Exception("Spine not found!")
        }

        if (ncxId.isBlank()) {
            throw Exception("NCX id not found!")
        }

        val ncxHref = manifestItems[ncxId]?.href ?: throw Exception("NCX href not found!")
        try {
            // For example, "Text/toc.ncx" gives "Text/". An href without a slash leaves
            // tocRelativePath empty.
            val lastIndexOfSlash = ncxHref.lastIndexOf("/")
            if (lastIndexOfSlash > -1) {
                tocRelativePath = ncxHref.substring(0, lastIndexOfSlash + 1)
            }
        } catch (ignored: Throwable) { }

        try {
            // The navigation href is relative to the OPF directory, so relativePath is put in
            // front of it.
            val tocFile = File(epubInfo.downloadLocation, relativePath + ncxHref)
            fis = FileInputStream(tocFile)

            val decryptedBytes = drmManager.decrypt(IOUtils.toByteArray(fis))
            bais = ByteArrayInputStream(decryptedBytes)

            val root = SAXBuilder().build(bais).rootElement

            // The choice is made by substring. An href containing ".ncx" is treated as NCX even if
            // it also contains ".xhtml".
            when {
                ncxHref.contains(".ncx") -> parseNCX(root)
                ncxHref.contains(".xhtml") -> parseXHTML(root)
                else -> throw Exception("INVALID TOC FILE: $ncxHref")
            }
        } finally {
            try {
                IOUtils.closeQuietly(fis)
            } catch (ignored: Throwable) { }
            try {
                IOUtils.closeQuietly(bais)
            } catch (ignored: Throwable) { }
        }

        if (!epubInfo.isFixedLayout) {
            val spineList = mutableListOf<Spine>()
            val spineIdsSize = spineIds.size
            for (i in 0 until spineIdsSize) {
                val spineId = spineIds[i]
                // Spine ids with no manifest entry, or with a blank href, are skipped. The index i
                // still counts them, so each Spine keeps its position in spineIds.
                val spineHref = manifestItems[spineId]?.href

                if (spineHref != null && spineHref.isNotBlank()) {
                    val href = relativePath + spineHref
                    spineList.add(
                        Spine(
                            spineId,
                            i,
                            href,
                            findTargetChapter(chapters, href)?.title ?: ""
                        )
                    )
                }
            }
            return EBook(
                relativePath,
                coverArtPath,
                epubInfo.isReadAlong,
                spine = spineList,
                chapters = chapters
            )
        } else {
            // Fixed layout: one page per spine item, with its read-along overlay as JSON
            val pageList = mutableListOf<Page>()
            val spineIdsSize = spineIds.size
            for (i in 0 until spineIdsSize) {
                try {
                    // A missing manifest entry throws here. The catch below drops only this page
                    // and the loop goes on.
                    val manifestItem = manifestItems[spineIds[i]]!!
                    val mediaOverlayId = manifestItem.mediaOverlayId
                    val spineHref = manifestItem.href

                    if (spineHref.isBlank()) throw Exception()

                    val href = relativePath + spineHref

                    var mediaOverlay = "[]"
                    if (!mediaOverlayId.isBlank()) {
                        // The overlay is removed so it is used at most once. A later page with the
                        // same overlay id gets "[]".
                        mediaOverlays.remove(mediaOverlayId)?.let { ja ->
                            val transformedJsonArray = JSONArray()
                            val size = ja.length()
                            for (j in 0 until size) {
                                val obj = ja.getJSONObject(j)
                                // SMIL src values are bare file names. For example, "a.mp3" is
                                // looked up as "audio/a.mp3" and stored as "/OEBPS/audio/a.mp3".
                                val audioTrackName = audioTracks[obj.optString("src", "")]
                                obj.put("src", relativePath + audioTrackName)
                                transformedJsonArray.put(obj)
                            }
                            mediaOverlay = transformedJsonArray.toString()
                        }
                    }

                    // The viewport is read only until one page gives both dimensions. If
                    // parseViewPort throws, the catch below drops that page.
                    if (width == 0 || height == 0) {
                        // href starts with a slash, so plain concatenation forms the file path.
                        parseViewPort(epubInfo.downloadLocation + href)
                    }

                    pageList.add(Page(href, mediaOverlayId, mediaOverlay))
                } catch (ignored: Throwable) { }
            }
            return EBook(
                relativePath,
                coverArtPath,
                epubInfo.isReadAlong,
                pages = pageList,
                contentWidth = width,
                contentHeight = height,
                mediaOverlayClass = mediaActiveClass
            )
        }
    }

    /**
     * Searches down the OPF tree until it reaches a manifest, spine or metadata element, and
     * handles that element's direct children. Elements with no children end the search on their
     * branch.
     */
    private fun listOPFChildren(e: Element) {
        if (e.children.size == 0) {
            return
        }

        if (e.name.equals("manifest", true)) {
            for (ee in e.children) {
                val mediaType = ee.getAttributeValue("media-type")
                // SMIL files are parsed at once. Any failure is swallowed, so that item simply has
                // no overlay entry.
                if (mediaType == "application/smil+xml") {
                    var fis: FileInputStream? = null
                    try {
                        val smilFileName = epubInfo.downloadLocation + relativePath + ee.getAttributeValue("href")
                        fis = FileInputStream(File(smilFileName))

                        val decryptedBytes = drmManager.decrypt(IOUtils.toByteArray(fis))
                        val bais = ByteArrayInputStream(decryptedBytes)

                        val smilRoot = SAXBuilder().build(bais).rootElement
                        val mediaOverlayJsonArray = JSONArray()
                        listSMILChildren(smilRoot, mediaOverlayJsonArray)
                        // Keyed by the SMIL item's own id, which content items refer to through
                        // their media-overlay attribute.
                        mediaOverlays[ee.getAttributeValue("id")] = mediaOverlayJsonArray
                    } catch (ignored: Throwable) { } finally {
                        try {
                            IOUtils.closeQuietly(fis)
                        } catch (ignored: Throwable) { }
                    }
                } else if (mediaType.contains("audio")) {
                    val href = ee.getAttributeValue("href")
                    val filename =
                        if (href.contains("/")) href.substring(href.lastIndexOf("/") + 1) else href
                    audioTracks[filename] = href
                } else {
                    val id = ee.getAttributeValue("id")
                    val href = ee.getAttributeValue("href")
                    val mediaOverlayId = ee.getAttributeValue("media-overlay") ?: ""
                    manifestItems[id] = ManifestItem(href ?: "", mediaOverlayId)

                    // An item is the cover if its id matches the metadata cover id, or if its
                    // whitespace-separated properties include cover-image, as in "cover-image
                    // svg".
                    if (id.equals(coverArtEntryId, true) ||
                        ee.getAttributeValue("properties")?.trim()?.split(Regex("\\s+"))
                            ?.any { it.equals("cover-image", true) } == true
                    ) {
                        coverArtPath = href
                    }

                    // Only the first item whose properties equal "nav" is used, and only while no
                    // id is set.
                    if (ncxId.isBlank() && ee.getAttributeValue("properties").equals("nav", true)) {
                        ncxId = id
                    }
                }
            }
        } else if (e.name.equals("spine", true)) {
            // A toc attribute always replaces the current ncxId.
            val tocId = e.getAttributeValue("toc")
            if (tocId != null) {
                ncxId = tocId
            }
            for (ee in e.children) {
                val spineId = ee.getAttributeValue("idref")
                spineIds.add(spineId)
            }
        } else if (e.name.equals("metadata", true) || e.name.equals("opf:metadata", true)) {
            for (ee in e.children) {
                if (ee.getAttributeValue("name").equals("cover", true)) {
                    coverArtEntryId = ee.getAttributeValue("content")
                } else if (ee.getAttributeValue("property") == "media:active-class") {
                    ee.text?.let { mediaActiveClass = it }
                }
            }
        } else {
            for (ee in e.children) {
                listOPFChildren(ee)
            }
        }
    }

    /**
     * Turns each par element into one JSON object appended in document order. Other elements are
     * searched recursively, and elements with no children are ignored.
     */
    private fun listSMILChildren(e: Element, jsonArray: JSONArray) {
        if (e.children.size == 0) {
            return
        }
        if (e.name.equals("par", true)) {
            var id = ""
            var src = ""
            var start = 0
            var end = 0
            for (ee in e.children) {
                if (ee.name.equals("text", true)) {
                    val href = ee.getAttributeValue("src")
                    // "ch1.xhtml#p3" gives "p3". Without a '#', indexOf returns -1, so the whole
                    // href is kept.
                    id = href.substring(href.indexOf("#") + 1)
                } else if (ee.name.equals("audio", true)) {
                    src = ee.getAttributeValue("src")
                    // Reduced to the file name so that it matches the keys in audioTracks.
                    src = if (src.contains("/")) src.substring(src.lastIndexOf("/") + 1) else src
                    start = convertSMILValueToMilliSeconds(ee.getAttributeValue("clipBegin"))
                    end = convertSMILValueToMilliSeconds(ee.getAttributeValue("clipEnd"))
                }
            }
            // A par with no text child keeps id "". A par with no audio child keeps an empty src
            // and 0 for both times.
            val jsonObject = JSONObject()
            jsonObject.put("id", id)
            jsonObject.put("src", src)
            jsonObject.put("clipBegin", start)
            jsonObject.put("clipEnd", end)
            jsonArray.put(jsonObject)
        } else {
            for (ee in e.children) {
                listSMILChildren(ee, jsonArray)
            }
        }
    }

    // Reads the page size from the <meta name="viewport"> tag in <head>
    private fun listXHTMLContentChildren(e: Element): Boolean {
        if (e.children.size == 0) {
            return false
        }

        if (e.name.equals("head", true)) {
            val metaViewport = e.children.firstOrNull {
                it.name.equals("meta", ignoreCase = true) && "viewport".equals(
                    it.getAttributeValue("name"),
                    ignoreCase = true
                )
            } ?: return true

            val content = metaViewport.getAttributeValue("content")

            val dimension = Point(0, 0)
            val buffer = StringBuilder()
            var temp = ""
            // Tab, space, comma and '=' separate the tokens. For example, "width=1024, height=768"
            // gives width, 1024, height, 768, so x becomes 1024 and y becomes 768.
            val contentTrim = content.trim { it <= ' ' }
            for (i in 0 until contentTrim.length) {
                if (contentTrim[i] == '\t' || contentTrim[i] == ' ' || contentTrim[i] == ',' || contentTrim[i] == '=') {
                    if (buffer.isNotEmpty()) {
                        val piece = buffer.toString().lowercase(Locale.getDefault())
                        // A width or height key is remembered in temp. The next non-key token is
                        // converted and stored for that key.
                        if (piece == "width" || piece == "height") {
                            temp = piece
                        } else {
                            if (temp == "width") {
                                dimension.x = HTMLViewportUtil.convertStringDimensionToInteger(piece)
                            } else if (temp == "height") {
                                dimension.y = HTMLViewportUtil.convertStringDimensionToInteger(piece)
                            }
                        }
                        buffer.setLength(0)
                    }
                } else {
                    buffer.append(contentTrim[i])
                }
            }
            // The last token has no separator after it, so it is handled here.
            if (buffer.isNotEmpty()) {
                if (temp == "width") {
                    dimension.x = HTMLViewportUtil.convertStringDimensionToInteger(buffer.toString())
                } else if (temp == "height") {
                    dimension.y = HTMLViewportUtil.convertStringDimensionToInteger(buffer.toString())
                }
            }
            if (dimension.x > 0 && dimension.y > 0) {
                width = dimension.x
                height = dimension.y
            } else {
                throw Exception("### FAILED TO PARSE VIEWPORT ###")
            }
            return true
        } else {
            for (ee in e.children) {
                if (listXHTMLContentChildren(ee)) return true
            }
            return false
        }
    }

    /**
     * Any failure is recorded by its message in ErrorLogger's list, and null is returned instead
     * of a partial book.
     */
    fun parse(epubInfo: EpubInfo): EBook? {
        // This must be set before generateEbook, because every file path starts from
        // downloadLocation.
        this.epubInfo = epubInfo

        return try {
            generateEbook()
        } catch (e: Throwable) {
            ErrorLogger.getInstance().logError(e.message)
            null
        }
    }

    /**
     * Finds the container element anywhere in the tree and handles only its rootfiles children.
     */
    private fun parseContainerXMLChildren(e: Element) {
        if (e.children.size == 0) {
            return
        }
        if (e.name.equals("container", true)) {
            e.children
                .filter { it.name.equals("rootfiles", true) }
                .flatMap { it.children }
                .firstOrNull {
                    it.name.equals("rootfile", true)
                        && it.getAttributeValue("media-type")
                        .equals("application/oebps-package+xml", true)
                }?.apply {
                    // "OEBPS/content.opf" gives relativePath "/OEBPS/".
                    opfRelativePath = getAttributeValue("full-path")
                    if (opfRelativePath.contains("/")) {
                        val indexOfSlash = opfRelativePath.lastIndexOf("/")
                        val base = opfRelativePath.substring(0, indexOfSlash)
                        relativePath = "/$base/"
                    } else {
                        relativePath = "/"
                    }
                }
        } else {
            for (ee in e.children) {
                parseContainerXMLChildren(ee)
            }
        }
    }

    /**
     * Only direct children of the root named navMap, in any letter case, are searched. Each
     * top-level navPoint starts at level 0.
     */
    private fun parseNCX(e: Element) {
        e.children.firstOrNull { it.name.equals("navmap", true) }?.apply {
            for (ee in children) {
                parseNCXNavPoint(ee, 0)
            }
        }
    }

    /**
     * Children are handled in order, so a navLabel must come before content to give the chapter
     * its title. A nested navPoint is added after its parent's chapter, one level deeper. An
     * exception stops only the rest of this navPoint's children.
     */
    private fun parseNCXNavPoint(e: Element, level: Int) {
        try {
            var title = ""
            for (ee in e.children) {
                if (ee.name.equals("navlabel", true)) {
                    title = ee.children[0].value
                } else if (ee.name.equals("content", true)) {
                    chapters.add(
                        Chapter(
                            title,
                            (relativePath + tocRelativePath + ee.getAttributeValue("src")),
                            level
                        )
                    )
                } else if (ee.name.equals("navpoint", true)) {
                    parseNCXNavPoint(ee, level + 1)
                }
            }
        } catch (ignored: Throwable) { }
    }

    /**
     * Adds each li's a link as a Chapter at this level, titled by the link's text. Nested ol lists
     * are read one level deeper. The path is relativePath plus the href.
     */
    private fun parseOL(e: Element, level: Int) {
        for (ee in e.children) {
            if (ee.name.equals("li", true)) {
                for (eee in ee.children) {
                    if (eee.name.equals("a", true)) {
                        try {
                            chapters.add(
                                Chapter(
                                    eee.value,
                                    (relativePath + eee.getAttributeValue("href")),
                                    level
                                )
                            )
                        } catch (ignored: Throwable) { }
                    } else if (eee.name.equals("ol", true)) {
                        parseOL(eee, level + 1)
                    }
                }
            }
        }
    }

    /**
     * fileName is the full path to the XHTML file. If the file gives no positive width and height,
     * this throws.
     */
    private fun parseViewPort(fileName: String) {
        var fis: FileInputStream? = null
        try {
            val xhtmlFileName = fileName
            fis = FileInputStream(xhtmlFileName)

            val decryptedBytes = drmManager.decrypt(IOUtils.toByteArray(fis))
            val bais = ByteArrayInputStream(decryptedBytes)

            val xhtmlRoot = SAXBuilder().build(bais).rootElement
            listXHTMLContentChildren(xhtmlRoot)
        } finally {
            try {
                IOUtils.closeQuietly(fis)
            } catch (ignored: Throwable) { }
        }

        if (width == 0 || height == 0) {
            throw Exception("Failed to parse viewport!!!")
        }
    }

    /**
     * Searches down until it reaches ol elements. Lists nested inside them are left to parseOL.
     */
    private fun parseXHTML(e: Element) {
        for (ee in e.children) {
            if (ee.name.equals("ol", true)) {
                parseOL(ee, 0)
            } else {
                parseXHTML(ee)
            }
        }
    }

}
