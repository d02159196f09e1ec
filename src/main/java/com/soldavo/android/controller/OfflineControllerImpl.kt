/*
 * Lists downloaded titles with progress and thumbnails, deletes downloads, re-checks the network
 * and loads library branding, and reports all results to a callback. Work runs in coroutines on
 * the IO dispatcher and switches to Main before any callback method is called. onActive stores the
 * callback, hooks playback events and registers a storage mount/unmount receiver that reloads the
 * download list; onInactive undoes all three. The callback field is the state these paths share:
 * each delivery reads it at that moment, so results that arrive while it is null are dropped.
 */
package com.soldavo.android.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.soldavo.android.R
import com.soldavo.android.audio.AudioType
import com.soldavo.android.bean.BrandingData
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.network.NetworkManagerImpl
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManagerImpl
import com.soldavo.android.util.DateUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.hls.PlaybackPositionDataService
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.sqlite.impl.PlayableContentSQLiteOpenHelper
import com.soldavo.android.ui.comic.ComicDataStore
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.soldavo.android.workmanager.OfflineDataSyncWorker
import com.soldavo.android.workmanager.RecacheSplashScreenWorker

class OfflineControllerImpl() : OfflineController {

    private val framework: Framework
    /**
     * Set by onActive and cleared by onInactive; while null, every notification and playback event
     * is discarded.
     */
    private var callback: OfflineController.Callback? = null
    private val playableContentDataStore: PlayableContentSQLiteOpenHelper
    private val libraryBrandingRepository =
        get(LibraryBrandingRepository::class.java) as LibraryBrandingRepository
    /**
     * Each public method launches on a new CoroutineScope built from this dispatcher, and nothing
     * in this class cancels those jobs, so work started before onInactive still runs to its end.
     */
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val networkManager: NetworkManagerImpl
    val playbackManager: PlaybackManager
    private val playbackManagerCallback: PlaybackManagerCallback
    private val sdcardIntentFilter: IntentFilter
    private val sdcardBroadcastReceiver: BroadcastReceiver
    val userPreferences: PostPlayInfoTableHelper

    /**
     * All dependencies except the branding repository come from Framework.instance, so the
     * Framework has to be set up before this controller is constructed.
     */
    init {
        framework = Framework.instance
        userPreferences = framework.userPreferencesDataStore
        playableContentDataStore = framework.playableContentDataStore
        networkManager = framework.networkManager
        playbackManager = PlaybackManagerFactory.createPlaybackManager()
        playbackManagerCallback = PlaybackManagerCallback()
        sdcardIntentFilter = IntentFilter()
        sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        // Mount and unmount broadcasts carry a file: URI, and an IntentFilter with no data scheme
        // matches only intents without data, so without this scheme the receiver would never fire.
        sdcardIntentFilter.addDataScheme("file")
        sdcardBroadcastReceiver = object : BroadcastReceiver() {
            // Refreshes the downloads when external storage is mounted or unmounted
            override fun onReceive(context: Context, intent: Intent) {
                // Each mount or unmount reloads the whole list on IO and delivers it through
                // onDownloadedContents.
                fetchDownloadedContents()
            }
        }
    }

    /**
     * As an inner class it reads the outer callback each time an event arrives, so playback events
     * after onInactive go nowhere.
     */
    private inner class PlaybackManagerCallback : DefaultPlaybackManagerCallback() {
        override fun onIntentToStartPlayback(intent: Intent) {
            callback?.startPlayback(intent)
        }

        override fun onPlaybackError(error: String) {
            callback?.onError(error)
        }

        override fun onInitiatePlaybackFailed() {
            callback?.onError(Framework.getString(R.string.generic_error))
        }
    }

    /**
     * Fire-and-forget: the list comes back later through onDownloadedContents on Main.
     */
    fun fetchDownloadedContents() {
        CoroutineScope(dispatcher).launch {
                loadDownloadedContents()
        }
    }

