/*
 * Rewrites a DASH manifest for offline playback. The download path fetches the manifest from a URL
 * and walks down to each AdaptationSet. There it keeps one representation per audio or video set
 * and every subtitle representation, and cuts each BaseURL to its last path segment. It records a
 * download URL and local file pair for each kept representation, then saves the edited manifest.
 * The clean path re-reads a saved manifest and drops representations whose local file is missing.
 * Both paths set the shared fields at the start of the call, and the private helpers read them.
 */
package com.soldavo.android.dash

import android.text.TextUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

import org.jdom2.Attribute
import org.jdom2.Element
import org.jdom2.JDOMException
import org.jdom2.Namespace
import org.jdom2.Text
import org.jdom2.input.SAXBuilder
import org.jdom2.output.Format
import org.jdom2.output.XMLOutputter

class DashManifestProcessor {

    /**
     * Holds the pairs collected by the latest download call; that call returns this same list
     * instance.
     */
    private var representations: MutableList<DashRepresentation> = ArrayList()
    private var mediaKey: String = ""
    private var downloadLocation: String = ""


    /**
     * A set typed OTHER is left in the document untouched, and nothing is recorded for it.
     */
    enum class AdaptationSetType {
        AUDIO, VIDEO, SUBTITLE, OTHER
    }

    /**
     * localFile is downloadLocation joined with the trimmed BaseURL, so it matches the name that
     * the saved manifest refers to.
     */
    data class DashRepresentation(var downloadUrl: String, var localFile: File) {}


