/*
 * Drives a title details screen: it turns user actions on one title into borrow, hold, request,
 * rating, favorite, terms, playback and download work, and reports results through a single
 * callback. onActive stores the callback, registers the broadcast receivers and the playback
 * callback, then starts the first loads; onInactive undoes all of that. Most actions start a
 * coroutine on Dispatchers.IO and hop back to Dispatchers.Main before touching the callback.
 * Download and renew broadcasts go to processDownloadStatusUpdate and processRenewStatusUpdate,
 * which share one polling runnable. Hold and request operations that succeed replace the shared
 * title with a freshly fetched copy, and later notifications read that copy.
 */
package com.soldavo.android.controller.titledetails

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.soldavo.android.R
import com.soldavo.android.analytics.eventmodels.ValueListItem
import com.soldavo.android.app.App
import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ContentArtist
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.SeriesSummary
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.UserRatingSummary
import com.soldavo.android.bean.WebContent
import com.soldavo.android.download.DownloadManager
import com.soldavo.android.download.DownloadState
import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.download.RenewStatus
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider
import com.soldavo.android.util.extractContentIdFromIntent
import com.soldavo.android.util.extractDownloadStateFromIntent
import com.soldavo.android.util.isBackgroundRestrictionEnabled
import com.soldavo.android.util.findContent
import com.soldavo.android.util.isBorrowed

import io.branch.referral.util.BranchEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.controller.titledetails.TitleDetailsController
import app.com.soldavo.android.controller.titledetails.runSuspendHold
import app.com.soldavo.android.controller.titledetails.runUpdateDownloadAndRenewStatuses
import app.com.soldavo.android.controller.titledetails.runUpdateFavorite
import com.soldavo.android.feature.termsofuse.ReviewTermsForPlaybackUseCase
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.launchdarkly.LaunchDarklyAnalytics
import com.soldavo.android.runnable.LifecycleRunnable
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.MarketingAnalyticsService
import com.soldavo.android.sqlite.DownloadSQLManager
import com.soldavo.android.ui.util.CastInfoProvider
import com.soldavo.android.webservices.ErrorResponse as WebServiceErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.util.fetchTitleById
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.util.base.Joiner
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.HoldsResponseMapper
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.analytics.onBundledContentCarouselLoaded
import com.soldavo.android.analytics.onBundledContentSeeMoreClicked

/**
 * Every dependency defaults to a Framework.instance singleton, so tests or callers can inject
 * their own. reviewTermsForPlaybackUseCase is built from the two parameters declared before it, so
 * those parameters have to stay ahead of it in the list.
 */
