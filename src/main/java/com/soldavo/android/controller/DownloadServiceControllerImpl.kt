/*
 * Works through the queue of incomplete downloads one at a time and pauses or resumes that work as
 * network state, the "wifi_downloads" preference and system shutdown change. The network, service,
 * shutdown, preference and cancel events each launch a coroutine on the dispatcher, and every
 * shared flag, counter and the network state is changed under one mutex. A resume loop takes the
 * next incomplete download, wraps it in a fresh delegate, starts a progress poller and waits for
 * the delegate to finish before moving on. Generation counters let a newer resume loop or poller
 * retire an older one. Results and progress reach the callback attached by onActive, so setup must
 * run before network events matter.
 */
package com.soldavo.android.controller

import android.content.Intent

import com.soldavo.android.download.DownloadDelegate
import com.soldavo.android.download.DownloadDelegateImpl
import com.soldavo.android.download.DownloadManager
import com.soldavo.android.download.DownloadMetaData
import com.soldavo.android.download.DownloadState
import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.util.convertDownloadProgressToPercent
import com.soldavo.android.util.extractContentIdFromIntent
import com.soldavo.android.util.fetchAndCachePlayableContent
import com.soldavo.android.util.intentForDownloadStatus

import com.soldavo.android.network.NetworkInfo
import com.soldavo.android.network.NetworkManager
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.webservices.manager.WebService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DownloadServiceControllerImpl(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val downloadManager: DownloadManager,
    private val downloadsDataStore: DownloadsDataStore,
    private val userPreferencesDataStore: UserPreferencesDataStore,
    private val networkManager: NetworkManager,
    private val webService: WebService
) : DownloadServiceController, NetworkManager.Callback {

    /**
     * Set by onActive and cleared by onInactive; while it is null, status and progress events are
     * dropped.
     */
    private var callback: DownloadServiceController.Callback? = null

    /**
     * Delegate of the download now being handled; handleDownload sets it only while processing is
     * true.
     */
    private var delegate: DownloadDelegate? = null
    /**
     * True while a resume loop owns the queue; pausing clears it so the next handleDownload
     * returns before starting.
     */
    private var processing = false
    /**
     * Once set by onSystemShutdown, it is never cleared here, so no later resume loop starts or
     * continues.
     */
    private var shutdown = false
    /**
     * Cached value of the "wifi_downloads" preference, read in setup and on each toggle.
     */
    private var wifiOnlyDownloads = false
    private var networkInfo = NetworkInfo()
    private var monitoringDownloadProgress = false
    /**
     * Each resume loop that starts takes the next number and continues only while its number is
     * still the latest. Example: loop A takes 1, a pause follows, loop B takes 2, and A stops
     * after its current download because 1 != 2.
     */
    private var resumeGeneration = 0
    /**
     * Same scheme as resumeGeneration, used to retire older progress pollers.
     */
    private var progressGeneration = 0

    /**
     * Not reentrant; no method here takes it while already holding it.
     */
    private var mutex: Mutex = Mutex()

    /**
     * Takes effect only if the intent names the content of the current delegate.
     */
    override fun cancelDownload(intent: Intent) {
        CoroutineScope(dispatcher).launch {
            internalCancelDownload(intent)
        }
    }

    override fun onActive(callback: DownloadServiceController.Callback) {
        this.callback = callback
    }

    override fun onInactive() {
        this.callback = null
    }

    override fun onNetworkDisconnected() {
        CoroutineScope(dispatcher).launch {
            mutex.withLock {
                networkInfo = NetworkInfo()
            }

            internalPauseDownloads()
        }
    }

    override fun onNetworkUpdate(info: NetworkInfo) {
        CoroutineScope(dispatcher).launch {
            var shouldResume = false

            mutex.withLock {
                networkInfo = info

                // Resume unless offline or on cellular with wifi-only set. Example: connected,
                // cellular, wifiOnlyDownloads true gives false, so downloads pause.
                shouldResume = networkInfo.connected && !(wifiOnlyDownloads && networkInfo.cellular)
            }

            if (shouldResume) {
                internalResumeDownloads()
            } else {
                internalPauseDownloads()
            }
        }
    }

    override fun onStartService() {
        CoroutineScope(dispatcher).launch {
            internalResumeDownloads()
        }
    }

    override fun onSystemShutdown() {
        CoroutineScope(dispatcher).launch {
            mutex.withLock {
                // Set before pausing so that a resume loop that checks afterwards stops.
                shutdown = true
            }

            internalPauseDownloads()
        }
    }

    override fun onWifiOnlyDownloadToggled() {
        CoroutineScope(dispatcher).launch {
            var shouldResume = false

            mutex.withLock {
                // The preference is read again inside the lock, so the decision below uses the new
                // value together with the latest network state.
                wifiOnlyDownloads = userPreferencesDataStore.internalGetBooleanValueForColumn(
                    "wifi_downloads"
                )

                shouldResume =
                    networkInfo.connected && !(wifiOnlyDownloads && networkInfo.cellular)
            }

            if (shouldResume) {
                internalResumeDownloads()
            } else {
                internalPauseDownloads()
            }
        }
    }

    override fun setup() {
        // Read on the caller's thread before registering, so the first network callback already
        // sees the preference.
        wifiOnlyDownloads = userPreferencesDataStore.internalGetBooleanValueForColumn(
            "wifi_downloads"
        )
        networkManager.register(this)
    }

    override fun tearDown() {
        networkManager.unregister(this)
    }

    private suspend fun internalCancelDownload(intent: Intent) {
        // failures while cancelling are ignored
        try {
            mutex.withLock {
                val currentDelegate = delegate

                if (currentDelegate != null) {
                    val delegateImpl = currentDelegate as DownloadDelegateImpl
                    // Stays -1 when the delegate's content cannot be read yet, so the match below
                    // fails unless the intent also yields -1.
                    var contentId = -1L

                    try {
                        contentId = delegateImpl.content.contentId
                    } catch (e: Throwable) {
                        // content not available yet
                    }

                    if (contentId == extractContentIdFromIntent(intent)) {
                        // Cleared before cancelling so the progress poller exits on its next tick.
                        monitoringDownloadProgress = false
                        delegate?.cancel()
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    private suspend fun internalPauseDownloads() {
        // failures while pausing are ignored
        try {
            mutex.withLock {
                processing = false
                // The delegate is paused, but the resume loop is left to end through the
                // processing and generation checks.
                delegate?.pause()
            }
        } catch (e: Throwable) {
        }
    }

    private suspend fun internalResumeDownloads() {
        // failures while resuming are ignored
        try {
            var hasUsableConnection = false
            var execute = false
            var generation = 0
            // Read before taking the lock, so an empty queue still leads to onDownloadsComplete
            // below.
            var download = downloadsDataStore.getNextIncompleteDownload()

            mutex.withLock {
                hasUsableConnection =
                    networkInfo.connected && (!wifiOnlyDownloads || !networkInfo.cellular)
                // Only one loop runs at a time, because processing is checked and set inside the
                // same lock.
                execute = hasUsableConnection && !processing && !shutdown

                if (execute) {
                    processing = true
                    generation = ++resumeGeneration
                }
            }

            while (download != null && execute) {
                handleDownload(download)

                download = downloadsDataStore.getNextIncompleteDownload()

                if (download != null) {
                    mutex.withLock {
                        hasUsableConnection =
                            networkInfo.connected && (!wifiOnlyDownloads || !networkInfo.cellular)
                        // processing is not rechecked here because this loop set it; a pause
                        // instead makes handleDownload return before starting. A newer loop
                        // started after a pause ends this one.
                        execute = hasUsableConnection && !shutdown && generation == resumeGeneration
                    }
                }
            }

            // A null download means the queue is drained. Otherwise, an unusable connection is
            // reported as offline or as wifi-only while on cellular. A loop skipped because
            // processing or shutdown was set reports nothing.
            if (download == null) {
                shutdown()
            } else if (!hasUsableConnection) {
                val isOnline = mutex.withLock {
                    networkInfo.connected
                }

                CoroutineScope(Dispatchers.Main).launch {
                    if (!isOnline) {
                        callback?.onWaitingForInternetConnection()
                    } else {
                        callback?.onWifiOnlyDownloadsEnabled()
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    private suspend fun handleDownload(data: DownloadMetaData) {
        try {
            // A null result throws, which sends this item to the error path.
            val playableContent = fetchAndCachePlayableContent(data.contentId) ?: throw Exception()

            val downloadDelegate: DownloadDelegate = DownloadDelegateImpl(
                downloadsDataStore = downloadsDataStore,
                networkManager = networkManager,
                webService = webService
            )

            val intent = intentForDownloadStatus(data)

            // The delegate is installed only if no pause has cleared processing meanwhile. If one
            // has, the item is left untouched for a later loop.
            val isProcessing = mutex.withLock {
                if (processing) {
                    delegate = downloadDelegate
                }

                processing
            }

            if (!isProcessing) {
                return
            }

            startDownloadProgressNotifications()

            CoroutineScope(Dispatchers.Main).launch {
                callback?.onDownloadStatus(intent)
            }

            // Suspends until the delegate returns; the outcome is then read from data.state.
            downloadDelegate.download(playableContent, data)

            mutex.withLock {
                monitoringDownloadProgress = false
            }

            when (data.state) {
                // FAILED is thrown into the catch so that it shares the error path with fetch
                // failures.
                DownloadState.FAILED -> throw Exception()
                DownloadState.CANCELLED -> onDownloadCancelled(data)
                else -> onDownloadComplete(data)
            }
        } catch (exception: Throwable) {
            mutex.withLock {
                monitoringDownloadProgress = false
            }

            // Any failure stops the poller first, then deletes the partial download and reports
            // status.
            onDownloadError(data)
        }
    }

    private fun onDownloadCancelled(data: DownloadMetaData) {
        try {
            downloadManager.deleteDownload(data.contentId)
        } catch (e: Throwable) {
            // do nothing
        }
    }

    /**
     * Only COMPLETED is reported; any other state, such as a paused download, is ignored here.
     */
    private fun onDownloadComplete(data: DownloadMetaData) {
        if (data.state == DownloadState.COMPLETED) {
            val intent = intentForDownloadStatus(data)

            CoroutineScope(Dispatchers.Main).launch {
                callback?.onDownloadStatus(intent)
            }
        }
    }

    private fun onDownloadError(data: DownloadMetaData) {
        try {
            // The intent is built before the download is deleted and then posted to the callback
            // on Main.
            val intent = intentForDownloadStatus(data)
            onDownloadCancelled(data)

            CoroutineScope(Dispatchers.Main).launch {
                callback?.onDownloadStatus(intent)
            }
        } catch (e: Throwable) {
            // do nothing
        }
    }

    /**
     * Only tells the callback on Main that the queue is empty.
     */
    private fun shutdown() {
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onDownloadsComplete()
        }
    }

    private suspend fun startDownloadProgressNotifications() {
        val scope = CoroutineScope(dispatcher)

        // Raising the generation retires the poller of the previous download. Example: the poller
        // for the first item holds 1, the second item raises the counter to 2, and the first
        // poller exits on its next check.
        val generation = mutex.withLock {
            monitoringDownloadProgress = true
            ++progressGeneration
        }

        scope.launch {
            while (true) {
                var breakLoop = true

                mutex.withLock {
                    if (monitoringDownloadProgress && generation == progressGeneration) {
                        breakLoop = false
                    }
                }

                if (breakLoop) {
                    break
                }

                // Reads the delegate without the lock. Title falls back to "" and progress to 0
                // when the delegate's data cannot be read yet.
                delegate?.let { delegate ->
                    val delegateImpl = delegate as DownloadDelegateImpl
                    var title = ""
                    var progress = 0

                    try {
                        title = delegateImpl.content.title
                    } catch (e: Throwable) {
                        // do nothing
                    }

                    try {
                        progress = convertDownloadProgressToPercent(delegateImpl.metaData)
                    } catch (e: Throwable) {
                        // do nothing
                    }

                    // At 100 percent the transfer is done, so the poller reports the processing
                    // stage instead. These callbacks run on the dispatcher, not on Main.
                    if (progress < 100) {
                        callback?.onDownloadProgress(title, progress)
                    } else {
                        callback?.let { callback ->
                            var processingProgress = 0

                            try {
                                processingProgress = delegateImpl.metaData.processingPercentProgress
                            } catch (e: Throwable) {
                                // do nothing
                            }

                            callback.onProcessingProgress(title, processingProgress)
                        }
                    }
                }

                // Polls every 1.5 seconds until monitoring stops or a newer poller starts.
                delay(1500)
            }
        }
    }
}
