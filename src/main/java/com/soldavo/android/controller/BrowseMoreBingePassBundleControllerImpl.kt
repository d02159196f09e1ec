/*
 * Drives a screen that lists the titles of one binge pass bundle. It loads pages of titles from
 * the web service, tracks downloads, and handles terms-of-use acceptance before playback. onActive
 * stores the view callback, hooks it into playback and registers two broadcast receivers;
 * onInactive undoes all of that and stops progress polling, so the two are expected to be called
 * in pairs. Work is started on Dispatchers.IO in fresh coroutine scopes, and results are handed
 * back through launchUICoroutine. Download state broadcasts feed processDownloadStatusUpdate,
 * which starts a DownloadStatusRunnable polling on the main looper while a download runs and stops
 * it on any other state; the runnable field is guarded by the controller's own monitor.
 */
package com.soldavo.android.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.soldavo.android.ui.ebook.ContextDelegateImpl
import androidx.core.content.ContextCompat
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.R
import com.soldavo.android.audio.AudioType
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.ui.fragment.BundleUtil
import org.json.JSONObject
import com.soldavo.android.bean.WebContent
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.download.DownloadManager
import com.soldavo.android.download.DownloadMetaData
import com.soldavo.android.download.DownloadSqlOpenHelper
import com.soldavo.android.download.DownloadState
import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.util.convertDownloadProgressToPercent
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.image.coil.memory.RealWeakMemoryCache
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.bean.graphql.CuratedBingePassContentCriteria
import com.soldavo.android.feature.termsofuse.ReviewTermsForPlaybackUseCase
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.runnable.LifecycleRunnable
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.DownloadSQLManager
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * All collaborators except contextDelegate are obtained at construction through Framework.instance
 * and Framework.deviceConfiguration, so Framework must be set up before this controller is
 * created.
 */