class TitleDetailsControllerImpl(
    var title: Title,
    private val marketingAnalyticsService: MarketingAnalyticsService = Framework.instance.marketingAnalyticsService,
    val businessAnalyticsService: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService,
    private var launchDarklyAnalyticsService: LaunchDarklyAnalytics = Framework.instance.launchDarklyAnalytics,
    val termsOfUseRepository: TermsOfUseRepository = Framework.instance.termsRepository,
    val reviewTermsForPlaybackUseCase: ReviewTermsForPlaybackUseCase = ReviewTermsForPlaybackUseCase(
        termsOfUseRepository,
        businessAnalyticsService
    )
) : TitleDetailsController,
    CastInfoProvider,
    PlaybackManager.Callback {

    /**
     * These services are read once, when the controller is built, and are never swapped
     * afterwards.
     */
    val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
    val context: Context = App.getInstance()
    val webService: WebService = Framework.instance.webService
    val downloadSqlManager: DownloadSQLManager = Framework.instance.downloadSQLiteHelper
    val downloadsDataStore: DownloadsDataStore = Framework.instance.downloadsDataStore
    /**
     * Each controller gets its own playback manager from the factory. onActive attaches this
     * controller to it as its callback and onInactive detaches it.
     */
    private val playbackManager: PlaybackManager = PlaybackManagerFactory.createPlaybackManager()
    val downloadManager: DownloadManager = Framework.instance.downloadManager

    /**
     * False until the first onActive. That call runs the one-time analytics and loads, and every
     * later onActive only refreshes.
     */
    private var initialized: Boolean = false
    /**
     * One poller is shared by download and renew progress. Whichever update creates it first keeps
     * it, together with its contentId, until shutdownStatusUpdatingRunnable clears it.
     */
    private var runnable: LifecycleRunnable? = null
    /**
     * Created once per controller, so the carousel-loaded event and any later see-more click
     * report the same carousel id.
     */
    private var carouselId: String = businessAnalyticsService.createCarouselItemId()

    /**
     * Last known user rating. It is set from the fetched summary and set ahead of time by
     * rateTitle, which skips a rating equal to this value.
     */
    private var currentRating: Int = 0
    /**
     * Becomes true once a positive rating has been fetched. Nothing in this class sets it back to
     * false.
     */
    private var hasUserRating = false

    /**
     * Keyed by contentId and built only from the title given to the constructor. If two items
     * share an id, associateBy keeps the last one, and a title replaced later does not change this
     * map.
     */
    private val bundledTitleListItemMap =
        title.bundledTitleListItems.associateBy { it.contentId }

    /**
     * Null whenever the screen is inactive. Every notification goes through ?., so results that
     * arrive while inactive are dropped.
     */
    var callback: TitleDetailsController.Callback? = null

    /* broadcast receiver for download status updates */
    private val downloadStatusBroadcastReceiver = object : BroadcastReceiver() {
        // Reads the content id and state with the shared intent helpers. An absent failure reason
        // becomes an empty string, which getNonEmptyError later swaps for the generic error text.
        override fun onReceive(context: Context, intent: Intent) {
            val contentId = extractContentIdFromIntent(intent)
            val downloadState = extractDownloadStateFromIntent(intent)
            val failureReason = intent.getStringExtra("EXTRA_DOWNLOAD_FAILURE_REASON") ?: ""
            processDownloadStatusUpdate(contentId, downloadState, failureReason)
        }
    }

    /* broadcast receiver for sdcard change */
    private val sdcardBroadcastReceiver = object : BroadcastReceiver() {
        // Any media mount or unmount can change which files are present, so every content's
        // download and renew status is queried again instead of patching one entry.
        override fun onReceive(context: Context, intent: Intent) {
            updateDownloadAndRenewStatuses()
        }
    }

    /* broadcast receiver for renew status updates */
    private val renewStatusBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val contentId = extractContentIdFromIntent(intent)
            // The as? cast turns an absent or wrongly typed extra into RenewStatus.NONE, and
            // processRenewStatusUpdate ignores NONE.
            val renewStatus = intent.getSerializableExtra("EXTRA_RENEW_STATUS") as? RenewStatus
                ?: RenewStatus.NONE
            val message = intent.getStringExtra("EXTRA_MESSAGE") ?: ""
            processRenewStatusUpdate(contentId, renewStatus, message)
        }
    }

    /* public stuff */

    override fun onConnectedToRemoteDevice(connected: Boolean, deviceName: String) {
        // Remote device connection events from the playback manager are passed straight through to
        // the UI callback.
        callback?.onConnectedToRemoteDevice(connected, deviceName)
    }

    override fun onConnectingToRemoteDevice(deviceName: String) {
        callback?.onConnectingToRemoteDevice(deviceName)
    }

    override fun onConnectionToRemoteDeviceFailed(deviceName: String) {
        callback?.onConnectionToRemoteDeviceFailed(deviceName)
    }

    override fun onDisconnectedFromRemoteDevice(deviceName: String) {
        callback?.onDisconnectedFromRemoteDevice(deviceName)
    }

    /**
     * The controller serves as its own cast info provider through the CastInfoProvider interface
     * it implements.
     */
    override fun getCastInfoProvider(): CastInfoProvider? = this

    override fun isCastEnabled(): Boolean {
        return playbackManager.isCastEnabled()
    }

    override fun isCastableContent(): Boolean {
        // Only movie and television titles count as castable. Music, audiobooks and the other
        // kinds return false.
        return title.kindName == KindName.MOVIE || title.kindName == KindName.TELEVISION
    }

    /* bundled titles stuff */

    override fun isBundledTitleListItemDownloadable(bundledTitleListItem: BundledTitleListItem): Boolean =
        when (title.lendingStatus) {
            // An item can be downloaded only when the parent title is BORROWED or HELD and the
            // item is an EBOOK or COMIC. For example, a COMIC item under a borrowed title gives
            // true, and the same item under an unborrowed title gives false.
            LendingStatus.BORROWED, LendingStatus.HELD -> when (bundledTitleListItem.kindName) {
                KindName.EBOOK, KindName.COMIC -> true
                else -> false
            }
            else -> false
        }

    override fun isBundledTitleListItemDownloadable(contentId: Long): Boolean {
        // Looks the id up in bundledTitleListItemMap. An id that is not in the bundle gives false
        // instead of an error.
        return bundledTitleListItemMap[contentId]?.let(::isBundledTitleListItemDownloadable) ?: false
    }

    override fun onDownloadStatusChanged(contentId: Long, hasDownloadStatus: Boolean) {
        // Only the loss of a status is passed on. A true value needs no action here.
        if (!hasDownloadStatus) {
            callback?.onNoDownloadStatus(contentId)
        }
    }

    /**
     * Both download entry points reduce to a content id and share innerDownloadContent, so whole
     * contents and bundled items go through the same checks.
     */
    override fun downloadContent(
        content: Content,
        disableWifiOnly: Boolean,
        isTvSeasonDownload: Boolean
    ) = innerDownloadContent(content.id, disableWifiOnly, isTvSeasonDownload)

    override fun downloadBundledTitleListItem(
        bundledTitleListItem: BundledTitleListItem,
        disableWifiOnly: Boolean,
        isTvSeasonDownload: Boolean
    ) = innerDownloadContent(bundledTitleListItem.contentId, disableWifiOnly, isTvSeasonDownload)

    /**
     * Intentionally empty. The wifi-only case is handled inside innerDownloadContent through
     * onPromptToDisableWifiOnlyDownloadsBeforeDownload.
     */
    override fun onWifiOnlyDownloadsEnabled(content: PlayableContent) {}

    /* private stuff */

    private fun innerDownloadContent(
        contentId: Long,
        disableWifiOnly: Boolean,
        isTvSeasonDownload: Boolean
    ) {
        // Clearing the preference first is what lets a retry get through the wifi-only check
        // below. Example: on cellular, the first call prompts the user; after the user confirms,
        // the UI calls again with disableWifiOnly true, the stored value becomes false, and the
        // download starts.
        if (disableWifiOnly) {
            Framework.instance.userPreferencesDataStore.internalSetBooleanValueForColumn(
                "wifi_downloads", false
            )
        }
        // The checks run in a fixed order. An active renew blocks the download, then background
        // restriction, then wifi-only on cellular. A TV season download skips the wifi-only
        // prompt.
        if (internalIsContentRenewing(contentId)) {
            callback?.onDownloadFailed(
                contentId, frameworkService.getString(R.string.download_unavailable_while_renewing)
            )
        } else if (isBackgroundRestrictionEnabled()) {
            callback?.onBackgroundRestriction()
        } else if (isWifiOnlyDownloadsEnabled() && isConnectedToCellular() && !isTvSeasonDownload) {
            callback?.onPromptToDisableWifiOnlyDownloadsBeforeDownload()
        } else {
            // Reporting 0% right away shows the download as started before the IO coroutine has
            // done any work.
            callback?.onDownloadProgressUpdate(contentId, 0)
            CoroutineScope(Dispatchers.IO).launch {
                innerDownloadContentCoroutine(contentId)
            }
        }
    }

    /**
     * The download info lookup runs on IO. Its results reach the UI through
     * fetchDownloadInfoCoroutine.
     */
    override fun fetchDownloadInfo(contentId: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchDownloadInfoCoroutine(contentId)
        }
    }

    /**
     * Playback failures and start intents from the playback manager go to the UI unchanged.
     */
    override fun onInitiatePlaybackFailed() {
        callback?.onInitiatePlaybackFailed()
    }

    override fun onIntentToStartPlayback(intent: Intent) {
        callback?.onIntentToStartPlayback(intent)
    }

    override fun onPlaybackError(error: String) {
        // Playback errors go to the UI with false as the second argument of onError.
        callback?.onError(error, false)
    }

    private fun internalIsContentRenewing(contentId: Long): Boolean {
        // Renew state is read from the SQL store, not from the downloads data store.
        return downloadSqlManager.getRenewStatus(contentId) == RenewStatus.RENEWING
    }

    override fun onActive(callback: TitleDetailsController.Callback) {
        // The callback is stored before the receivers are registered, so a broadcast that arrives
        // right away already has somewhere to go.
        this.callback = callback

        /* register the receivers we need */
        try {
            // Each registration has its own try, so a failure to register one receiver is ignored
            // and does not stop the others. This action is the app's own broadcast, so the
            // receiver is NOT_EXPORTED.
            ContextCompat.registerReceiver(
                context,
                downloadStatusBroadcastReceiver,
                IntentFilter("ACTION_DOWNLOAD_STATUS"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Throwable) {
            // do nothing
        }
        try {
            // Media mount and unmount are system broadcasts, so this receiver is exported. These
            // intents carry a file data URI, and an IntentFilter without the "file" data scheme
            // would not match them.
            ContextCompat.registerReceiver(
                context,
                sdcardBroadcastReceiver,
                IntentFilter().apply {
                    addAction(Intent.ACTION_MEDIA_MOUNTED)
                    addAction(Intent.ACTION_MEDIA_UNMOUNTED)
                    addDataScheme("file")
                },
                ContextCompat.RECEIVER_EXPORTED
            )
        } catch (e: Throwable) {
            // do nothing
        }
        try {
            ContextCompat.registerReceiver(
                context,
                renewStatusBroadcastReceiver,
                IntentFilter("ACTION_RENEW_STATUS"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Throwable) {
            // do nothing
        }
        // From here on, playback and cast events arrive in this controller's
        // PlaybackManager.Callback methods.
        playbackManager.registerPlaybackCallback(this)

        // On a return to the screen, the title and the rating are fetched again. The first
        // activation also logs the details-loaded event and starts the title's one-time loads.
        if (initialized) {
            refreshTitle()
            fetchUserRating()
        } else {
            initialized = true
            businessAnalyticsService.onTitleDetailsLoaded(title)
            fetchUserRating()
            // Corrupted-content scanning, playback-started tracking and status polling are only
            // relevant once the user has the title borrowed.
            if (title.isBorrowed) {
                CoroutineScope(Dispatchers.IO).launch {
                    collectCorruptedContentIds()
                }
                // Both run alongside collectCorruptedContentIds. Their order relative to it is not fixed.
                updatePlaybackStarted()
                updateDownloadAndRenewStatuses()
            }
            // The also-borrowed list is fetched once for every first activation, borrowed or not.
            // An empty result sends no callback.
            fetchAlsoBorrowedTitles()
            // The carousel event is logged only when the title actually has bundled items to show.
            if (title.bundledTitleListItems.isNotEmpty()) {
                businessAnalyticsService.onBundledContentCarouselLoaded(title, carouselId)
            }
        }
    }

    override fun onInactive() {
        // Clearing the callback first means any coroutine that finishes after this point notifies
        // nobody.
        callback = null

        /* remove any receivers registered */
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            // Each call is wrapped, so a failed registration in onActive does not break
            // onInactive.
            context.unregisterReceiver(downloadStatusBroadcastReceiver)
        } catch (e: Throwable) {
            // do nothing
        }
        try {
            context.unregisterReceiver(sdcardBroadcastReceiver)
        } catch (e: Throwable) {
            // do nothing
        }
        try {
            context.unregisterReceiver(renewStatusBroadcastReceiver)
        } catch (e: Throwable) {
            // do nothing
        }
        playbackManager.unregisterPlaybackCallback()
        // Stops the shared poller so it does not keep running while no screen is listening.
        shutdownStatusUpdatingRunnable()
    }

    override fun isProvisionalPatronEstAction(): Boolean {
        // True only when the user is a provisional patron and the title's license type is EST.
        return frameworkService.user.isProvisionalPatron &&
                title.licenseType == LicenseType.EST
    }

    override fun playContent(content: Content) {
        // Passes -1 as the track index, which only the music branch of the private playContent
        // uses.
        playContent(content, -1)
    }

    override fun playContentAtTrack(content: Content, trackIndex: Int) {
        playContent(content, trackIndex)
    }

    private fun playContent(content: Content, trackIndex: Int) {
        // Only music playback takes a track index. Every other kind starts the content by id and
        // ignores the index.
        when (title.kindName) {
            KindName.MUSIC -> playbackManager.playContentWithIdAndTrackIndex(
                content.id,
                trackIndex
            )
            else -> playbackManager.playContentWithId(content.id)
        }
    }

    override fun playBundledTitleListItem(bundledTitleListItem: BundledTitleListItem) {
        // Bundled items always start by content id, whatever the parent title's kind.
        playbackManager.playContentWithId(bundledTitleListItem.contentId)
    }

    /* content related */

    override fun isContentDownloading(content: Content): Boolean {
        // STARTED and PROCESSING count as in progress. COMPLETED, FAILED and any other state
        // return false.
        val metaData = downloadsDataStore.getDownloadMetaData(content.id)
        return when (metaData.state) {
            DownloadState.STARTED, DownloadState.PROCESSING -> true
            else -> false
        }
    }

    override fun isContentRenewing(content: Content): Boolean {
        return internalIsContentRenewing(content.id)
    }

    override fun isTvSeasonRenewing(title: Title): Boolean {
        // Looks up the renew status under the title's own id instead of a content id, the key a TV
        // season renew is checked under here.
        return downloadSqlManager.getRenewStatus(title.id) == RenewStatus.RENEWING
    }

    /* helper methods */

    private fun handleSuccessfulRenew(contentId: Long) {
        // The poller is stopped before the rest of the renew handling. A throw from stop() is
        // ignored so the widget update and follow-up work still happen.
        try {
            shutdownStatusUpdatingRunnable()
        } catch (t: Throwable) {
            // ignore
        }

        /* notify widgets */
        notifyWidgets()

        // The rest of the success handling runs off the main thread in
        // handleSuccessfulRenewCoroutine.
        CoroutineScope(Dispatchers.IO).launch {
            handleSuccessfulRenewCoroutine(contentId)
        }
    }

    /**
     * Uses the server's message and action only for a WebServiceErrorResponse with a non-blank
     * message. A null response, a blank message or any other type throws on purpose into the
     * catch, which builds the generic error with ErrorResponseAction.NONE.
     */
    fun handleFailureWithAction(response: Response?, action: (ErrorResponse) -> Unit) {
        val errorResponse = try {
            if (response !is WebServiceErrorResponse || response.errorMessage.isBlank()) {
                throw Exception()
            }
            ErrorResponse(response.errorMessage, response.errorResponseAction)
        } catch (t: Throwable) {
            ErrorResponse(frameworkService.getString(R.string.generic_error), ErrorResponseAction.NONE)
        }
        // The action always runs on the main thread, so callers can touch the UI callback from it
        // even when they call from IO.
        CoroutineScope(Dispatchers.Main).launch {
            action(errorResponse)
        }
    }

    fun notifyWidgets() {
        // Only audiobook and music titles have player widgets. Other kinds skip the widget update
        // entirely.
        if (title.kindName == KindName.AUDIOBOOK || title.kindName == KindName.MUSIC) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = if (title.kindName == KindName.AUDIOBOOK) {
                appWidgetManager.getAppWidgetIds(
                    ComponentName(context.packageName, AudiobookPlayerAppWidgetProvider::class.java.name)
                )
            } else {
                appWidgetManager.getAppWidgetIds(
                    ComponentName(context.packageName, MusicPlayerAppWidgetProvider::class.java.name)
                )
            }
            if (appWidgetIds != null) {
                // The widgets' borrowed_titles collection reloads. Widget ids are fetched only for
                // the provider class that matches the title's kind.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.borrowed_titles)
            }
        }
    }

    fun onDownloadCorruptedForContentIds(contentIds: List<Long>) {
        try {
            // Each corrupted id is reported as having no download status, so the UI can clear its
            // download state. Any throw partway through drops the remaining ids.
            for (contentId in contentIds) {
                callback?.onNoDownloadStatus(contentId)
            }
        } catch (t: Throwable) {
            // ignore
        }
    }

    /**
     * A rating of 0 or less means the user has not rated, so only the generic summary is shown.
     * Example: a userRating of 4 sets hasUserRating and goes to notifyUserRatingLoaded, while a
     * userRating of 0 goes to notifyGenericRatingsLoaded.
     */
    fun onFetchUserRatingSuccess(userRatingSummary: UserRatingSummary) {
        currentRating = userRatingSummary.userRating
        if (currentRating <= 0) {
            CoroutineScope(Dispatchers.Main).launch {
                notifyGenericRatingsLoaded(userRatingSummary)
            }
        } else {
            hasUserRating = true
            CoroutineScope(Dispatchers.Main).launch {
                notifyUserRatingLoaded(userRatingSummary)
            }
        }
    }

    suspend fun processDownloadAndRenewStatus(contentId: Long) {
        // Reconciles two sources. If the download manager reports the file as present, the result
        // is COMPLETED. If the data store says COMPLETED but the file is absent, the result is
        // NONE. Otherwise the stored state is kept, so STARTED stays STARTED.
        val state = downloadsDataStore.getDownloadMetaData(contentId).state
        val downloadState = if (downloadManager.isTitleDownloaded(contentId)) {
            DownloadState.COMPLETED
        } else if (state == DownloadState.COMPLETED) {
            DownloadState.NONE
        } else {
            state
        }
        // The renew status is read on the calling IO thread. Only the resulting task is moved to
        // Main.
        val renewStatus = downloadSqlManager.getRenewStatus(contentId)
        CoroutineScope(Dispatchers.Main).launch {
            ProcessDownloadAndRenewStatusTask(this@TitleDetailsControllerImpl, contentId, downloadState, renewStatus).run()
        }
    }

    private fun isWifiOnlyDownloadsEnabled(): Boolean {
        return Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn(
            "wifi_downloads"
        )
    }

    private fun isConnectedToCellular(): Boolean {
        return Framework.instance.networkManager.isConnectedToCellular()
    }

    /**
     * The title refresh and the status update start together, so statuses may be recomputed before
     * the fresh title arrives.
     */
    private fun refreshTitle() {
        CoroutineScope(Dispatchers.IO).launch {
            RefreshTitleTask(this@TitleDetailsControllerImpl).run()
        }
        updateDownloadAndRenewStatuses()
    }

    /**
     * Any failure during the fetch is swallowed inside fetchAlsoBorrowedTitlesCoroutine.
     */
    private fun fetchAlsoBorrowedTitles() {
        CoroutineScope(Dispatchers.IO).launch {
            fetchAlsoBorrowedTitlesCoroutine()
        }
    }

    fun processDownloadStatusUpdate(
        contentId: Long,
        downloadState: DownloadState,
        failureReason: String?
    ) {
        try {
            /* Verify that contentId is in title struct */
            if (findContent(title, contentId) == null &&
                !bundledTitleListItemMap.containsKey(contentId)
            ) {
                return
            }
            // While a download is running, the shared poller is created only if absent and started
            // only if stopped. An existing poller made for another id or for a renew is reused as
            // it is.
            if (downloadState.isDownloading()) {
                if (runnable == null) {
                    runnable = TitleDetailsControllerImplDownloadStatusRunnable(this, contentId)
                }
                runnable?.let {
                    if (it.isStopped()) {
                        it.start()
                    }
                }
            } else {
                // Each when compares its subject constant with downloadState. The result is the
                // same as checking equality with COMPLETED first, then FAILED, and sending every
                // other state to onNoDownloadStatus.
                when (DownloadState.COMPLETED) {
                    downloadState -> callback?.onDownloadComplete(contentId)
                    else -> when (DownloadState.FAILED) {
                        downloadState -> callback?.onDownloadFailed(
                            contentId,
                            getNonEmptyError(failureReason)
                        )
                        else -> callback?.onNoDownloadStatus(contentId)
                    }
                }
                // Every non-downloading state ends polling, including complete, failed and cleared
                // states.
                shutdownStatusUpdatingRunnable()
            }
        } catch (t: Throwable) {
            // ignore
        }
    }

    fun processRenewStatusUpdate(
        contentId: Long,
        renewStatus: RenewStatus,
        message: String?
    ) {
        try {
            /* Verify that contentId is in title struct */
            if ((title.id == null || title.id != contentId) &&
                findContent(title, contentId) == null
            ) {
                return
            }
            when (renewStatus) {
                // A failed renew stops the poller before reporting, so no progress arrives after
                // the failure message.
                RenewStatus.FAILED -> {
                    shutdownStatusUpdatingRunnable()
                    callback?.onRenewFailed(contentId, getNonEmptyError(message))
                }
                RenewStatus.COMPLETE -> {
                    handleSuccessfulRenew(contentId)
                }
                // Progress is reset to 0 for every renewing kind. Polling starts only for music,
                // or for television whose license type is not NONE.
                RenewStatus.RENEWING -> {
                    callback?.onRenewProgressUpdate(contentId, 0)
                    if (title.kindName == KindName.MUSIC ||
                                (title.kindName == KindName.TELEVISION &&
                                        title.licenseType != LicenseType.NONE)) {
                        if (runnable == null) {
                            runnable = TitleDetailsControllerImplRenewStatusRunnable(this, contentId, downloadSqlManager)
                        }
                        runnable?.let {
                            if (it.isStopped()) {
                                it.start()
                            }
                        }
                    }
                }
                else -> {}
            }
        } catch (t: Throwable) {
            // ignore
        }
    }

    /**
     * All statuses are recomputed on IO by runUpdateDownloadAndRenewStatuses.
     */
    private fun updateDownloadAndRenewStatuses() {
        CoroutineScope(Dispatchers.IO).launch {
            runUpdateDownloadAndRenewStatuses()
        }
    }

    override fun fetchUserRating() {
        CoroutineScope(Dispatchers.IO).launch {
            fetchUserRatingCoroutine()
        }
    }

    /* Shutdown the download and renew status "pollers" */
    fun shutdownStatusUpdatingRunnable() {
        // Nulling after stop makes the next download or renew update build a fresh poller for its
        // own content id.
        runnable?.stop()
        runnable = null
    }

    fun logSuccessfulBorrow(content: Content) {
        launchDarklyAnalyticsService.logGenericCustomWithEventName("borrow_successful")

        // Every borrow logs "borrow_successful", and EST content also logs
        // "flex_borrow_successful".
        if (content.licenseType == LicenseType.EST) {
            launchDarklyAnalyticsService.logGenericCustomWithEventName("flex_borrow_successful")
        }

        val analyticsService = businessAnalyticsService
        val isTelevision = content.kindName == KindName.TELEVISION
        // TV content is reported by its content id as type "content"; other kinds by titleId as
        // type "title". Example: a movie with titleId 10 gives type "title", id "10", and the circ
        // id when a circ record exists.
        val item = ValueListItem(
            if (isTelevision) "content" else "title",
            (if (isTelevision) content.id else content.titleId).toString(),
            null,
            null,
            null,
            null,
            content.circRecord?.circId?.toString()
        )
        analyticsService.onConversionAppEvent(
            "borrow_successful",
            analyticsService.jsonUtil.toJson(item),
            BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                BusinessAnalyticsViewName.TITLE_DETAILS,
                content.titleId.toString()
            )
        )

        // The marketing service is told of every successful borrow, regardless of kind or license.
        marketingAnalyticsService.logContentBorrowed()
    }

    private fun logBorrowAttempt(contentId: Long) {
        launchDarklyAnalyticsService.logGenericCustomWithEventName("borrow_intent")

        val analyticsService = businessAnalyticsService
        // Unlike logSuccessfulBorrow, the type here comes from the screen's title kind, not from
        // the borrowed content.
        val item = ValueListItem(
            if (title.kindName == KindName.TELEVISION) "content" else "title",
            contentId.toString()
        )
        analyticsService.onConversionEvent(
            "confirm_borrow_selected",
            analyticsService.jsonUtil.toJson(item),
            BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                BusinessAnalyticsViewName.TITLE_DETAILS,
                title.id.toString()
            )
        )
    }

    fun getNonEmptyError(message: String?): String {
        // Null, empty and whitespace-only messages all become the generic error string.
        return if (message.isNullOrBlank()) {
            context.getString(R.string.generic_error)
        } else {
            message
        }
    }

    override fun rateTitle(contentId: Long, rating: Int) {
        // Ratings of 0 or less, or equal to the current rating, are ignored. Example: with
        // currentRating 3, rating 3 does nothing, while rating 5 sets currentRating to 5 before
        // the request starts, and then logs the click.
        if (rating > 0 && rating != currentRating) {
            currentRating = rating
            CoroutineScope(Dispatchers.IO).launch {
                RateTitleTask(this@TitleDetailsControllerImpl, contentId, rating).run()
            }

            // The details JSON is built by hand. For title id 7 and rating 5 it reads
            // {"type":"title","id":"7","rating":"5"}.
            businessAnalyticsService.onPDPClicked(
                title.id,
                "rating",
                "{\"type\":\"title\",\"id\":\"${title.id}\",\"rating\":\"$rating\"}"
            )
        }
    }

    /* callbacks */

    override fun onSignUpSelected() {
        businessAnalyticsService.onSignUpClicked(BusinessAnalyticsViewName.TITLE_DETAILS)
    }

    /**
     * The selection handlers below only log a details-page click with the title id, an event name
     * and, for some, a small hand-built JSON payload.
     */
    override fun onGenreSelected(genre: GenreSummary) {
        businessAnalyticsService.onPDPClicked(
            title.id,
            "genre_click",
            "{\"id\": \"${genre.genreId}\"}"
        )
    }

    override fun onArtistSelected(artist: ContentArtist) {
        businessAnalyticsService.onPDPClicked(
            title.id,
            "artist_click",
            "{\"id\":\"${artist.id}\",\"role\":\"${artist.relationship}\"}"
        )
    }

    override fun onPublisherSelected(publisher: Publisher) {
        businessAnalyticsService.onPDPClicked(
            title.id,
            "publisher_click",
            "{\"id\": \"${publisher.id}\"}"
        )
    }

    override fun onBorrowSelected(contentId: Long) {
        val analyticsService = businessAnalyticsService
        val item = ValueListItem(
            if (title.kindName == KindName.TELEVISION) "content" else "title",
            contentId.toString()
        )
        analyticsService.onConversionEvent(
            "borrow_selected",
            analyticsService.jsonUtil.toJson(item),
            BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                BusinessAnalyticsViewName.TITLE_DETAILS,
                title.id.toString()
            )
        )
    }

    override fun onRequestSelected(contentId: Long) {
        businessAnalyticsService.onRequestSelected(contentId)
    }

    override fun onSeriesSelected(series: SeriesSummary) {
        businessAnalyticsService.onPDPClicked(
            title.id,
            "series_click",
            "{\"id\":\"${series.id}\"}"
        )
    }

    /**
     * Uses the title passed in, not the controller's current title.
     */
    override fun onHoldSelected(title: Title) {
        val titleId = title.id.toString()
        val analyticsService = businessAnalyticsService
        val item = ValueListItem("title", titleId)
        analyticsService.onConversionEvent(
            "hold_selected",
            analyticsService.jsonUtil.toJson(item),
            BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                BusinessAnalyticsViewName.TITLE_DETAILS,
                titleId
            )
        )
    }

    override fun onTitlesIncluded() {
        businessAnalyticsService.onPDPClicked(title.id, "titles_included", null)
    }

    override fun onWhatsBingePassSelected() {
        businessAnalyticsService.onPDPClicked(title.id, "what_is_bingepass", null)
    }

    override fun onReadLTRSelected() {
        businessAnalyticsService.onPDPClicked(title.id, "info_read_left_to_right", null)
    }

    override fun onReadRTLSelected() {
        businessAnalyticsService.onPDPClicked(title.id, "info_read_right_to_left", null)
    }

    override fun onUserFeedbackSelected() {
        businessAnalyticsService.onPDPClicked(title.id, "user_feedback", null)
    }

    override fun onSeeMoreSelected() {
        businessAnalyticsService.onPDPClicked(title.id, "synopsis_see_more", null)
    }

    override fun onBundledContentCarouselSeeMoreSelected() {
        businessAnalyticsService.onBundledContentSeeMoreClicked(carouselId)
    }

    override fun onBundledContentCarouselItemSelected(itemId: String) {
        businessAnalyticsService.onBundledContentCarouselItemClicked(itemId)
    }

    /**
     * Intentionally empty; episode display and banner opening need no action here.
     */
    override fun onEpisodeDisplayed(content: Content) {}

    override fun onBannerOpened() {}

    override fun onShare() {
        val contentId: Long = title.id
        val kindName: KindName = title.kindName
        // The id and kind are read before the try, so a later change to title cannot mix values.
        // Each property has its own JSONException catch, so a failure on one still lets the event
        // log with the other.
        try {
            val event = BranchEvent("shares")
            try {
                event.addCustomDataProperty("content_id", contentId.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            try {
                event.addCustomDataProperty("kind_name", kindName.name)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            event.logEvent(Framework.applicationContext)
        } catch (t: Throwable) {
            // ignore
        }

        // Runs outside the share-event try, so the click is logged even when the share event
        // fails.
        businessAnalyticsService.onPDPClicked(
            title.id,
            "share",
            "{\"type\":\"title\",\"id\":\"${title.id}\"}"
        )
    }

    fun updatePlaybackStarted() {
        CoroutineScope(Dispatchers.IO).launch {
            updatePlaybackStartedCoroutine()
        }
    }

    /**
     * The favorite request and the analytics click run independently. The click is logged at once,
     * whether or not the request succeeds.
     */
    override fun updateFavorite(contentId: Long, added: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            runUpdateFavorite(contentId, added)
        }

        val detailsBuilder = StringBuilder()
        // Builds {"type":"title","id":"<id>","favorite":"add"} or the same with "remove",
        // depending on added.
        detailsBuilder.append("{\"type\":\"title\",\"id\":\"${title.id}\",\"favorite\":")
        if (added) {
            detailsBuilder.append("\"add\"")
        } else {
            detailsBuilder.append("\"remove\"")
        }
        detailsBuilder.append("}")
        businessAnalyticsService.onPDPClicked(title.id, "favorite", detailsBuilder.toString())
    }

    override fun borrowContent(contentId: Long) {
        // The attempt is logged synchronously before the network borrow starts, so it is recorded
        // even if the borrow fails.
        logBorrowAttempt(contentId)
        CoroutineScope(Dispatchers.IO).launch {
            borrowContentCoroutine(contentId)
        }
    }

    override fun acceptTermsAndPlayContent(
        termsDoc: WebContent,
        content: Content
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            acceptTermsAndPlayContentCoroutine(termsDoc, content)
        }
    }

    override fun declineTermsOfUse(termsDoc: WebContent) {
        CoroutineScope(Dispatchers.IO).launch {
            declineTermsOfUseCoroutine(termsDoc)
        }
    }

    override fun reviewTermsOfUse(
        acceptedTerms: Boolean,
        termsDoc: WebContent,
        contentId: Long
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            reviewTermsOfUseCoroutine(acceptedTerms, termsDoc, contentId)
        }
    }

    override fun returnContent(contentId: Long, circRecord: CircRecord?) {
        CoroutineScope(Dispatchers.IO).launch {
            returnContentCoroutine(contentId)
        }
    }

    override fun renewContent(contentId: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            renewContentCoroutine(contentId)
        }
    }

    override fun cancelContentDownload(contentId: Long) {
        internalCancelAndDeleteDownload(
            contentId = contentId,
            callback = { downloadManager.deleteDownload(it) }
        )
    }

    override fun deleteContentDownload(contentId: Long) {
        internalCancelAndDeleteDownload(
            contentId = contentId,
            callback = { downloadManager.deleteDownload(it) }
        )
    }

    /**
     * The callback receives the content id and runs inside
     * internalCancelAndDeleteDownloadCoroutine on the IO thread.
     */
    private fun internalCancelAndDeleteDownload(contentId: Long, callback: (Long) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            internalCancelAndDeleteDownloadCoroutine(contentId, callback)
        }
    }

    /**
     * Like the other hold operations below, this only moves the work onto an IO coroutine. Results
     * reach the UI from inside the coroutine.
     */
    override fun cancelSuspendedHold(title: Title) {
        CoroutineScope(Dispatchers.IO).launch {
            cancelSuspendedHoldCoroutine(title)
        }
    }

    override fun suspendHold(title: Title) {
        CoroutineScope(Dispatchers.IO).launch {
            runSuspendHold(title)
        }
    }

    override fun snoozeHold(title: Title) {
        CoroutineScope(Dispatchers.IO).launch {
            snoozeHoldCoroutine(title)
        }
    }

    override fun removeHold(title: Title) {
        CoroutineScope(Dispatchers.IO).launch {
            removeHoldCoroutine(title)
        }
    }

    override fun onRequestIntroduction() {
        callback?.onRequestIntroduction()
    }

    /**
     * The confirm event is logged before the hold request starts, so it is recorded even when
     * placing the hold fails.
     */
    override fun placeHold(title: Title) {
        val titleId = title.id.toString()
        val analyticsService = businessAnalyticsService
        val item = ValueListItem("title", titleId)
        analyticsService.onConversionEvent(
            "confirm_hold_selected",
            analyticsService.jsonUtil.toJson(item),
            BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                BusinessAnalyticsViewName.TITLE_DETAILS,
                titleId
            )
        )

        CoroutineScope(Dispatchers.IO).launch {
            placeHoldCoroutine(title)
        }
    }

    override fun declineHold(title: Title) {
        CoroutineScope(Dispatchers.IO).launch {
            declineHoldCoroutine(title)
        }
    }

    /**
     * Same pattern as placeHold: log the confirm event, then send the request on IO.
     */
    override fun placeRequest(title: Title) {
        val titleId = title.id.toString()
        val analyticsService = businessAnalyticsService
        val item = ValueListItem("title", titleId)
        analyticsService.onConversionEvent(
            "confirm_request_selected",
            analyticsService.jsonUtil.toJson(item),
            BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                BusinessAnalyticsViewName.TITLE_DETAILS,
                titleId
            )
        )

        CoroutineScope(Dispatchers.IO).launch {
            placeRequestCoroutine(title)
        }
    }

    override fun cancelRequest(title: Title) {
        CoroutineScope(Dispatchers.IO).launch {
            cancelRequestCoroutine(title)
        }
    }

    override fun onTermsOfUseRequired(
        acceptedTerms: Boolean,
        termsDoc: WebContent,
        contentId: Long,
        episodeIndex: Int
    ) {
        callback?.onTermsOfUseRequired(acceptedTerms, termsDoc, contentId)
    }

    private suspend fun cancelSuspendedHoldCoroutine(title: Title) {
        try {
            // TV titles keep the hold record on the title itself; other kinds keep it on the first
            // content. A null record makes !! throw, and the catch reports the generic error.
            val record = (if (title.kindName == KindName.TELEVISION) {
                title.holdRecord
            } else {
                (title.contents[0] as Content).holdRecord
            })
            val response =
                    (webService as WebServiceImpl).unsuspendHold(Framework.instance.user.userId, record!!)
            // Unsuspending counts as success only when the status is OK. On a non-OK status or any
            // throw, the lambda given to handleFailureWithAction calls cancelSuspendedHold with
            // the current title, and that lambda runs on the main thread.
            if ((response as GenericResponse).status != ResponseStatus.OK) {
                handleFailureWithAction(response) { cancelSuspendedHold(this.title) }
                return
            }
            // A null refetch ends the call without any callback.
            val titleById = fetchTitleById(title.id.toLong())
            if (titleById == null) {
                return
            }
            // The title is replaced before the Main hop, so the success notification reports the
            // refreshed title and its first content.
            this.title = titleById
            CoroutineScope(Dispatchers.Main).launch {
                notifyCancelSuspendHoldSuccessful()
            }
        } catch (
                t: Throwable) { handleFailureWithAction(null) { cancelSuspendedHold(this.title) }
        }
    }

    private fun notifyCancelSuspendHoldSuccessful() {
        // Assumes the title has at least one content, and casts the first element to Content.
        callback?.onCancelSuspendHoldSuccessful(title, title.contents[0] as Content)
    }

    private suspend fun declineHoldCoroutine(title: Title) {
        try {
            val holdRecord = (if (title.kindName == KindName.TELEVISION) {
                title.holdRecord
            } else {
                (title.contents[0] as Content).holdRecord
            })
            val response = (webService as WebServiceImpl).declineHold(Framework.instance.user.userId, holdRecord!!)
            // Declining a hold expects OK_NO_RESPONSE, not OK. Every other status takes the
            // failure path.
            if ((response as GenericResponse).status != ResponseStatus.OK_NO_RESPONSE) {
                handleFailureWithAction(response) { declineHold(this.title) }
                return
            }
            // Same refetch-then-notify order as cancelSuspendedHoldCoroutine. A null title ends
            // the call silently.
            val titleById = fetchTitleById(title.id.toLong())
            if (titleById == null) {
                return
            }
            this.title = titleById
            CoroutineScope(Dispatchers.Main).launch {
                notifyDeclineHoldSuccessful()
            }
        } catch (
                t: Throwable) { handleFailureWithAction(null) { declineHold(this.title) }
        }
    }

    private fun notifyDeclineHoldSuccessful() {
        callback?.onDeclineHoldSuccessful(title, title.contents[0] as Content)
    }

    private suspend fun declineTermsOfUseCoroutine(termsDoc: WebContent) {
        // The three outcomes become screen actions: dismiss the dialog, report the terms as
        // already accepted, or show the generic error as non-fatal.
        BoundsRule(
                termsOfUseRepository,
                termsDoc,
                businessAnalyticsService,
                object : DeclineTermsUseCase.CallBack {
                    override fun onUserDeclinedTerms() {
                        callback?.dismissTermsDialog()
                    }

                    override fun onTermsOfUseAlreadyAccepted() {
                        callback?.onTermsOfUseAlreadyAccepted()
                    }

                    override fun onError() {
                        callback?.onError(frameworkService.getString(R.string.generic_error), false)
                    }
                }
        ).invoke()
    }

    private suspend fun fetchAlsoBorrowedTitlesCoroutine() {
        try {
            // Any response that is not an OkWithDataResponse fails the cast. The empty catch then
            // swallows that and every other failure, so nothing is shown.
            val data =
                    ((webService as WebServiceImpl).getAlsoBorrowedTitles(title.id.toLong()) as OkWithDataResponse<List<TitleListItem>>).data
            // An empty list sends no callback, so the section can stay hidden.
            if (data.isNotEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    notifyAlsoBorrowedLoaded(data)
                }
            }
        } catch (t: Throwable) {
        }
    }

    private fun notifyAlsoBorrowedLoaded(titles: List<TitleListItem>) {
        callback?.onAlsoBorrowedLoaded(titles)
    }

    suspend fun placeHoldCoroutine(title: Title) {

        try {
            val user = Framework.instance.user
            val holdsWebService = (webService as WebServiceImpl).holdsWebService
            // A POST to the patron holds URL with the auth token. Any throw from execute is turned
            // into an empty WebServiceErrorResponse, so the status check below still runs.
            val response: Response = try {
                holdsWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = holdsWebService.urlProvider.userPatronHoldsUrl(user.userId, user.patronId, title.id.toString()),
                        useAuthToken = true,
                        responseParser = HoldsResponseMapper(holdsWebService, 1)
                    )
                )
            } catch (e: Throwable) {
                WebServiceErrorResponse()
            }
            // Only an OK status counts as success. The title is then fetched again so the callback
            // sees the new hold state.
            if ((response as GenericResponse).status == ResponseStatus.OK) {
                // fetch the latest data on the title and notify the callback
                val freshTitle = fetchTitleById(title.id)
                // If the refetch returns null, no success callback is sent.
                if (freshTitle != null) {
                    this.title = freshTitle
                    // The success event and the callback both run on Main and read the refreshed
                    // title through the qualified this, not the parameter.
                    CoroutineScope(Dispatchers.Main).launch {
                        val analyticsService = businessAnalyticsService
                        val item = ValueListItem("title", title.id.toString())
                        analyticsService.onConversionAppEvent(
                            "hold_successful",
                            analyticsService.jsonUtil.toJson(item),
                            BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, title.id.toString())
                        )
                        callback?.onHoldSuccessful(this@TitleDetailsControllerImpl.title, this@TitleDetailsControllerImpl.title.contents[0])
                    }
                }
            } else if (response is WebServiceErrorResponse) {
                handleFailureWithAction(response) { response ->
                    callback?.onHoldFailed(response)
                    businessAnalyticsService.onHoldFailure(title.id, response.error)
                }
            } else {
                // Any other response type is thrown into the outer catch, which reports the
                // generic error.
                throw Exception()
            }
        } catch (e: Throwable) {
            handleFailureWithAction(null) { response ->
                callback?.onHoldFailed(response)
                businessAnalyticsService.onHoldFailure(title.id, response.error)
            }
        }

    }

    suspend fun placeRequestCoroutine(title: Title) {

        try {
            val user = Framework.instance.user
            val holdsWebService = (webService as WebServiceImpl).holdsWebService
            // Same request shape as placeHoldCoroutine, but to the title requests URL. A throw
            // from execute again becomes an empty WebServiceErrorResponse.
            val response: Response = try {
                holdsWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = holdsWebService.urlProvider.userPatronTitleRequestsUrl(user.userId, user.patronId, title.id.toString()),
                        useAuthToken = true,
                        responseParser = HoldsResponseMapper(holdsWebService, 4)
                    )
                )
            } catch (e: Throwable) {
                WebServiceErrorResponse()
            }
            if ((response as GenericResponse).status == ResponseStatus.OK) {
                // fetch the latest information about the title
                val freshTitle = fetchTitleById(title.id)
                if (freshTitle != null) {
                    // send request successful signal
                    this@TitleDetailsControllerImpl.title = freshTitle
                    // Unlike placeHoldCoroutine, the success event is logged on the IO coroutine
                    // before the Main hop, and only the callback moves to Main.
                    val analyticsService = businessAnalyticsService
                    val titleId = title.id.toLong()
                    val item = ValueListItem("title", titleId.toString())
                    analyticsService.onConversionAppEvent(
                        "request_successful",
                        analyticsService.jsonUtil.toJson(item),
                        BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, titleId.toString())
                    )
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onTitleRequestSuccessful(this@TitleDetailsControllerImpl.title, this@TitleDetailsControllerImpl.title.contents[0])
                    }
                }
            } else {
                // Every non-OK response, of any type, goes to handleFailureWithAction. Non-error
                // types there fall back to the generic error message.
                handleFailureWithAction(response) { response ->
                    callback?.onTitleRequestFailed(response)
                    businessAnalyticsService.onRequestFailure(title.id, response.error)
                }
            }
        } catch (e: Throwable) {
            // Any throw during the request, the refetch or the analytics ends here and is reported
            // as the generic error.
            handleFailureWithAction(null) { response ->
                callback?.onTitleRequestFailed(response)
                businessAnalyticsService.onRequestFailure(title.id, response.error)
            }
        }
    }
}
