/*
 * Download check result; every field defaults to false or empty.
 */
package com.soldavo.android.download

data class DownloadCheckResponse(
        val successful: Boolean = false,
        val downloadUrl: String = "",
        val failureReason: String = "")
