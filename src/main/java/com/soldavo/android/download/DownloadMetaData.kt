/*
 * Holds the mutable download record for one content id: its files, byte counts, processing
 * percent, state and any failure reason.
 */
package com.soldavo.android.download

data class DownloadMetaData(
        val contentId: Long,
        var downloadBaseLocation: String = "",
        var downloadFiles: List<DownloadFile> = emptyList(),
        var downloadProgress: Long = 0,
        var downloadTotalSize: Long = 0,
        var processingPercentProgress: Int = 0,
        var state: DownloadState = DownloadState.NONE,
        var failureReason: String = ""
)