class BrowseMoreBingePassBundleControllerImpl(val contextDelegate: ContextDelegateImpl) :
    BrowseMoreBingePassBundleController {

    /**
     * Every background launch in this class uses this dispatcher in a newly created scope, so
     * onInactive does not cancel work already launched; the later callback?. calls in this class
     * then find a null callback and do nothing.
     */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val framework: Framework
    val webService: WebService
    val businessAnalyticsWebService: BusinessAnalyticsServiceImpl
    val playbackManager: PlaybackManager
    val downloadSqlManager: DownloadSQLManager
    val downloadManager: DownloadManager
    val downloadsDataStore: DownloadsDataStore
    val termsOfUseRepository: TermsOfUseRepository
    val reviewTermsForPlaybackUseCase: ReviewTermsForPlaybackUseCase

    val itemsPerRow: Int

    var isBorrowed: Boolean = false
    var lastPlayedTitle: RealWeakMemoryCache? = null
    /**
     * Passed into the title criteria on every fetch, so a change affects only later requests.
     */
    var isKidsMode: Boolean = false
    /**
     * Set by onActive and cleared by onInactive; every notification in this class goes through a
     * null-safe call, so events that arrive while inactive are dropped.
     */
    var callback: BrowseMoreBingePassBundleController.Callback? = null
    /**
     * At most one poller exists; it is created, started, stopped and cleared only inside
     * synchronized(this) blocks.
     */
    var runnable: DownloadStatusRunnable? = null
    /**
     * Cancelling can only stop a fetch that has not begun running, because fetchTitles makes no
     * suspending calls once it starts.
     */
    var debounceJob: Job? = null

    val downloadStatusBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // A missing id yields -1, and the update is still processed with that id.
                val contentId = intent.getLongExtra("EXTRA_CONTENT_ID", -1L)
                // Anything other than a DownloadState under this key ends handling without further
                // action.
                val state = intent.getSerializableExtra("EXTRA_DOWNLOAD_STATE") as? DownloadState ?: return
                val errorMessage = intent.getStringExtra("EXTRA_ERROR_MESSAGE")
                // Handled off the main thread because non-downloading states query the download
                // manager.
                CoroutineScope(dispatcher).launch {
                    processDownloadStatusUpdate(contentId, state, errorMessage)
                }
            } catch (e: Throwable) {
                // don't care
            }
        }
    }

    val sdcardBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                val action = intent?.action ?: return
                when (action) {
                    Intent.ACTION_MEDIA_MOUNTED,
                    Intent.ACTION_MEDIA_UNMOUNTED -> {
                        // Any mount or unmount is forwarded without checking which volume changed.
                        callback?.onSDCardChanged()
                    }
                }
            } catch (exception: Throwable) {
                // don't care
            }
        }
    }

    val defaultFilters: Map<FilterType, Filter>

    /**
     * Stays -1 until assigned; every fetch sends the current value in its criteria.
     */
    var bingePassId: Long = -1

    /**
     * Collaborators are read into locals first and then assigned, so each val field is set exactly
     * once; the playback manager and ReviewTermsForPlaybackUseCase are created here rather than
     * taken from Framework.
     */
    init {
        val framework: Framework = Framework.instance
        val downloadManager: DownloadManager = framework.downloadManager
        val downloadsDataStore: DownloadsDataStore = framework.downloadsDataStore
        val playbackManager: PlaybackManager = PlaybackManagerFactory.createPlaybackManager()
        val webService: WebService = framework.webService
        val downloadSQLManager: DownloadSQLManager = framework.downloadSQLiteHelper
        val businessAnalyticsService: BusinessAnalyticsServiceImpl = framework.businessAnalyticsService
        val termsOfUseRepository: TermsOfUseRepository = framework.termsRepository
        val reviewTermsForPlaybackUseCase = ReviewTermsForPlaybackUseCase(
            termsOfUseRepository,
            businessAnalyticsService
        )
        this.framework = framework
        this.downloadManager = downloadManager
        this.downloadsDataStore = downloadsDataStore
        this.playbackManager = playbackManager
        this.webService = webService
        this.businessAnalyticsWebService = businessAnalyticsService
        this.downloadSqlManager = downloadSQLManager
        this.termsOfUseRepository = termsOfUseRepository
        this.reviewTermsForPlaybackUseCase = reviewTermsForPlaybackUseCase

        itemsPerRow = Framework.deviceConfiguration.getItemsPerRow()

        defaultFilters = AESCryptoUtil.getDefaultFiltersForBingePassBundle()
    }

    /**
     * Runs synchronously on the calling thread: it blocks on the web request, then posts the
     * result to the UI. Any failure, including a response that is not an OkWithDataResponse,
     * becomes a generic error with false as the second argument.
     */
    fun fetchTitles(offset: Int, filters: Map<FilterType, Filter>, query: String) {
        try {
            // The offset is passed through unchanged, so paging is driven entirely by the caller,
            // for example 0 for the first page.
            val criteria: CuratedBingePassContentCriteria = AESCryptoUtil.toCuratedBingePassContentCriteria(
                isKidsMode,
                bingePassId,
                filters,
                query,
                offset
            )
            val response = (webService as WebServiceImpl).getBingePassBundledListItems(criteria)
            // Because of type erasure, the list's element type is not checked here; a wrong
            // element type would surface only where the items are read.
            val data = (response as OkWithDataResponse<List<BundledTitleListItem>>).data
            launchUICoroutine {
                // The criteria that were actually sent are handed on along with the raw inputs.
                publishTitles(data, offset, query, filters, criteria)
            }
        } catch (e: Throwable) {
            launchUICoroutine {
                callback?.onFailure(Framework.getString(R.string.generic_error), false)
            }
        }
    }

    /**
     * Downloading states keep or start the poller and return early. Every other state sends one UI
     * notice and then stops and clears the poller.
     */
    suspend fun processDownloadStatusUpdate(contentId: Long, state: DownloadState, errorMessage: String?) {
        try {
            if (state.isDownloading()) {
                synchronized(this) {
                    // No poller is created without a callback. An existing poller keeps the
                    // content id it was created with.
                    if (runnable == null && callback != null) {
                        runnable = DownloadStatusRunnable(contentId)
                    }
                    val statusRunnable = runnable
                    // A poller that is already running is left alone, so repeated downloading
                    // broadcasts do not post extra runs.
                    if (statusRunnable != null && statusRunnable.stopped) {
                        statusRunnable.start()
                    }
                }
                return
            }

            if (DownloadState.COMPLETED == state) {
                launchUICoroutine {
                    notifyDownloadComplete(contentId)
                }
            } else if (DownloadState.FAILED == state) {
                launchUICoroutine {
                    callback?.onDownloadFailed(contentId, errorMessage)
                }
            } else {
                // Queried here on the IO thread so that only the result is carried into the UI
                // coroutine.
                val isDownloaded: Boolean = downloadManager.isTitleDownloaded(contentId)
                launchUICoroutine {
                    BrowseMoreBingePassBundleControllerImplNotifyNoDownloadStatus(this@BrowseMoreBingePassBundleControllerImpl, contentId, isDownloaded)()
                }
            }

            // Reached alike for COMPLETED, FAILED and every other non-downloading state.
            synchronized(this) {
                runnable?.stop()
                runnable = null
            }
        } catch (e: Throwable) {
            // don't care
        }
    }

    /**
     * Runs the acceptance on the UI coroutine. The anonymous callback decides between starting
     * playback and showing a generic error with true as the second argument.
     */
    override fun acceptTermsAndPlayContent(contentId: Long, termsDoc: WebContent) {
        launchUICoroutine {
            BoundsRule(
                termsOfUseRepository,
                termsDoc,
                businessAnalyticsWebService,
                object : AcceptTermsUseCase.CallBack {
                    // Playback starts only once the terms are accepted.
                    override fun onSuccessfullyAccepted() {
                        callback?.hideTermsDialog()
                        playbackManager.playContentWithId(contentId)
                    }

                    override fun onError() {
                        callback?.onFailure(Framework.getString(R.string.generic_error), true)
                    }
                }
            ).invoke()
        }
    }

    /**
     * The cast throws ClassCastException for any other type, and because it sits outside the try
     * blocks, it reaches the caller.
     */
    override fun onActive(callback: Any) {
        callback as BrowseMoreBingePassBundleController.Callback

        // Stored before the receivers are registered so that the first broadcasts already find a
        // callback.
        this.callback = callback

        playbackManager.registerPlaybackCallback(callback)

        try {
            // Not exported, so only broadcasts from within the app reach the download receiver.
            ContextCompat.registerReceiver(
                contextDelegate.context,
                downloadStatusBroadcastReceiver,
                IntentFilter("ACTION_DOWNLOAD_STATUS"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Throwable) {
            // don't care
        }

        try {
            val sdcardFilter = IntentFilter()
            sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
            sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
            // Media mount broadcasts carry a file: URI, and a filter without a data scheme does
            // not match intents that carry data.
            sdcardFilter.addDataScheme("file")

            // Exported because the media broadcasts come from the system.
            ContextCompat.registerReceiver(
                contextDelegate.context,
                sdcardBroadcastReceiver,
                sdcardFilter,
                ContextCompat.RECEIVER_EXPORTED
            )
        } catch (e: Throwable) {
            // don't care
        }
    }

    /**
     * Mirrors onActive. Unregistering a receiver that was never registered throws, and that
     * exception is swallowed here.
     */
    override fun onInactive() {
        this.callback = null

        playbackManager.unregisterPlaybackCallback()

        try {
            contextDelegate.context.unregisterReceiver(downloadStatusBroadcastReceiver)
        } catch (e: Throwable) {
            // don't care
        }

        try {
            contextDelegate.context.unregisterReceiver(sdcardBroadcastReceiver)
        } catch (e: Throwable) {
            // don't care
        }

        // Taken under the same lock the poller checks before re-posting, so no further run is
        // scheduled after this block.
        synchronized(this) {
            runnable?.stop()
            runnable = null
        }
    }

    // Polls the download progress of a title and reports it to the callback while running
    inner class DownloadStatusRunnable(val contentId: Long) : LifecycleRunnable {

        /**
         * Bound to the main looper, so run executes on the main thread and calls the callback
         * methods there directly.
         */
        val handler: Handler = Handler(Looper.getMainLooper())
        /**
         * Starts as true so that processDownloadStatusUpdate starts a newly created poller.
         */
        var stopped: Boolean = true

        override fun isStopped(): Boolean {
            return stopped
        }

        /**
         * Each pass reads the stored metadata once. STARTED reports a percent from
         * convertDownloadProgressToPercent, PROCESSING reports processingPercentProgress, and any
         * other state reports nothing but keeps polling.
         */
        override fun run() {
            try {
                // Requires downloadsDataStore to be a DownloadSqlOpenHelper; otherwise the cast
                // fails, the pass is skipped and polling still continues.
                val downloadMetaData: DownloadMetaData =
                    (downloadsDataStore as DownloadSqlOpenHelper).getDownloadMetaData(contentId)
                when (downloadMetaData.state) {
                    DownloadState.STARTED -> {
                        callback?.onDownloadProgressUpdate(
                            contentId,
                            convertDownloadProgressToPercent(downloadMetaData)
                        )
                    }
                    DownloadState.PROCESSING -> {
                        callback?.onProcessingProgressUpdate(
                            contentId,
                            downloadMetaData.processingPercentProgress
                        )
                    }
                    else -> {}
                }
            } catch (e: Throwable) {
            }
            // Checking stopped under the controller lock means a stop() made during this pass
            // prevents the re-post, which removeCallbacks alone cannot do for a run already
            // executing. Example: a start at 0 ms runs at once, then again at about 1500 ms, 3000
            // ms and so on.
            synchronized(this@BrowseMoreBingePassBundleControllerImpl) {
                if (!stopped) {
                    handler.postDelayed(this, 1500L)
                }
            }
        }

        /**
         * Posts the first run immediately; in this class it is called only under the controller
         * lock.
         */
        override fun start() {
            stopped = false
            handler.post(this)
        }

        /**
         * Removes only runs that are still queued; a run in progress sees stopped and does not
         * re-post.
         */
        override fun stop() {
            stopped = true
            handler.removeCallbacks(this)
        }
    }

    /**
     * The fetch runs on IO, and offset, query and filters go straight to fetchTitles.
     */
    override fun refine(offset: Int, query: String, filters: Map<FilterType, Filter>, overwrite: Boolean) {
        try {
            // a new refine request replaces the pending one
            debounceJob?.cancel(null)
            debounceJob = CoroutineScope(dispatcher).launch {
                fetchTitles(offset, filters, query)
            }
        } catch (throwable: Throwable) {
            launchUICoroutine {
                callback?.onFailure(Framework.getString(R.string.generic_error), false)
            }
        }
    }


    /**
     * Runs initializeFromBundle on IO and returns at once; a null bundle is passed through as is.
     */
    override fun initialize(bundle: Bundle?) {
        CoroutineScope(dispatcher).launch {
            initializeFromBundle(bundle)
        }
    }

    override fun fetchDownloadInfo(bundledTitleListItem: BundledTitleListItem) {
        CoroutineScope(dispatcher).launch {
            loadDownloadInfo(bundledTitleListItem)
        }
    }

    override fun cancelDownload(bundledTitleListItem: BundledTitleListItem) {
        internalCancelAndDeleteDownload(bundledTitleListItem) { downloadManager.deleteDownload(it) }
    }

    override fun deleteDownload(bundledTitleListItem: BundledTitleListItem) {
        internalCancelAndDeleteDownload(bundledTitleListItem) { downloadManager.deleteDownload(it) }
    }

    /**
     * The deleted notice is sent whether or not the delete threw. Audiobook and music deletions
     * are also announced to the audio service.
     */
    private fun internalCancelAndDeleteDownload(item: BundledTitleListItem, deleteDownload: (Long) -> Unit) {
        // Runs on IO, so the deletion, the audio broadcast and the UI notice happen in that order
        // after this method has returned.
        CoroutineScope(dispatcher).launch {
            try {
                deleteDownload(item.contentId)
            } catch (e: Throwable) {
            }
            val kindName = item.kindName
            if (kindName == KindName.AUDIOBOOK || kindName == KindName.MUSIC) {
                // Example: an AUDIOBOOK item sends AudioType.AUDIOBOOK with its content id and a
                // MUSIC item sends AudioType.MUSIC, while any other kind sends no broadcast.
                val audioType = if (kindName == KindName.AUDIOBOOK) AudioType.AUDIOBOOK else AudioType.MUSIC
                contextDelegate.context.sendBroadcast(
                    Intent("AudioService:ACTION_TITLE_DELETED")
                        .putExtra("AudioService:EXTRA_AUDIO_TYPE", audioType)
                        .putExtra("AudioService:EXTRA_CONTENT_ID", item.contentId)
                )
            }
            launchUICoroutine {
                notifyContentDeleted(item)
            }
        }
    }

    override fun downloadBundledTitleListItem(bundledTitleListItem: BundledTitleListItem) {
        // Uses false for disableWifiOnlyDownloads.
        downloadBundledTitleListItem(bundledTitleListItem, false)
    }

    override fun downloadBundledTitleListItem(bundledTitleListItem: BundledTitleListItem, disableWifiOnlyDownloads: Boolean) {
        CoroutineScope(dispatcher).launch {
            runDownloadBundledTitleListItem(disableWifiOnlyDownloads, bundledTitleListItem, disableWifiOnlyDownloads)
        }
    }

    override fun reviewTermsOfUse(autoPlayEnabled: Boolean, termsDoc: WebContent, contentId: Long, trackIndex: Int) {
        CoroutineScope(dispatcher).launch {
            // The helper is built with this controller and the four arguments and invoked at once
            // on IO.
            BrowseMoreBingePassBundleControllerImplReviewTermsOfUse(this@BrowseMoreBingePassBundleControllerImpl, autoPlayEnabled, termsDoc, contentId, trackIndex)()
        }
    }

    override fun declineTermsOfUse(termsDoc: WebContent) {
        CoroutineScope(dispatcher).launch {
            declineTermsOfUseFor(termsDoc)
        }
    }

    /**
     * Reads the played title's percentComplete again and hands the refreshed item back for its
     * list position. A failed request leaves the item as it was.
     */
    fun updateLastPlayedTitle(lastPlayed: RealWeakMemoryCache) {
        // This cast is outside the try, so an entry whose cache is not a BundledTitleListItem
        // throws to the caller.
        val item = lastPlayed.cache as BundledTitleListItem
        try {
            val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
            val response: Response = try {
                val parameters = Query.ObjectQueryParameter()
                val criteria = Query.ObjectQueryParameter()
                // Example: content id 42 gives the string [42] as the contentIds value.
                criteria.putString("contentIds", "[" + item.contentId + "]")
                parameters.keyValues["criteria"] = criteria
                // A blocking call, so the caller's thread waits for the response.
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = Koin.wrapQuery(Query.QueryBlock("contents", parameters, "playbackPosition { percentComplete }").toString()),
                        useAuthToken = true,
                        responseParser = { serverResponse ->
                            JSONObject(serverResponse.responseBody).getJSONObject("data").getJSONArray("contents")
                                .getJSONObject(0).getJSONObject("playbackPosition").optInt("percentComplete")
                        }
                    )
                )
            } catch (e: Throwable) {
                // An error response makes the cast below fail, and the outer catch absorbs that
                // failure.
                ErrorResponse()
            }
            item.percentComplete = ((response as OkWithDataResponse<*>).data as Number).toInt()
        } catch (e: Throwable) {
        }
        // Posted after both outcomes, since the outer catch falls through to this point.
        launchUICoroutine {
            updateLastPlayedBundledTitle(lastPlayed)
        }
    }
}
