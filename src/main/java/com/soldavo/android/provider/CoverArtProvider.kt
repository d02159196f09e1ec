/*
 * Exposes downloaded cover art to other apps as content URIs and serves the files back. getUri
 * rewrites a downloaded file's path by swapping its mount point's location for the download_path
 * placeholder. openFile reverses that: it checks the caller, tries each mount point in turn and
 * opens the first matching existing file that stays inside its mount point. Only image-type files
 * are opened, read-only. Both directions load mount points with loadMountPoints, so a file is
 * reachable only while its mount point is listed. The query, insert, delete, update and getType
 * methods do nothing.
 */
package com.soldavo.android.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.ParcelFileDescriptor
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.service.Framework
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URLConnection
import kotlin.coroutines.EmptyCoroutineContext

class CoverArtProvider : ContentProvider() {

    companion object {
        /**
         * Null for absent art. A downloaded title's art is a file on a mount point; it is handed
         * out as a content URI of this provider, with "download_path" in place of the mount
         * point's location, so media clients can read it through openFile. Other art keeps its
         * web URL.
         */
        fun getUri(coverArt: String?, downloaded: Boolean): Uri? {
            if (coverArt == null) return null
            if (!downloaded) return Uri.parse(coverArt)
            // runBlocking blocks the calling thread until mount points load; the first location
            // prefixing the path wins, and art under no mount point yields null. Example:
            // /storage/x/covers/1.jpg with mount /storage/x becomes path
            // download_path/covers/1.jpg.
            val mountPoint = runBlocking(EmptyCoroutineContext) { loadMountPoints() }
                .firstOrNull { coverArt.startsWith(it.location) } ?: return null
            return Uri.Builder()
                .scheme("content")
                .authority("com.soldavo.android.coverart")
                .path(coverArt.replaceFirst(mountPoint.location, "download_path"))
                .build()
        }
    }

    /**
     * Set in onCreate; openFile uses it to refuse callers whose uid and package it does not
     * accept.
     */
    lateinit var validator: BoundsRule

    override fun onCreate(): Boolean {
        // Falls back to Framework.applicationContext when the provider has no context.
        validator = BoundsRule(context ?: Framework.applicationContext)
        return true
    }

    /**
     * Only file access is served; this and the other data methods answer null or 0.
     */
    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(
        uri: Uri,
        values: ContentValues?
    ): Uri? {
        return null
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String?>?
    ): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String?>?
    ): Int {
        return 0
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val callingPackage = callingPackage
        var file: File
        // A caller must report a package name and pass isKnownCaller for its Binder uid, otherwise
        // it gets the same exception as for a missing file.
        if (callingPackage == null || !validator.isKnownCaller(Binder.getCallingUid(), callingPackage)) {
            throw FileNotFoundException()
        }
        // Only paths containing the placeholder, as built by getUri, can resolve; all others are
        // refused.
        if (uri.path?.contains("download_path") ?: false) {
            var fileExists = false
            val mountPoints = runBlocking(EmptyCoroutineContext) { loadMountPoints() }
            file = File("")
            // The placeholder in the path is resolved against each mount point until an existing file is found
            for (mountPoint in mountPoints) {
                file = File(uri.path?.replace("download_path", mountPoint.location) ?: "")
                // Example: /download_path/covers/1.jpg becomes /storage/x/covers/1.jpg for mount
                // /storage/x; the canonical check rejects paths that climb out via .. or links.
                if (isWithinMountPoint(file, mountPoint.location) && file.exists()) {
                    fileExists = true
                    break
                }
            }
            if (!fileExists) {
                throw FileNotFoundException()
            }
        } else {
            throw FileNotFoundException()
        }
        // The type is guessed from the name alone: cover.jpg gives image/jpeg and opens, while an
        // unknown extension gives null and is refused.
        val type = URLConnection.guessContentTypeFromName(file.name)
        if (type?.startsWith("image") == true) {
            // Opened read-only whatever mode the caller asked for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        throw FileNotFoundException()
    }

    /**
     * Both paths are made canonical before comparing, and an IOException counts as outside.
     */
    private fun isWithinMountPoint(file: File, location: String): Boolean {
        return try {
            val basePath = File(location).canonicalPath
            val filePath = file.canonicalPath
            // Appending a separator makes base /mnt/a match /mnt/a/b.jpg but not /mnt/ab.jpg;
            // trimEnd avoids a doubled separator when the location ends in one.
            filePath == basePath ||
                filePath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
        } catch (e: IOException) {
            false
        }
    }
}
