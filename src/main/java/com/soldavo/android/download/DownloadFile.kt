/*
 * Tracks one download's path, URL, and mutable progress and total size, both starting at zero.
 */
package com.soldavo.android.download

data class DownloadFile(val filePath: String,
                        val downloadUrl: String,
                        var downloadProgress: Long = 0,
                        var downloadTotalSize: Long = 0)
