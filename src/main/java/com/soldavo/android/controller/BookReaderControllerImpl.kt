/*
 * Runs the download-then-open flow for one title on a reader screen. initialize loads the content
 * on an IO coroutine, then opens the title if its files are present, queues a download, or picks
 * up a download that is already under way. Later status pushes arrive through
 * onDownloadStatusUpdate. While a download is STARTED or PROCESSING, a polling loop reads the
 * stored metadata every 1.5 seconds and posts progress to the callback on the main thread.
 * onActive sets the callback and onInactive clears it and stops polling; every notification goes
 * through callback?., so events after onInactive are dropped.
 */
package com.soldavo.android.controller

import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.R
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.download.DownloadState
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManagerImpl
import com.soldavo.android.util.PlaybackUtil
import com.soldavo.android.util.PlaybackErrorUtil
import com.soldavo.android.util.convertDownloadProgressToPercent
import com.soldavo.android.util.isBackgroundRestrictionEnabled
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.manager.WebService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.instance.ResolutionContext

class BookReaderControllerImpl(val webService: WebService) : BookReaderController {

    var callback: BookReaderController.Callback? = null
    val framework = Framework.instance
    private val downloadManager = framework.downloadManager
    val downloadDataStore = framework.downloadsDataStore
    /**
     * Stays -1 until initialize's coroutine sets it, and handleDownloadStatusUpdate ignores events
     * whose id differs from it.
     */
    var contentId: Long = -1L
    private var downloadComplete = false
    /**
     * Shared between the handlers and the polling loop. While it is true, no second loop starts,
     * and setting it to false ends the loop after its current 1.5 second delay.
     */
    private var isMonitoringDownloadProgress = false
    lateinit var content: PlayableContent

    /**
     * Needs content to be loaded, because the lateinit read throws until initialize has set it.
     */
    fun getEbookDataSource(): ResolutionContext {
        return ResolutionContext(
            content,
            EbookDataManagerImpl(webService),
            downloadDataStore.getDownloadMetaData(contentId).downloadBaseLocation,
            framework.playableContentDataStore,
            BoundsRule(content),
            webService
        )
    }

    override fun onActive(value: Any?) {
        // A null value is accepted, but a value that is not a Callback throws ClassCastException.
        callback = value as BookReaderController.Callback?
    }

    override fun onInactive() {
        callback = null
        isMonitoringDownloadProgress = false
    }

