/*
 * Drives an audiobook player screen through a media browser session: it connects when activated,
 * builds a MediaControllerCompat from the session token, and turns UI requests into transport
 * controls or named custom actions carrying Bundle extras. Session events come back through the
 * inner controller callback, which refreshes playback timing, the current chapter, chapters and
 * bookmarks, and forwards results to the UI callback. Most work runs in coroutines on the injected
 * dispatcher, and UI notifications move to the main thread. Seeking, chapter selection and
 * bookmark labelling share chapterList, currentChapterIndex and contentId, so these calls only
 * have chapter data to work with after metadata has been processed. Play requests from togglePlay,
 * chapter navigation and startPlaybackAt first pass through a terms-of-use check.
 */
package com.soldavo.android.controller

import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.audio.AudiobookBookmarkListItem
import com.soldavo.android.audio.AudiobookBookmarkSortType
import com.soldavo.android.audio.AudiobookDataManager
import com.soldavo.android.audio.AudiobookDataManagerImpl
import com.soldavo.android.audio.MediaBrowserConnectionManager
import com.soldavo.android.audio.NullSafeMediaControllerCallback
import com.soldavo.android.audio.SleepTimerOption
import com.soldavo.android.audio.SleepTimerOptionType
import com.soldavo.android.bean.AudioMetaData
import com.soldavo.android.bean.AudiobookChapter
import com.soldavo.android.bean.PlaybackData
import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.feature.termsofuse.ABPlaybackAction
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.FeatureFlagService
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.util.formatTimeHMS
import com.soldavo.android.util.getChapterList
import com.soldavo.android.util.isBackgroundRestrictionEnabled
import com.soldavo.android.util.launchUICoroutine

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.soldavo.android.audio.isPlaying

/**
 * Every collaborator has a default from Framework or the private DefaultMediaProvider, so tests
 * can pass in their own provider, dispatcher, repositories and data stores.
 */
