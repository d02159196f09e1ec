/*
 * Decides whether a downloaded ebook is usable by reading its decrypted EPUB container and package
 * files from disk. isDownloadForContentValid resets the shared fields, sets the download folder
 * and a DRM manager, then calls determineOPFPath. That method parses container.xml to find the
 * package file and its folder, calls parseOPF to fill the manifest and spine, and then counts
 * missing spine files. Any exception, including the missing-file check, makes validation return
 * false.
 */
package com.soldavo.android.download

import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.ebook.BookDrmManagerImpl
import com.soldavo.android.service.Framework
import org.apache.commons.io.IOUtils
import org.jdom2.Element
import org.jdom2.input.SAXBuilder
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream

class EbookDownloadValidator {

    /**
     * Set by isDownloadForContentValid; reading it before then throws, because both parse methods
     * decrypt through it.
     */
    lateinit var drmManager: BookDrmManagerImpl

    val downloadsDataStore: DownloadsDataStore = Framework.instance.downloadsDataStore
    var downloadLocation: String = ""
    var relativePath: String = ""
    var opfRelativePath: String = ""

    /**
     * Maps each manifest item id to its href in document order; a repeated id keeps the last href.
     */
    val manifestHrefs = LinkedHashMap<String, String>()
    /**
     * Holds spine idrefs in reading order; its size is the denominator of the missing-file ratio.
     */
    val spineIds = ArrayList<String>()

    suspend fun isDownloadForContentValid(content: PlayableContent): Boolean {
        try {
            if (content.kindName !== KindName.EBOOK) {
                return false
            }

            if (Framework.instance.downloadManager.isTitleDownloaded(content.contentId)) {

                // State is kept on the instance, so it is cleared here to keep a previous title's
                // entries out of this check.
                downloadLocation = ""
                relativePath = ""
                opfRelativePath = ""
                manifestHrefs.clear()
                spineIds.clear()

                // The !! throws when no location is stored; the catch below turns that into false.
                downloadLocation = downloadsDataStore.getDownloadLocation(content.contentId)!!
                drmManager = BookDrmManagerImpl(content)

                determineOPFPath()
                // True only when determineOPFPath returned without throwing.
                return true
            }
        } catch (e: Throwable) {
        }
        return false
    }

    // Fails when more than half of the spine entries point to files that are not on disk.
    fun determineOPFPath() {
        var fis: FileInputStream? = null
        var bais: ByteArrayInputStream?
        bais = null

        try {
            var containerPath = "$downloadLocation/META-INF/container.xml"
            var containerFile = File(containerPath)
            fis = FileInputStream(containerFile)

            val bytes = IOUtils.toByteArray(fis)
            // container.xml is stored encrypted and must be decrypted before it can be parsed.
            val decryptedBytes = drmManager.decrypt(bytes)
            bais = ByteArrayInputStream(decryptedBytes)

            // External entities and external DTD loading are disabled, so the parse reads only the
            // decrypted bytes.
            val inputStream = SAXBuilder()
            inputStream.setFeature("http://xml.org/sax/features/external-general-entities", false)
            inputStream.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            inputStream.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            val document = inputStream.build(bais)
            // Sets opfRelativePath and relativePath, which parseOPF and the path building below
            // depend on.
            parseContainerXMLChildren(document.rootElement)
            parseOPF()

            var missingHrefCount = 0

            for (id in spineIds) {
                val href = manifestHrefs[id]
                // A spine id with no href or a blank href is not counted as missing, but it still
                // counts in spineIds.size.
                if (href != null && !href.isBlank()) {
                    // For example, relativePath "/OEBPS/" and href "ch1.xhtml" give
                    // File(downloadLocation, "/OEBPS/ch1.xhtml").
                    val path = "$relativePath$href"
                    val hrefFile = File(downloadLocation, path)
                    if (!hrefFile.exists()) {
                        missingHrefCount++
                    }
                }
            }

            // For example, 3 missing of 5 gives 0.6 and throws, while 2 of 4 gives exactly 0.5 and
            // passes. An empty spine gives 0/0 = NaN, which is not > 0.5, so it passes.
            val percentMissing = missingHrefCount.toFloat() / spineIds.size.toFloat()
            if (percentMissing > 0.5f) {
                throw Exception("TOO MANY MISSING FILES!!")
            }
        } finally {
            // Each stream is closed in its own try, so a failure on one still closes the other.
            try {
                IOUtils.closeQuietly(fis)
            } catch (e: Throwable) {
            }
            try {
                IOUtils.closeQuietly(bais)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Walks the OPF tree depth first. It stops descending at manifest and spine, reading only
     * their direct children.
     */
    fun listOPFChildren(parent: Element) {
        var children = parent.children
        // A leaf element ends this branch of the recursion.
        if (parent.children.size == 0) {
            return
        }

        if (parent.name == "manifest") {
            val manifestHrefs = this.manifestHrefs
            children = parent.children
            for (child in children) {
                manifestHrefs[child.getAttributeValue("id")] = child.getAttributeValue("href")
            }
            return
        }

        if (parent.name == "spine") {
            val spineIds = this.spineIds
            children = parent.children
            for (child in children) {
                spineIds.add(child.getAttributeValue("idref"))
            }
            return
        }

        children = parent.children
        for (child in children) {
            listOPFChildren(child)
        }
    }

    /**
     * Searches depth first for container, then rootfiles, then a rootfile whose media type marks
     * the package document. The first match wins.
     */
    fun parseContainerXMLChildren(parent: Element) {
        var children = parent.children
        if (parent.children.size == 0) {
            return
        }

        if (parent.name == "container") {
            children = parent.children
            for (child in children) {
                if (child.name == "rootfiles") {
                    for (rootFileChild in child.children) {
                        if ((rootFileChild.name == "rootfile")
                            && (rootFileChild.getAttributeValue("media-type") == "application/oebps-package+xml")
                        ) {
                            opfRelativePath = rootFileChild.getAttributeValue("full-path")
                            if (opfRelativePath.contains("/")) {
                                // For example, "OEBPS/text/content.opf" gives "/OEBPS/text/", and
                                // "content.opf" gives "/".
                                relativePath = "/" + opfRelativePath.substring(0, opfRelativePath.lastIndexOf("/")) + "/"
                            } else {
                                relativePath = "/"
                            }
                            return
                        }
                    }
                }
            }
        }

        // When no matching rootfile was found, the search continues into every child.
        children = parent.children
        for (child in children) {
            parseContainerXMLChildren(child)
        }
    }

    fun parseOPF() {
        var fis: FileInputStream? = null
        var bais: ByteArrayInputStream?
        bais = null

        try {
            // The full-path value from container.xml is resolved against the download folder.
            var opfPath = "$downloadLocation/$opfRelativePath"
            var opfFile = File(opfPath)
            fis = FileInputStream(opfFile)

            val bytes = IOUtils.toByteArray(fis)
            // The OPF is decrypted with the same manager as container.xml.
            val decryptedBytes = drmManager.decrypt(bytes)
            bais = ByteArrayInputStream(decryptedBytes)

            val inputStream = SAXBuilder()
            inputStream.setFeature("http://xml.org/sax/features/external-general-entities", false)
            inputStream.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            inputStream.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            val document = inputStream.build(bais)
            listOPFChildren(document.rootElement)
        } finally {
            try {
                IOUtils.closeQuietly(fis)
            } catch (e: Throwable) {
            }
            try {
                IOUtils.closeQuietly(bais)
            } catch (e: Throwable) {
            }
        }
    }
}