    override fun onActive(`object`: Any?) {
        // A null argument is accepted; any other object that is not a Callback throws
        // ClassCastException before the receiver is registered.
        callback = `object` as OfflineController.Callback?
        playbackManager.registerPlaybackCallback(playbackManagerCallback)
        // A registration failure is swallowed, so the screen still works but storage changes are
        // not noticed.
        try {
            ContextCompat.registerReceiver(
                Framework.applicationContext,
                sdcardBroadcastReceiver,
                sdcardIntentFilter,
                2
            )
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Undoes onActive in the same three steps: callback, playback callback, then the receiver.
     */
    override fun onInactive() {
        callback = null
        playbackManager.unregisterPlaybackCallback()
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example after a failed registration or a second onInactive; that is
            // swallowed here.
            Framework.applicationContext.unregisterReceiver(sdcardBroadcastReceiver)
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Checks the connection again. Success is always reported; a failure only when the user asked
     * for the retry, since automatic retries follow every network change.
     */
    fun retryNetworkConnection(userInitiated: Boolean) {
        CoroutineScope(dispatcher).launch {
            val connected = try {
                // Any exception from the check is treated as being offline.
                networkManager.checkNetworkConnected("OfflineController", false)
            } catch (ignored: Throwable) {
                false
            }
            // With the network back, what was done offline, and the splash image that a launch
            // without network skips, reach the server in the background.
            if (connected) WorkManager.getInstance(Framework.applicationContext).apply {
                // KEEP drops the new request while a job with the same name is still pending or
                // running, so repeated retries never queue duplicate syncs.
                enqueueUniqueWork("OfflineDataSync", ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(OfflineDataSyncWorker::class.java))
                enqueueUniqueWork("RecacheSplashScreen", ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(RecacheSplashScreenWorker::class.java))
            }
            // Only the callback call happens on Main; the check and the enqueueing stay on IO.
            withContext(Dispatchers.Main) {
                if (connected) {
                    callback?.onRetryNetworkConnectionSuccess()
                } else if (userInitiated) {
                    callback?.onRetryNetworkConnectionError(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    fun deleteDownload(contentId: Long) {
        CoroutineScope(dispatcher).launch {
                performDeleteDownload(contentId)
        }
    }

    /**
     * Runs on IO from deleteDownload; it never reloads the list, so the caller has to call
     * fetchDownloadedContents to see the change.
     */
    private fun performDeleteDownload(contentId: Long) {
        try {
            val playableContent = playableContentDataStore.get(contentId)
            if (playableContent == null) {
                // An unknown contentId silently deletes nothing.
                return
            } else {
                val kindName = playableContent.kindName
                // Only music and audiobook titles get an audio type; all other kinds skip the
                // broadcast and go straight to deletion.
                val audioType = if (KindName.MUSIC == kindName) {
                    AudioType.MUSIC
                } else if (KindName.AUDIOBOOK == kindName) {
                    AudioType.AUDIOBOOK
                } else {
                    null
                }
                if (audioType != null) {
                    // The broadcast goes out before the files are removed and carries the audio
                    // type and content id.
                    Framework.applicationContext.sendBroadcast(
                        Intent("AudioService:ACTION_TITLE_DELETED")
                            .putExtra("AudioService:EXTRA_AUDIO_TYPE", audioType)
                            .putExtra(
                                "AudioService:EXTRA_CONTENT_ID",
                                playableContent.contentId
                            )
                    )
                }
                Framework.instance.downloadManager.deleteDownload(playableContent.contentId)
            }
        } catch (throwable: Throwable) {
            // The callback is UI code, so the failure is reported on Main.
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onError(Framework.getString(R.string.generic_error))
            }
        }
    }

    fun fetchBrandingData() {
        CoroutineScope(dispatcher).launch {
            // The fetch runs first and then the flow is collected, so the values the fetch
            // produces reach the collector.
            libraryBrandingRepository.fetchBrandingData()
            // Each non-null value the flow emits is delivered on Main and nulls are skipped; every
            // call to this method starts a separate collector.
            libraryBrandingRepository._brandingDataFlow.collect { fetchedBrandingData ->
                    if (fetchedBrandingData != null) {
                        withContext(Dispatchers.Main) {
                            notifyBrandingDataLoaded(fetchedBrandingData)
                        }
                    }
            }
        }
    }

    private fun notifyBrandingDataLoaded(fetchedBrandingData: BrandingData) {
        callback?.let {
            it.onBrandingDataLoaded(fetchedBrandingData)
        }
    }

    private fun notifyDownloadedContents(downloaded: List<BorrowedTitleListItem>) {
        callback?.let {
            it.onDownloadedContents(downloaded)
        }
    }

    /**
     * Builds one item per stored content in the order getAll returns them; an empty store still
     * delivers an empty list.
     */
    private suspend fun loadDownloadedContents() {
        val downloadsDataStore = framework.downloadsDataStore
        val comicDataStore = framework.comicDataStore
        val playbackPositionDataService = framework.playbackPositionDataService
        // One ebook manager is created per load and shared by all items.
        val ebookDataManager = EbookDataManagerImpl(framework.webService)
        val downloaded = ArrayList<BorrowedTitleListItem>()
        for (content in playableContentDataStore.getAll()) {
            downloaded.add(
                toBorrowedTitleListItem(
                    content,
                    downloadsDataStore,
                    comicDataStore,
                    ebookDataManager,
                    playbackPositionDataService
                )
            )
        }
        withContext(Dispatchers.Main) {
            notifyDownloadedContents(downloaded)
        }
    }

    private suspend fun toBorrowedTitleListItem(
        content: PlayableContent,
        downloadsDataStore: DownloadsDataStore,
        comicDataStore: ComicDataStore,
        ebookDataManager: EbookDataManagerImpl,
        playbackPositionDataService: PlaybackPositionDataService
    ): BorrowedTitleListItem {
        val item = BorrowedTitleListItem()
        item.id = content.titleId
        item.contentId = content.contentId
        item.kindId = content.kindId
        item.kindName = content.kindName
        item.title = content.title
        // Television items show the episode title, and all other kinds show the artist.
        item.subtitle = if (content.kindName == KindName.TELEVISION) content.episodeTitle else content.artist
        item.pa = if (content.parentalAdvisory) "PA" else ""
        // The remaining-time text comes from the latest due date.
        item.actionText = DateUtil.getCircTimeRemainingMessage(content.maxDueDate)

        // Progress stays 0 when it can't be read
        var percentComplete = 0
        // Kinds not listed here, such as music, keep 0 percent.
        when (content.kindName) {
            KindName.COMIC -> try {
                percentComplete = comicDataStore.getLastLocation(content.contentId).percentComplete
            } catch (ignored: Throwable) {
            }
            KindName.EBOOK -> try {
                // An ebook flagged to be played as a comic reads its position from the comic
                // store, not from the ebook manager.
                percentComplete = if (content.isPlayedAsComic) {
                    comicDataStore.getLastLocation(content.contentId).percentComplete
                } else {
                    ebookDataManager.getLastLocation(content.contentId).percentComplete
                }
            } catch (ignored: Throwable) {
            }
            KindName.MOVIE, KindName.AUDIOBOOK, KindName.TELEVISION -> {
                // A failed lookup, or a title with no stored percentage, counts as 0 percent, like the other kinds.
                val position = try {
                    playbackPositionDataService.fetch(content.contentId).percentComplete
                } catch (ignored: Throwable) {
                    0
                }
                // A lookup that throws gives 0, a null percentage gives 0, and a stored 42 gives
                // 42.
                percentComplete = position ?: 0
            }
            else -> {
            }
        }
        item.percentComplete = percentComplete

        // Built from the download folder and the media key: a base of /data/dl with mediaKey abc
        // gives /data/dl/abc.jpeg.
        item.thumbnail = downloadsDataStore.getDownloadMetaData(content.contentId).downloadBaseLocation +
            "/" + content.mediaKey + ".jpeg"
        item.demo = content.demo
        item.licenseType = content.licenseType
        return item
    }
}