    /**
     * Entry point for pushed download events. It moves onto the main dispatcher before checking
     * and handling the event.
     */
    fun onDownloadStatusUpdate(contentId: Long, state: DownloadState, message: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            handleDownloadStatusUpdate(
                contentId,
                state,
                message
            )
        }
    }

    private suspend fun handleDownloadComplete() {
        isMonitoringDownloadProgress = false

        // Checks that the files are actually present rather than trusting the reported state. If
        // they are not, the download is treated as failed with an empty message.
        if (downloadManager.isTitleDownloaded(contentId)) {
            downloadComplete = true

            CoroutineScope(Dispatchers.Main).launch {
                // Chooses how to resume: a fixed-layout ebook, a reflowable ebook, or otherwise a
                // comic.
                if (content.isPlayedAsEbook) {
                    if (content.fixedLayout) {
                        callback?.onResumeFixedLayoutEbook()
                    } else {
                        callback?.onResumeReflowableEbook()
                    }
                } else {
                    callback?.onResumeComic()
                }
            }
        } else {
            downloadComplete = false
            handleDownloadFailed("")
        }
    }

    private fun handleDownloadFailed(message: String?) {
        isMonitoringDownloadProgress = false

        CoroutineScope(Dispatchers.Main).launch {
            callback?.onDownloadFailed(message)
        }
    }

    fun initialize(contentId: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            this@BookReaderControllerImpl.contentId = contentId

            downloadComplete = downloadManager.isTitleDownloaded(contentId)

            // Content is fetched only on the first call, and later calls reuse it.
            if (!this@BookReaderControllerImpl::content.isInitialized) {
                try {
                    // The !! turns a missing entry into an exception, which the catch reports as a
                    // title load failure before the coroutine ends.
                    content = framework.playableContentDataStore.get(contentId)!!
                } catch (e: Throwable) {
                    handleTitleLoadFailure()
                    return@launch
                }
            }

            if (downloadComplete) {
                handleDownloadComplete()
            } else {
                val downloadState = downloadDataStore.getDownloadMetaData(this@BookReaderControllerImpl.contentId).state
                // NONE means nothing has been queued yet, so a download starts. Any other stored
                // state is replayed through the status handler; for example, STARTED restarts
                // progress polling.
                if (downloadState == DownloadState.NONE) {
                    queueDownload()
                } else {
                    handleDownloadStatusUpdate(this@BookReaderControllerImpl.contentId, downloadState, "")
                }
            }
        }
    }

    fun onSdCardStateChanged() {
        CoroutineScope(Dispatchers.IO).launch {
            // After a storage change, a title whose files are no longer present is reported as a
            // generic playback failure.
            if (!downloadManager.isTitleDownloaded(contentId)) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onPlaybackFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    private suspend fun handleDownloadStatusUpdate(contentId: Long, status: DownloadState, statusDetail: String?) {
        if (this.contentId != contentId) {
            return
        }

        when (status) {
            DownloadState.COMPLETED -> {
                handleDownloadComplete()
            }
            DownloadState.STARTED, DownloadState.PROCESSING -> {
                // Only one polling loop may run at a time.
                if (isMonitoringDownloadProgress) {
                    return
                }
                isMonitoringDownloadProgress = true

                // Polls the stored download state until monitoring is stopped
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // The loop does not stop on COMPLETED by itself. It ends only when
                        // handleDownloadComplete, handleDownloadFailed, handleTitleLoadFailure or
                        // onInactive clears the flag. A metadata read that throws is swallowed, so
                        // the loop waits and tries again. A download lasting 6 seconds gets about
                        // four progress callbacks.
                        while (isMonitoringDownloadProgress) {
                            try {
                                val metaData = downloadDataStore.getDownloadMetaData(this@BookReaderControllerImpl.contentId)
                                val dmStatus = metaData.state
                                when (dmStatus) {
                                    DownloadState.STARTED -> {
                                        val percent = convertDownloadProgressToPercent(metaData)

                                        CoroutineScope(Dispatchers.Main).launch {
                                            callback?.onDownloadProgress(percent)
                                        }
                                    }

                                    DownloadState.PROCESSING -> {
                                        CoroutineScope(Dispatchers.Main).launch {
                                            callback?.onProcessingProgress(metaData.processingPercentProgress)
                                        }
                                    }

                                    else -> {
                                    }
                                }
                            } catch (e: Throwable) {
                            }
                            delay(1500L)
                        }
                    } catch (e: Throwable) {
                    }
                }
            }
            DownloadState.FAILED -> {
                // Only FAILED is sent to error reporting; CANCELLED only notifies the callback.
                PlaybackErrorUtil.reportPlaybackError(
                    contentId,
                    null,
                    true,
                    "Download failed: $statusDetail"
                )

                handleDownloadFailed(statusDetail)
            }
            DownloadState.CANCELLED -> {
                handleDownloadFailed(statusDetail)
            }
            else -> {
                // Any other state, such as NONE, queues a fresh download.
                queueDownload()
            }
        }
    }

    private suspend fun queueDownload() {
        // When background restriction is on, no download is started and the callback is told
        // instead.
        if (isBackgroundRestrictionEnabled()) {
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onBackgroundRestrictionsEnabled()
            }
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            // Resets the progress display to 0 before the download begins.
            callback?.onDownloadProgress(0)
        }
        downloadManager.startDownload(contentId)
    }

    private suspend fun handleTitleLoadFailure() {
        // Stops any running polling loop before the failure is reported.
        isMonitoringDownloadProgress = false

        PlaybackErrorUtil.reportPlaybackError(
            contentId,
            null,
            true,
            "Failed to find title in borrowed titles"
        )

        CoroutineScope(Dispatchers.Main).launch {
            callback?.onPlaybackFailure(Framework.getString(R.string.generic_error))
        }
    }
}
