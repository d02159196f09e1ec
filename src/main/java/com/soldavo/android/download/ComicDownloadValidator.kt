package com.soldavo.android.download

import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.ebook.BookDrmManagerImpl
import com.soldavo.android.service.Framework
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException

/**
 * Checks a downloaded comic (DownloadsUtil's corrupt-download check): its navigation.json must
 * decrypt and parse, and every page file it lists must be in the download directory.
 */
class ComicDownloadValidator {

    val downloadsDataStore: DownloadsDataStore = Framework.instance.downloadsDataStore

    /**
     * Throws when navigation.json is missing or unreadable or a listed page file is absent.
     */
    fun validateComicDownload(content: PlayableContent, directory: String) {
        val bytes = BookDrmManagerImpl(content).decrypt(File(directory, "navigation.json").readBytes())
        val pages = JSONObject(String(bytes)).getJSONArray("pages")
        for (i in 0 until pages.length()) {
            val file = File(directory, pages.getJSONObject(i).getString("filename"))
            if (!file.exists()) throw FileNotFoundException(file.absolutePath)
        }
    }
}