    @Throws(IOException::class, JDOMException::class)
    fun downloadAndExtractRepresentations(mediaKey: String, downloadLocation: String) : MutableList<DashRepresentation> {
        this.mediaKey = mediaKey
        this.downloadLocation = downloadLocation
        // Replaced on each call so results from an earlier manifest are not carried into this one.
        representations = ArrayList()

        var outputStream: FileOutputStream? = null
        try {
            // Written only after parsing, so the saved copy already holds the trimmed BaseURLs and
            // the removed representations.
            val manifestFile = File(downloadLocation, "Manifest.mpd")
            val jdomBuilder = SAXBuilder()
            // a manifest never needs external entities
            jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false)
            jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            val jdomDocument = jdomBuilder.build(URL(getStreamingDashManifestUrl(mediaKey)))
            val rootElement = jdomDocument.rootElement
            parseManifestElement(rootElement, false)

            val jdomOutputter = XMLOutputter()
            // The target directory may not exist yet; it is created before the stream is opened.
            manifestFile.parentFile.mkdirs()
            outputStream = FileOutputStream(manifestFile)
            jdomOutputter.format = Format.getPrettyFormat()
            jdomOutputter.output(jdomDocument, outputStream)
        } finally {
            try {
                outputStream!!.close()
            } catch (e: Throwable) {
            }
        }
        return representations
    }


    fun cleanAlreadyDownloadedManifest(manifest: File) {
        var outputStream: FileOutputStream? = null
        // Any failure propagates to the caller.
        try {
            val jdomBuilder = SAXBuilder()
            // a manifest never needs external entities
            jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false)
            jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            val jdomDocument = jdomBuilder.build(manifest)
            // Must be set before parsing, because isRepresentationDownloaded resolves names
            // against this folder.
            downloadLocation = manifest.parentFile!!.absolutePath
            val rootElement = jdomDocument.rootElement
            parseManifestElement(rootElement, true)

            val jdomOutputter = XMLOutputter()
            // the manifest is only overwritten once it has been read
            outputStream = FileOutputStream(manifest)
            jdomOutputter.format = Format.getPrettyFormat()
            jdomOutputter.output(jdomDocument, outputStream)
        } catch (e: Throwable) {
            throw e
        } finally {
            try {
                outputStream!!.close()
            } catch (e: Throwable) {
            }
        }
    }


    private fun parseManifestElement(element: Element, prune: Boolean) {
        // A childless element ends the walk, so an AdaptationSet with no children is never passed
        // to parseAndPruneAdaptationSet.
        if (element.children.isEmpty()) return
        // Descent stops at an AdaptationSet; its Representation children are handled one level
        // down by the helpers.
        if (element.name != "AdaptationSet") {
            element.children.forEach { parseManifestElement(it, prune) }
        } else {
            parseAndPruneAdaptationSet(element, prune)
        }
    }

    private fun parseAndPruneAdaptationSet(element: Element, prune: Boolean) {
        fun getMimeType(): Attribute? {
            return element.getAttribute("mimeType", Namespace.NO_NAMESPACE)
        }

        val mimeTypeAttribute = getMimeType()
        // A set with no mimeType attribute is left unchanged and yields no download.
        if (mimeTypeAttribute != null && !TextUtils.isEmpty(mimeTypeAttribute.name)) {
            // Matching is exact, so a value such as "video/mp4; codecs=x" falls to OTHER.
            val adaptationSetType = when (mimeTypeAttribute.value) {
                "audio/mp4" -> AdaptationSetType.AUDIO
                "video/mp4" -> AdaptationSetType.VIDEO
                "text/vtt" -> AdaptationSetType.SUBTITLE
                else -> AdaptationSetType.OTHER
            }

            if (adaptationSetType == AdaptationSetType.OTHER) {
                // we need no more info from this adaptation set
                return
            }

            if (prune) {
                pruneNonDownloadedRepresentations(element)
            } else {
                parseAndGenerateRepresentation(element, adaptationSetType)
            }
        }
    }

    private fun parseAndGenerateRepresentation(element: Element, adaptationSetType: AdaptationSetType) {
        // Cleared after the first Representation even when it has no BaseURL. For three video
        // representations, the first is recorded and the other two are removed.
        var first = true
        element.children.iterator().let {
            while (it.hasNext()) {
                val nextElement = it.next()
                if ("Representation" == nextElement.name) {
                    // only the first representation is kept, except for subtitles
                    if (first || adaptationSetType == AdaptationSetType.SUBTITLE) {
                        val baseUrlElement = nextElement.children.firstOrNull { it.name == "BaseURL" }
                        if (baseUrlElement != null) {
                            // Built from the full BaseURL text before trimming. With
                            // "v/720/seg.mp4", the URL uses that full path, while the local file
                            // is downloadLocation/seg.mp4.
                            val downloadUrl = getStreamingDashFileUrl(mediaKey, baseUrlElement.text)
                            trimUrlForOfflinePlayback(baseUrlElement)
                            representations.add(DashRepresentation(downloadUrl, File(downloadLocation, baseUrlElement.text)))
                        }
                    } else {
                        // Removing through the iterator keeps the loop valid while the element's
                        // child list changes.
                        it.remove()
                    }
                    first = false
                }
            }
        }
    }

    private fun pruneNonDownloadedRepresentations(element: Element) {
        element.children.iterator().let {
            while (it.hasNext()) {
                val nextElement = it.next()
                if ("Representation" == nextElement.name) {
                    // A Representation without a BaseURL is kept when pruning.
                    val baseUrlElement = nextElement.children.firstOrNull { it.name == "BaseURL" }
                    if (baseUrlElement != null) {
                        // Trimming comes before the existence check so the lookup uses the same
                        // file name the download produced; on an already trimmed URL it returns at
                        // once.
                        trimUrlForOfflinePlayback(baseUrlElement)
                        if (!isRepresentationDownloaded(baseUrlElement)) {
                            it.remove()
                        }
                    }
                }
            }
        }
    }

    private fun isRepresentationDownloaded(element: Element): Boolean {
        return File(downloadLocation, element.text).exists()
    }

    private fun trimUrlForOfflinePlayback(element: Element) {
        // Text without a slash is already a bare file name and is left as is.
        if (!element.text.contains("/")) return
        val downloadBaseUrl = element.text.substring(element.text.lastIndexOf("/") + 1)
        // The content is replaced by a single Text node, so "a/b/c.m4s" becomes "c.m4s"; a
        // trailing slash leaves empty text.
        element.content.clear()
        element.content.add(Text(downloadBaseUrl))
    }

}