class AudiobookPlayerControllerImpl(
    private val provider: MediaProvider = DefaultMediaProvider(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    internal val framework: Framework = Framework.instance,
    private val termsOfUseRepository: TermsOfUseRepository = framework.termsRepository,
    internal val featureFlagService: LaunchDarklyFeatureFlagService = framework.featureFlagService,
    private val connectionManager: MediaBrowserConnectionManager = provider.getConnectionManager(),
    internal val userPreferences: UserPreferencesDataStore = framework.userPreferencesDataStore,
    internal val dataManager: AudiobookDataManager = framework.audiobookDataManager
) : AudiobookPlayerController, MediaBrowserConnectionManager.Callback {

    /**
     * Stays 0 until session metadata supplies a numeric media id; bookmark reads, writes and
     * content lookups all use it.
     */
    internal var contentId: Long = 0L
    internal var mediaController: MediaControllerCompat? = null
    /**
     * Index into chapterList; it is set only through selectChapter, and previousChapter and
     * nextChapter step from it by one.
     */
    internal var currentChapterIndex: Int = 0
    /**
     * Set in onActive and cleared in onInactive, so every callback?. call made after deactivation
     * does nothing.
     */
    internal var callback: AudiobookPlayerController.Callback? = null
    /**
     * Rebuilt on each playback state change; generateAndReportChaptersAndBookmarks uses its
     * position to pick the chapter to select.
     */
    internal var playbackData: PlaybackData = PlaybackData()
    internal var chapterList: List<AudiobookChapter> = emptyList()
    /**
     * Replaced as a whole on each bookmark refresh and shrunk in place by removeBookmark.
     */
    internal var bookmarkList: MutableList<AudiobookBookmarkListItem> = ArrayList()
    /**
     * Kept so onInactive can unregister the same instance that onMediaBrowserConnected registered.
     */
    private var mediaControllerCallback: MediaControllerCompat.Callback? = null
    /**
     * Makes the background-restriction check run on the first activation only, while the
     * connection and speed report happen on every activation.
     */
    private var initialized: Boolean = false

    fun hasChapters(): Boolean = chapterList.isNotEmpty()

    internal val playbackState: PlaybackStateCompat?
        get() = mediaController?.playbackState

    val transportControls: MediaControllerCompat.TransportControls?
        get() = mediaController?.transportControls

    override fun onPageLoad() {
        Framework.instance.businessAnalyticsService.onPageLoaded(
            GenericPageLoadEvent(BusinessAnalyticsViewName.AUDIOBOOK_PLAYER)
        )
    }

    /**
     * This instance becomes the connection callback before connect is called, so
     * onMediaBrowserConnected or onMediaBrowserConnectionFailure reach it.
     */
    override fun onActive(callback: AudiobookPlayerController.Callback) {
        this.callback = callback
        connectionManager.callback = this
        connectionManager.connect()

        if (!initialized) {
            initialized = true

            if (isBackgroundRestrictionEnabled()) {
                callback.onBackgroundRestriction()
            }
        }

        CoroutineScope(dispatcher).launch { reportPlaybackSpeedConfiguration() }
    }

    private fun reportSleepTimerConfiguration(endOfChapterAvailable: Boolean) {
        CoroutineScope(dispatcher).launch {
            SleepTimerConfigurationReport(this@AudiobookPlayerControllerImpl, endOfChapterAvailable).run()
        }
    }

    /**
     * OFF cancels the timer, END_OF_CHAPTER sends the bounds of the current chapter, and every
     * other type sends a plain duration. If there is no controller yet, transportControls is null
     * and nothing is sent.
     */
    override fun setSleepTimer(option: SleepTimerOption) {
        when (option.type) {
            SleepTimerOptionType.OFF -> {
                innerCancelSleepTimer()
            }

            SleepTimerOptionType.END_OF_CHAPTER -> {
                // Reads the chapter without a bounds check, so this case needs a loaded chapter
                // list.
                val chapter = chapterList[currentChapterIndex]
                transportControls?.let {
                    val extras = Bundle().apply {
                        putString("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TYPE", option.type.name)
                        putInt(
                            "MEDIA_SESSION_EXTRA_SLEEP_TIMER_CHAPTER_START_SECONDS",
                            chapter.chapterStart
                        )
                        // The end is one second past the chapter's last second; for example, start
                        // 600 and duration 300 send 901.
                        putInt(
                            "MEDIA_SESSION_EXTRA_SLEEP_TIMER_CHAPTER_END_SECONDS",
                            chapter.chapterStart + chapter.chapterDuration + 1
                        )
                    }
                    it.sendCustomAction(
                        "MEDIA_SESSION_COMMAND_ENABLE_END_OF_CHAPTER_SLEEP_TIMER",
                        extras
                    )
                }
            }

            else -> {
                try {
                    transportControls?.let {
                        val extras = Bundle().apply {
                            putString("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TYPE", option.type.name)
                            // Minutes become seconds; for example, a 15 minute option sends 900.
                            putInt(
                                "MEDIA_SESSION_EXTRA_SLEEP_TIMER_VALUE_SECONDS",
                                option.valueMinutes * 60
                            )
                        }
                        it.sendCustomAction("MEDIA_SESSION_COMMAND_ENABLE_BASIC_SLEEP_TIMER", extras)
                    }
                } catch (e: Throwable) {

                }
            }
        }
    }

    /**
     * The sleep timer is always cancelled before the car mode flag is sent, whether car mode is
     * being turned on or off.
     */
    override fun setCarModeEnabled(enabled: Boolean) {
        // Calling cancel sleep timer for car mode
        innerCancelSleepTimer()

        transportControls?.let {
            val extras = Bundle().apply {
                putSerializable("MEDIA_SESSION_EXTRA_CAR_MODE_ENABLED", enabled)
            }
            it.sendCustomAction("MEDIA_SESSION_COMMAND_CAR_MODE", extras)
        }
    }

    private fun innerCancelSleepTimer() {
        transportControls?.sendCustomAction("MEDIA_SESSION_COMMAND_DISABLE_SLEEP_TIMER", null)
    }

    /**
     * The session receives the new speed at once, and the preference is saved afterwards in the
     * background. The car speed is stored apart from the regular audiobook speed.
     */
    override fun setPlaybackSpeed(playbackSpeed: Float, isForCar: Boolean) {
        transportControls?.let {
            val extras = Bundle().apply { putSerializable("MEDIA_SESSION_EXTRA_PLAYBACK_SPEED", playbackSpeed) }
            it.sendCustomAction("MEDIA_SESSION_COMMAND_PLAYBACK_SPEED", extras)
        }

        CoroutineScope(dispatcher).launch {
            // Both cases send the same session command.
            if (isForCar) {
                userPreferences.setCarAudiobookPlaybackSpeed(playbackSpeed)
            } else {
                userPreferences.audiobookPlaybackSpeed = playbackSpeed
            }
        }
    }

    /**
     * The position is in seconds and the transport takes milliseconds, so 120 becomes 120000. The
     * chapter index is then brought in line with the new position.
     */
    internal fun doSeek(position: Int) {
        transportControls?.seekTo(position * 1000L)
        updateCurrentChapterForSeek(position)
    }

    override fun setChapterModeEnabled(enabled: Boolean) {
        CoroutineScope(dispatcher).launch {
            SetChapterModeEnabledAction(this@AudiobookPlayerControllerImpl, enabled).run()
        }
    }

    /**
     * Runs the action directly with no terms check; checkForTerms uses it as the follow-up for
     * togglePlay.
     */
    override fun doPlaybackAction(action: ABPlaybackAction) {
        when (action) {
            is ABPlaybackAction.Play -> {
                transportControls?.play()
            }

            is ABPlaybackAction.PlayChapter -> {
                internalStartPlaybackAt(action)
            }
        }
    }

    override fun togglePlay() {
        CoroutineScope(dispatcher).launch {
            // Does nothing while the controller or its playback state is missing. Pausing needs no
            // terms check, but resuming does.
            val state = playbackState ?: return@launch
            if (state.isPlaying) {
                transportControls?.pause()
            } else {
                checkForTerms(ABPlaybackAction.Play) { doPlaybackAction(it) }
            }
        }
    }

    override fun rewindFifteenSeconds() {
        CoroutineScope(dispatcher).launch {
            // Seeks relative to the controller's position truncated to whole seconds. At 10
            // seconds a rewind asks for -5, which matches no chapter, so the chapter index stays
            // as it was.
            mediaController?.let { doSeek(positionInSeconds(it) - 15) }
        }
    }

    override fun fastForwardFifteenSeconds() {
        CoroutineScope(dispatcher).launch {
            mediaController?.let { doSeek(positionInSeconds(it) + 15) }
        }
    }

    override fun previousChapter() {
        CoroutineScope(dispatcher).launch {
            // getOrNull makes the first or last chapter a no-op instead of an exception.
            chapterList.getOrNull(currentChapterIndex - 1)?.let {
                checkForTerms(ABPlaybackAction.PlayChapter(it)) { action -> internalStartPlaybackAt(action) }
            }
        }
    }

    override fun nextChapter() {
        CoroutineScope(dispatcher).launch {
            chapterList.getOrNull(currentChapterIndex + 1)?.let {
                checkForTerms(ABPlaybackAction.PlayChapter(it)) { action -> internalStartPlaybackAt(action) }
            }
        }
    }

    override fun seek(position: Int) {
        CoroutineScope(dispatcher).launch { doSeek(position) }
    }

    /**
     * Calls selectChapter only when the position falls in a chapter other than the current one, so
     * playback ticks inside the same chapter do not trigger UI chapter updates.
     */
    private fun updateCurrentChapterForSeek(position: Int) {
        getChapterFor(position)?.let {
            if (it != chapterList.getOrNull(currentChapterIndex)) {
                selectChapter(it)
            }
        }
    }

    override fun startPlaybackAt(chapter: AudiobookChapter?) {
        if (chapter == null) return
        CoroutineScope(dispatcher).launch {
            checkForTerms(ABPlaybackAction.PlayChapter(chapter)) { internalStartPlaybackAt(it) }
        }
    }

    /**
     * Selects the chapter, seeks to its start and plays, in that order; other action types are
     * ignored.
     */
    fun internalStartPlaybackAt(action: ABPlaybackAction) {
        if (action !is ABPlaybackAction.PlayChapter) return
        selectChapter(action.chapter)
        doSeek(action.chapter.chapterStart)
        transportControls?.play()
    }

    /**
     * When offline, the action runs without consulting the terms repository. When online and a
     * prompt is required, the action is not run here; it goes to the UI callback together with the
     * kids_mode flag and the prompt content.
     */
    internal suspend fun checkForTerms(action: ABPlaybackAction, functionToCall: (action: ABPlaybackAction) -> Unit) {
        if (!framework.isNetworkAvailable()) {
            functionToCall(action)
            return
        }

        val kidsProfile = (userPreferences as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("kids_mode")
        val termsInfo = termsOfUseRepository.isTermsOfUsePromptRequired()

        if (termsInfo.isPromptRequired()) {
            launchUICoroutine {
                // The cast assumes a required prompt always comes with a Success result.
                callback?.onTermsOfUseRequired(kidsProfile, (termsInfo as TermsStatusResult.Success).toWebContent(), action)
            }
        } else {
            functionToCall(action)
        }
    }

    override fun sortBookmarks(sortType: AudiobookBookmarkSortType) {
        CoroutineScope(dispatcher).launch {
            SortBookmarksAction(this@AudiobookPlayerControllerImpl, sortType).run()
        }
    }

    override fun addBookmarkAtCurrentPosition() {
        CoroutineScope(dispatcher).launch {
            AddBookmarkAtCurrentPosition(this@AudiobookPlayerControllerImpl).run()
        }
    }

    /**
     * Fills in chapter data before storing, then rebuilds and reports both chapters and bookmarks
     * so the new entry shows up.
     */
    override fun onBookmarkAdded(bookmark: AudiobookBookmark?) {
        if (bookmark == null) return
        CoroutineScope(dispatcher).launch {
            dataManager.addAudiobookBookmark(contentId, addMissingAttributes(bookmark))
            generateAndReportChaptersAndBookmarks()
        }
    }

    /**
     * The chapter index is filled in only when it is -1, while the label is replaced by the
     * chapter title whenever the position lies inside a chapter. For example, seconds 450 with
     * chapters [0,300) and [300,700) at index 1 gives index 1 and that chapter's title. Outside
     * every chapter, the original bookmark is returned unchanged.
     */
    internal fun addMissingAttributes(bookmark: AudiobookBookmark): AudiobookBookmark {
        val chapterListIndex = if (bookmark.chapterListIndex == -1) {
            getChapterFor(bookmark.seconds)?.chapterListIndex
        } else {
            null
        }
        val label = getChapterFor(bookmark.seconds)?.title

        return if (chapterListIndex != null || label != null) {
            bookmark.copy(
                chapterListIndex = chapterListIndex ?: bookmark.chapterListIndex,
                label = label ?: bookmark.label
            )
        } else {
            bookmark
        }
    }

    /**
     * Runs on a background dispatcher, and UI updates are posted to Main. The duration falls back
     * to 0 when there is no metadata, and the chapter list is rebuilt from the stored content with
     * that duration.
     */
    internal suspend fun generateAndReportChaptersAndBookmarks() {
        val duration = mediaController?.metadata?.let { durationInSeconds(it) } ?: 0
        val content = Framework.instance.playableContentDataStore.get(contentId)!!

        chapterList = getChapterList(content, duration)
        if (chapterList.isNotEmpty()) {
            val chapterMode = (userPreferences as PostPlayInfoTableHelper)
                .internalGetBooleanValueForColumn("ab_player_chapter_mode")
            // Reselects the chapter for the last known playback position so the index stays valid
            // against the rebuilt list.
            getChapterFor(playbackData.positionInSeconds)?.let { selectChapter(it) }
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onChaptersListUpdated(chapterList)
                callback?.onChapterMode(chapterMode)
            }
        }

        // Each stored bookmark is completed like a new one, given a date formatter for the current
        // locale and a chapter-relative position label, then sorted with the user's saved sort
        // type before the UI is notified.
        val bookmarks = (dataManager as AudiobookDataManagerImpl).fetchBookmarks(contentId)
        val format = SimpleDateFormat("MMMM d yyyy \u2022 h:mm aa", Locale.getDefault())
        val items = ArrayList<AudiobookBookmarkListItem>()
        for (bookmark in bookmarks) {
            val completed = addMissingAttributes(bookmark)
            items.add(AudiobookBookmarkListItem(completed, format, getPositionLabel(completed)))
        }
        bookmarkList = items

        val sortType = (userPreferences as PostPlayInfoTableHelper).getAudiobookBookmarkSortType()
        bookmarkList.sortWith(sortType.comparator)
        CoroutineScope(Dispatchers.Main).launch {
            notifyBookmarkListItems(sortType)
        }
    }

    /**
     * Chapter ranges are half-open: a chapter with start 0 and duration 300 covers 0 to 299, and
     * 300 belongs to the next one. The first match in list order wins, and null means no chapter
     * covers the position.
     */
    private fun getChapterFor(position: Int): AudiobookChapter? {
        for (chapter in chapterList) {
            val chapterStart = chapter.chapterStart
            val chapterEnd = chapter.chapterDuration + chapterStart
            if (chapterStart <= position && position < chapterEnd) {
                return chapter
            }
        }
        return null
    }

    /**
     * Shows the offset within the bookmark's chapter; for example, 450 seconds in a chapter
     * starting at 300 formats 150. An invalid chapter index such as -1 throws on the list access,
     * and the catch then formats the absolute time.
     */
    internal fun getPositionLabel(bookmark: AudiobookBookmark): String =
        try {
            if (chapterList.isEmpty()) {
                formatTimeHMS(bookmark.seconds)
            } else {
                formatTimeHMS(bookmark.seconds - chapterList[bookmark.chapterListIndex].chapterStart)
            }
        } catch (e: Throwable) {
            formatTimeHMS(bookmark.seconds)
        }

    /**
     * Integer division truncates, so 15999 ms becomes 15; a missing playback state counts as 0.
     */
    internal fun positionInSeconds(controller: MediaControllerCompat): Int =
        ((controller.playbackState?.position ?: 0L) / 1000L).toInt()

    internal fun durationInSeconds(mediaMetadata: MediaMetadataCompat): Int =
        (mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000L).toInt()

    private fun MediaMetadataCompat.getNonNullString(key: String): String = getString(key) ?: ""

    /**
     * Title and artist default to empty strings, but the cover art URI may stay null. isDownloaded
     * is true only when the download status equals 1.
     */
    internal fun toAudioMetaData(mediaMetadata: MediaMetadataCompat) =
        AudioMetaData(
            albumTitle = mediaMetadata.getNonNullString(MediaMetadataCompat.METADATA_KEY_TITLE),
            trackTitle = null,
            artist = mediaMetadata.getNonNullString(MediaMetadataCompat.METADATA_KEY_ARTIST),
            duration = formatTimeHMS(durationInSeconds(mediaMetadata)),
            coverArtUri = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI),
            isDownloaded = mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS) == 1L
        )

    override fun updateCurrentChapterForPlayback(position: Int) {
        CoroutineScope(dispatcher).launch { updateCurrentChapterForSeek(position) }
    }

    override fun updateBookmark(bookmarkListItem: AudiobookBookmarkListItem) {
        CoroutineScope(dispatcher).launch {
            updateBookmarkInList(bookmarkListItem)
        }
    }

    override fun removeBookmark(bookmarkListItem: AudiobookBookmarkListItem) {
        CoroutineScope(dispatcher).launch {
            // The store entry is deleted before the in-memory item is removed. This does not
            // re-sort or notify the UI.
            dataManager.deleteAudiobookBookmark(contentId, AudiobookBookmark(bookmarkListItem))
            bookmarkList.remove(bookmarkListItem)
        }
    }

    /**
     * Undoes onActive: detaches from the connection manager, disconnects, unregisters the
     * controller callback if one was registered, and drops the UI callback.
     */
    override fun onInactive() {
        connectionManager.callback = null
        connectionManager.disconnect()

        try {
            mediaControllerCallback?.let { mediaController?.unregisterCallback(it) }
        } catch (ignored: Throwable) {
        }
        callback = null
    }

    /**
     * The index is updated at once on the calling thread, so later seeks compare against it, while
     * the UI-facing action is posted to Main.
     */
    internal fun selectChapter(item: AudiobookChapter) {
        currentChapterIndex = item.chapterListIndex
        CoroutineScope(Dispatchers.Main).launch { SelectChapterAction(this@AudiobookPlayerControllerImpl, item).run() }
    }

    inner class AudiobookMediaControllerCallback : NullSafeMediaControllerCallback() {

        /**
         * Event names not listed here are ignored.
         */
        override fun onEvent(event: String, extras: Bundle) {
            when (event) {
                "MEDIA_SESSION_EVENT_TERMINATE" -> {
                    callback?.onPlaybackFinished("")
                }

                "MEDIA_SESSION_EVENT_MULTIPLE_DEVICE_WARNING" -> {
                    callback?.onMultipleDevices(extras.getString("MEDIA_SESSION_EXTRA_MESSAGE"))
                }

                "MEDIA_SESSION_EVENT_CONTENT_NOT_FOUND" -> {
                    callback?.onContentNotFound()
                }
            }
        }

        override fun onMetaData(metadata: MediaMetadataCompat) {
            try {
                // Music content hands over to the music player and skips chapter and bookmark
                // loading for this metadata.
                if (metadata.getString("MEDIA_SESSION_EXTRA_AUDIO_TYPE") == "MUSIC") {
                    callback?.onSwitchToMusicPlayer()
                    return
                }
            } catch (t: Throwable) {

            }

            CoroutineScope(dispatcher).launch {
                // A media id that does not parse as a number keeps the previous contentId.
                contentId = metadata.getNonNullString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).toLongOrNull()
                    ?: contentId
                // Chapters and bookmarks are rebuilt before the item change is reported, so they
                // are ready by the time the UI sees the new item.
                generateAndReportChaptersAndBookmarks()
                val audioMetaData = toAudioMetaData(metadata)
                withContext(Dispatchers.Main) {
                    callback?.onCurrentItemChanged(audioMetaData)
                }
            }
        }

        override fun onPlaybackState(state: PlaybackStateCompat) {
            // Converts the session position from milliseconds to whole seconds.
            val position = (state.position / 1000).toInt()

            playbackData = PlaybackData(
                state.playbackSpeed,
                position,
                mediaController?.metadata?.let { durationInSeconds(it) } ?: 0,
                state.lastPositionUpdateTime
            )

            // Timing is reported only when the position is non-negative and the metadata gives a
            // positive duration, so a 0 fallback duration is never sent.
            if (playbackData.positionInSeconds >= 0 && playbackData.durationInSeconds > 0) {
                callback?.onPlaybackTimingUpdated(playbackData)
            }

            callback?.onPlaybackStateChanged(state.isPlaying)

            // Keeps the chapter selection following playback as it crosses chapter boundaries.
            updateCurrentChapterForSeek(position)
        }

        override fun onSessionDestroyed() {
            callback?.onPlaybackFinished("")
        }

        override fun onExtras(extras: Bundle) {
            handleExtras(extras)
        }
    }

    private fun handleExtras(extras: Bundle) {
        // End-of-chapter sleep timers are reported as available exactly when a chapter list is
        // loaded.
        reportSleepTimerConfiguration(chapterList.isNotEmpty())

        try {
            if (extras.getBoolean("MEDIA_SESSION_EXTRA_CAR_MODE_ENABLED")) {
                callback?.onCarModeEnabled()
            }
        } catch (t: Throwable) {

        }
    }

    /**
     * Registers the controller callback before anything else so no later session change is missed.
     */
    override fun onMediaBrowserConnected() {
        mediaController = provider.getMediaController(framework.context, connectionManager.mediaSessionToken).also {
            mediaControllerCallback = AudiobookMediaControllerCallback().also { callback ->
                it.registerCallback(callback)
            }
        }

        // A session in STATE_NONE is told to pause; otherwise any existing metadata is replayed
        // through the callback so chapters and the current item load without waiting for a change.
        if (playbackState?.state == PlaybackStateCompat.STATE_NONE) {
            transportControls?.pause()
        } else if (mediaController?.metadata != null) {
            mediaControllerCallback?.onMetadataChanged(mediaController?.metadata)
        }

        // Replays the current playback state so timing and the play/pause state show up right
        // after connecting.
        mediaControllerCallback?.onPlaybackStateChanged(mediaController?.playbackState)

        // Handle extras passed with the session (car mode)
        mediaController?.extras?.let { handleExtras(it) }
    }

    override fun onMediaBrowserConnectionFailure() {
        callback?.onPlaybackFinished("media browser connection failure")
    }

    /**
     * Default wiring uses the shared connection manager singleton and builds a new controller for
     * each session token.
     */
    private class DefaultMediaProvider : MediaProvider {
        override fun getConnectionManager(): MediaBrowserConnectionManager =
            MediaBrowserConnectionManager.instance

        override fun getMediaController(context: Context, token: MediaSessionCompat.Token): MediaControllerCompat =
            MediaControllerCompat(context, token)
    }
}
