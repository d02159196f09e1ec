package com.soldavo.android.dash

import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.service.Framework
import org.jdom2.Element
import org.jdom2.input.SAXBuilder
import java.io.File
import java.io.FileNotFoundException

/**
 * Checks a downloaded audio or video title (DownloadsUtil's corrupt-download check): the saved
 * Manifest.mpd must parse and every audio/mp4 and video/mp4 Representation it lists must have its
 * file (the trimmed BaseURL name) beside it.
 */
class DashDownloadValidator {

    val downloadsDataStore: DownloadsDataStore = Framework.instance.downloadsDataStore

    /**
     * Throws when the manifest is missing or unreadable or a listed file is absent; returns the
     * files it found.
     */
    fun internalParseDownload(directory: String): List<File> {
        val builder = SAXBuilder()
        // a manifest never needs external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false)
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        val files = ArrayList<File>()
        collect(builder.build(File(directory, "Manifest.mpd")).rootElement, directory, files)
        return files
    }

    private fun collect(element: Element, directory: String, files: MutableList<File>) {
        val mimeType = element.getAttributeValue("mimeType")
        if (element.name == "AdaptationSet" && (mimeType == "audio/mp4" || mimeType == "video/mp4")) {
            for (representation in element.children.filter { it.name == "Representation" }) {
                val baseUrl = representation.children.firstOrNull { it.name == "BaseURL" } ?: continue
                val file = File(directory, baseUrl.text)
                if (!file.exists()) throw FileNotFoundException(file.absolutePath)
                files.add(file)
            }
        } else {
            element.children.forEach { collect(it, directory, files) }
        }
    }
}
