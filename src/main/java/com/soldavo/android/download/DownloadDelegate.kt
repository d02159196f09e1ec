package com.soldavo.android.download

import com.soldavo.android.bean.PlayableContent

/**
 * Runs the download of one title; cancel and pause may be called from other coroutines while
 * download runs.
 */
interface DownloadDelegate {
    suspend fun cancel()
    suspend fun pause()
    suspend fun download(content: PlayableContent, metaData: DownloadMetaData)
}
