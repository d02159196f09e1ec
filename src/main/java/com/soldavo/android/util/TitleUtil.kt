/*
 * Top-level helpers that turn server Title, Content and BorrowedTitle models into the
 * PlayableContent rows the app stores locally, and keep those rows, hold records, playback-started
 * flags and downloads in step after a title is refreshed. The main path starts in
 * refreshTitleLendingAttributes. It copies a refresh summary onto the title and its contents, and
 * calls updateDownloadsAndLicenseKeys wherever a circ record changed. It then hands off to
 * handleRefreshedTitle, which deletes the title's stored rows and, for borrowed titles, recomputes
 * playback flags and upserts one row per borrowed content. All shared state comes from the
 * Framework.instance singleton, and titles and contents are mutated in place. Many functions catch
 * every Throwable, so failures show up as null, empty lists or partly updated titles rather than
 * as exceptions.
 */
package com.soldavo.android.util

import com.soldavo.android.R
import com.soldavo.android.bean.BaseContent
import com.soldavo.android.bean.BorrowResponse
import com.soldavo.android.bean.BorrowedTitle
import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.Episode
import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.MediaType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.bean.Segment
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.TitleRefreshSummary
import com.soldavo.android.bean.Track
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.dash.DashOfflineLicenseRenewer
import com.soldavo.android.download.DownloadManager
import com.soldavo.android.service.Framework
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.webservices.OkWithDataResponse

/**
 * The circ record is read with !!, so this conversion throws for content that is not borrowed;
 * callers guard with a circRecord check or a try. Art falls back from title to content to an empty
 * string. For TELEVISION content the episode title is filled in, while tracks and chapters are
 * left empty.
 */
@Suppress("unused")
/**
 * Convenience methods should be consolidated here
 */

/**
 * Convert a borrowed content into a [PlayableContent] object that can
 * be stored in the PlayableContentTable.
 */
fun borrowedContentToPlayableContent(title: Title, content: Content) =
    PlayableContent(
        titleId = content.titleId.toLong(),
        contentId = content.id.toLong(),
        kindId = content.kindId.toLong(),
        kindName = content.kindName,
        mediaKey = content.mediaKey,
        artKey = title.artKey ?: content.artKey ?: "",
        licenseType = title.licenseType,
        title = title.title,
        episodeTitle = if (content.kindName == KindName.TELEVISION) content.title else "",
        artist = title.primaryArtist?.name ?: "",
        circId = content.circRecord!!.circId.toLong(),
        patronId = content.circRecord!!.patronId.toLong(),
        circDueDate = content.circRecord!!.due.time,
        maxDueDate = content.circRecord!!.maxDue.time,
        mediaType = content.mediaType ?: MediaType.OTHER,
        duration = content.seconds ?: 0,
        childrens = title.isKidFriendly,
        parentalAdvisory = title.isPa,
        fixedLayout = content.isFixedLayout,
        readAlong = content.isReadAlong,
        demo = title.isDemo,
        year = title.year ?: 0,
        tracks = if (content.kindName == KindName.TELEVISION) emptyList() else segmentListToTrackList(content.segments),
        audiobookChapters = if (content.kindName == KindName.TELEVISION) emptyList() else content.chapters ?: emptyList()
    )

/**
 * Convert a borrowed {@link Episode} into a {@link PlayableContent}
 * object that can be stored in the PlayableContentTable.
 */
fun borrowedEpisodeToPlayableContent(title: BorrowedTitle, episode: Episode) =
    PlayableContent(
        titleId = title.titleId.toLong(),
        contentId = episode.contentId.toLong(),
        kindId = title.kindId.toLong(),
        kindName = title.kindName,
        mediaKey = episode.mediaKey!!,
        artKey = title.artKey,
        licenseType = title.licenseType,
        title = title.title,
        episodeTitle = episode.title!!,
        artist = title.artist,
        circId = episode.circRecord!!.circId.toLong(),
        patronId = episode.circRecord.patronId.toLong(),
        circDueDate = episode.circRecord.due.time,
        maxDueDate = episode.circRecord.maxDue.time,
        mediaType = title.mediaType,
        duration = episode.duration,
        childrens = title.childrens,
        parentalAdvisory = title.parentalAdvisory,
        fixedLayout = title.fixedLayout,
        readAlong = title.readAlong,
        demo = title.demo,
        year = title.year,
        tracks = emptyList(),
        audiobookChapters = title.chapters
    )

/**
 * For TELEVISION this yields one row per episode that has a circ record, and any episode whose
 * conversion throws is skipped. Every other kind yields exactly one row, and a null title-level
 * circRecord throws out of this function uncaught.
 */
fun borrowedTitleToPlayableContents(title: BorrowedTitle): List<PlayableContent> {
    val playableContentList = mutableListOf<PlayableContent>()

    if (title.kindName == KindName.TELEVISION) {
        title.episodes.forEach { episode ->
            try {
                if (episode.circRecord != null) {
                    playableContentList.add(
                        borrowedEpisodeToPlayableContent(title, episode)
                    )
                }
            } catch (t: Throwable) { /* squelch */ }
        }
    } else {
        playableContentList.add(
            PlayableContent(
                titleId = title.titleId.toLong(),
                contentId = title.contentId.toLong(),
                kindId = title.kindId.toLong(),
                kindName = title.kindName,
                mediaKey = title.mediaKey,
                artKey = title.artKey,
                licenseType = title.licenseType,
                title = title.title,
                episodeTitle = "",
                artist = title.artist,
                circId = title.circRecord!!.circId.toLong(),
                patronId = title.circRecord.patronId.toLong(),
                circDueDate = title.circRecord.due.time,
                maxDueDate = title.circRecord.maxDue.time,
                mediaType = title.mediaType,
                duration = title.duration,
                childrens = title.childrens,
                parentalAdvisory = title.parentalAdvisory,
                fixedLayout = title.fixedLayout,
                readAlong = title.readAlong,
                demo = title.demo,
                year = title.year,
                tracks = title.tracks,
                audiobookChapters = title.chapters
            )
        )
    }

    return playableContentList
}

/**
 * A non-OK response fails the cast and the result is null. On success the local playable rows are
 * rewritten through handleRefreshedTitle before the title is returned.
 */
suspend fun fetchTitleById(titleId: Long): Title? {
    var title: Title? = null

    try {
        val response = Framework.instance.webService.getTitle(titleId) as OkWithDataResponse<*>
        val fetchedTitle = response.data as Title
        handleRefreshedTitle(fetchedTitle)
        title = fetchedTitle
    } catch (t: Throwable) { /* squelch */ }

    return title
}

/**
 * Returns null when the title is null, has no contents, or has no content with this id.
 */
fun findContent(title: Title?, contentId: Long): Content? {
    var content: Content? = null

    if (title != null && title.contents != null) {
        content = title.contents.firstOrNull { it.id == contentId }
    }

    return content
}

/**
 * Order matters here: started content shows resume whatever its kind. Otherwise comics and ebooks
 * show read, and everything else shows play, including a null content, whose safe calls give null
 * and match neither kind.
 */
fun getActionButtonTextId(content: BaseContent?): Int {
    return if (content != null && content.isPlaybackStarted) {
        R.string.resume_label
    } else if (KindName.COMIC == content?.kindName || KindName.EBOOK == content?.kindName) {
        R.string.read_label
    } else {
        R.string.play_label
    }
}

suspend fun handleRefreshedTitle(title: Title) {
    val framework = Framework.instance
    val playableContentDataStore = framework.playableContentDataStore

    // The delete runs before the borrowed check, so a title that is no longer borrowed is left
    // with no stored rows at all.
    playableContentDataStore.deleteByTitleId(title.id)

    // if it's not a borrowed title, only refresh its hold record
    if (title.contents == null || title.contents.isEmpty() || !title.isBorrowed) {
        val webService = framework.webService
        try {
            // A null or blank hold id skips the lookup, and any hold record already on the title
            // is kept.
            if (title.holdId != null && !title.holdId.isBlank()) {
                var holdRecord: HoldRecord?

                webService.getHoldWithId(framework.user.userId, title.holdId).let {
                    holdRecord = when (it) {
                        is OkWithDataResponse<*> -> it.data as HoldRecord?
                        else -> null
                    }
                }

                // Falls back to the request endpoint when the hold lookup gave no record or a
                // non-OK response.
                if (holdRecord == null) {
                    webService.getRequestWithId(framework.user.userId, title.holdId).let {
                        holdRecord = when (it) {
                            is OkWithDataResponse<*> -> it.data as HoldRecord?
                            else -> null
                        }
                    }
                }

                // The record is only written when one was found, onto the title and each of its
                // contents.
                if (holdRecord != null) {
                    title.holdRecord = holdRecord
                    title.contents.forEach {
                        it.holdRecord = holdRecord
                    }
                }
            }
        } catch (t: Throwable) { /* squelch */ }

        return
    }

    // Flags and the download cleanup run on the title object before its contents are turned into
    // rows.
    updatePlaybackStartedForTitle(title)
    checkAndCleanCorruptDownloadForTitle(title)

    try {
        // This resolves to the Title overload further down, which skips contents without a circ
        // record; update is called once per resulting row.
        borrowedTitleToPlayableContents(title).let {
            it.forEach {
                playableContentDataStore.update(it)
            }
        }
    } catch (t: Throwable) { /* squelch */ }
}

val Content.isBorrowed: Boolean
    get() = circRecord != null

/**
 * Null circ record or a false flag both mean not downloadable.
 */
fun isDownloadable(content: Content): Boolean {
    return content.circRecord?.downloadable == true
}

/** Same rule as PlayableContent.isPlayedAsEbook, for a Content. */
fun isPlayedAsEbook(content: Content): Boolean =
    KindName.EBOOK == content.kindName && MediaType.COMIC != content.mediaType

/** Same rule as PlayableContent.isPlayedAsComic, for a Content. */
fun isPlayedAsComic(content: Content): Boolean =
    KindName.COMIC == content.kindName || KindName.EBOOK == content.kindName && MediaType.COMIC == content.mediaType

/**
 * Only the title-level circ record is checked; circ records on individual episodes do not make
 * this true.
 */
fun isSeasonalTvBorrow(title: Title?): Boolean =
    title != null && ((title.lendingStatus == LendingStatus.BORROWED || title.lendingStatus == LendingStatus.BORROWED_IN_BUNDLE) && title.kindName == KindName.TELEVISION && title.circRecord != null)

suspend fun refreshTitleLendingAttributes(title: Title) {
    try {
        // If the cast or the data cast fails, nothing on the title has been changed yet and the
        // whole refresh is abandoned.
        val response = Framework.instance.webService.getTitleRefreshData(title.id) as OkWithDataResponse<*>
        val summary = response.data as TitleRefreshSummary

        title.isFavorite = summary.favorited
        title.holdId = summary.holdId
        title.holdsPerCopy = summary.holdsPerCopy
        title.zombieHoldCount = summary.zombieHoldCount

        title.licenseType = summary.licenseType
        title.lendingStatus = summary.lendingStatus
        title.lendingMessage = summary.lendingMessage
        title.circRecord = summary.circRecord

        // A blank hold id clears the hold record on the title and every content.
        if (title.holdId.isBlank()) {
            title.holdRecord = null
            title.contents.forEach {
                it.holdRecord = null
            }
        }

        // Non-TV titles take their lending fields from the title-level summary and apply them to
        // the first content only. Empty contents throw here, the throw is caught, and download
        // reconciliation is skipped.
        if (title.kindName != KindName.TELEVISION) {
            try {
                // The old record is captured before it is overwritten, so
                // updateDownloadsAndLicenseKeys can compare the old circ id with the new one.
                val originalCircRecord: CircRecord? = title.contents[0].circRecord

                title.contents[0].licenseType = summary.licenseType
                title.contents[0].lendingStatus = summary.lendingStatus
                title.contents[0].circRecord = summary.circRecord

                updateDownloadsAndLicenseKeys(originalCircRecord, summary.circRecord, title, title.contents[0])
            } catch (t: Throwable) { /* squelch */ }
        } else {
            // TV contents are matched by id to per-content summaries; a content with no matching
            // summary keeps its old lending fields.
            title.contents.forEach { content ->
                try {
                    val contentSummary = summary.contentSummaries.firstOrNull { it.id == content.id }

                    if (contentSummary != null) {
                        val originalCircRecord: CircRecord? = content.circRecord

                        content.licenseType = contentSummary.licenseType
                        content.lendingStatus = contentSummary.lendingStatus
                        content.circRecord = contentSummary.circRecord

                        updateDownloadsAndLicenseKeys(originalCircRecord, contentSummary.circRecord, title, content)
                    }
                } catch (t: Throwable) { /* squelch */ }
            }
        }

        try {
            summary.bundledContentSummaries.forEach { bundledSummary ->
                try {
                    // first throws when no bundled item has this content id. The catch is per
                    // summary, so the remaining summaries still apply.
                    val bundledContent = title.bundledTitleListItems.first {
                        it.contentId == bundledSummary.contentId
                    }
                    bundledContent.percentComplete = bundledSummary.percentComplete
                    bundledContent.lastPlayedMessage = bundledSummary.lastPlayedMessage
                } catch (t: Throwable) { /* squelch */ }
            }
        } catch (t: Throwable) { /* squelch */ }

        // This runs last so the stored rows and the borrowed check see the circ records just
        // written.
        handleRefreshedTitle(title)
    } catch (t: Throwable) { /* squelch */ }
}

/**
 * A null list gives an empty list, and a segment whose conversion throws is dropped. For example,
 * three segments where one fails yields two tracks.
 */
fun segmentListToTrackList(segmentList: List<Segment>?): List<Track> {
    val trackList = ArrayList<Track>()

    try {
        segmentList?.forEach {
            try {
                trackList.add(Track(
                    id = it.id.toLong(),
                    mediaKey = it.mediaKey,
                    title = it.name,
                    duration = it.seconds.toInt()
                ))
            } catch (t: Throwable) { /* squelch */ }
        }
    } catch (t: Throwable) { /* squelch */ }

    return trackList
}

/**
 * Return a BorrowedTitle version of this title
 */
fun titleToBorrowedTitle(title: Title): BorrowedTitle {
    // Reads contents[0] without a guard, so a title with no contents throws here. Null chapters
    // become an empty list.
    val chapters = title.contents[0].chapters.let { it ?: listOf() }
    val tracks = title.contents[0].segments.let {
        segmentListToTrackList(it)
    }
    val episodes = ArrayList<Episode>()

    // Only TELEVISION titles get episodes, one per content; a content whose conversion throws is
    // skipped.
    if (title.kindName == KindName.TELEVISION) {
        title.contents.forEach {
            try {
                episodes.add(
                    Episode(
                        contentId = it.id.toLong(),
                        mediaKey = it.mediaKey,
                        duration = it.seconds.toInt(),
                        circRecord = it.circRecord,
                        title = it.title
                    )
                )
            } catch (t: Throwable) { /* squelch */ }
        }
    }

    // contentId is taken from the title id, maxDue is fixed at 0 and videoQuality is empty.
    val borrowedTitle = BorrowedTitle(
        titleId = title.id.toLong(),
        contentId = title.id.toLong(),
        kindName = title.kindName,
        kindId = title.kindId.toLong(),
        circRecord = title.circRecord,
        mediaKey = title.contents[0].mediaKey,
        artKey = title.artKey ?: "",
        title = title.title,
        artist = title.primaryArtist?.name ?: "",
        issueNumberDescription = title.issueNumberDescription ?: "",
        demo = title.isDemo,
        mediaType = title.contents[0].mediaType?.let { it } ?: MediaType.OTHER,
        fixedLayout = title.isFixedLayout,
        readAlong = title.isReadAlong,
        parentalAdvisory = title.isPa,
        childrens = title.isKidFriendly,
        licenseType = title.licenseType,
        lendingStatus = title.lendingStatus,
        maxDue = 0,
        year = title.year?.let { it } ?: 0,
        duration = title.seconds?.let { it } ?: 0,
        bingePassBundle = title.isBingePassBundle,
        chapters = chapters,
        tracks = tracks,
        episodes = episodes,
        videoQuality = emptyList()
    )

    return borrowedTitle
}

suspend fun updateDownloadAndLicenseKey(
    oldContent: PlayableContent,
    newContent: PlayableContent,
    downloadManager: DownloadManager
): Boolean {
    // The same circ id means nothing changed and the result is false without touching the
    // download.
    if (oldContent.circId == newContent.circId) return false

    // A content that is not fully downloaded has its download deleted, and the result is false.
    return if (!downloadManager.isTitleDownloaded(oldContent.contentId)) {
        downloadManager.deleteDownload(oldContent.contentId)

        false
    } else {
        // A downloaded DASH kind gets its license keys renewed and returns true. Other downloaded
        // kinds keep their files and return false. For example, circ 10 changing to 11 on a
        // downloaded DASH title renews and returns true.
        return if (oldContent.kindName.isDASHContent()) {
            val dashOfflineLicenseRenewerImpl = DashOfflineLicenseRenewer()

            RenewUtil.renewPlayableContentLicenseKeys(oldContent, dashOfflineLicenseRenewerImpl)

            return true
        } else {
            false
        }
    }
}

/**
 * Check to see if a new circ has been acquired, if so and this is
 * a downloaded kind either delete the download or perform license
 * key renewal on the downloaded files
 */
suspend fun updateDownloadsAndLicenseKeys(oldRecord: CircRecord?, newRecord: CircRecord?, title: Title, content: Content) {
    try {
        val framework = Framework.instance
        val downloadManager = framework.downloadManager

        // A lost circ deletes the download, and a new circ triggers renewal or deletion. When
        // there was no old record, or the circ id is unchanged, nothing happens.
        if (oldRecord != null && newRecord == null) {
            downloadManager.deleteDownload(content.id)
        } else if (oldRecord != null && newRecord != null && newRecord.circId != oldRecord.circId) {
            try {
                if (downloadManager.isTitleDownloaded(content.id)) {
                    if (content.kindName.isDASHContent()) {
                        // Callers assign the new circ record to the content before calling, so the
                        // row built here carries the new circ and due dates used for renewal.
                        val playableContent = borrowedContentToPlayableContent(title, content)
                        val dASHOfflineLicenseRenewerImpl = DashOfflineLicenseRenewer()

                        RenewUtil.renewPlayableContentLicenseKeys(playableContent, dASHOfflineLicenseRenewerImpl)
                    }
                } else {
                    // A changed circ on a content that is not fully downloaded deletes whatever
                    // was stored.
                    downloadManager.deleteDownload(content.id)
                }
            } catch (t: Throwable) { /* squelch */ }
        }
    } catch (t: Throwable) { /* squelch */ }
}

fun updatePlaybackStartedForContent(content: Content?): Content? {
    // A null content is returned as is. Content that is not borrowed, and MUSIC content, keep
    // their flag unchanged.
    if(content == null) return content

    try {
        if (content.isBorrowed && content.kindName !== KindName.MUSIC) {
            // Same rule as isPlayedAsComic.
            val isComic = KindName.COMIC == content.kindName ||
                KindName.EBOOK == content.kindName && MediaType.COMIC == content.mediaType

            try {
                if (isComic) {
                    val dataStore = Framework.instance.comicDataStore
                    val location = dataStore.getLastLocation(content.id)
                    // Page 0 counts as not started.
                    content.isPlaybackStarted = location.page > 0
                } else if (KindName.EBOOK == content.kindName && MediaType.COMIC != content.mediaType) {
                    val dataStore = Framework.instance.ebookDataStore
                    val location = dataStore.getLastLocation(content.id)
                    // Either a fixed-layout page past 0 or any reflowable position marks the ebook
                    // as started.
                    content.isPlaybackStarted = location.fixedLayoutPageNumber > 0 || !location.reflowableCfi.isBlank()
                } else {
                    updatePlaybackStartedForGenericResumableKind(content)
                }
            } catch (t: Throwable) { /* squelch */ }
        }
    } catch (t: Throwable) { /* squelch */ }

    return content
}

/**
 * Downloaded/offline support for Video, Audiobooks, potentially others
 */
fun updatePlaybackStartedForGenericResumableKind(content: Content) {
    try {
        val framework = Framework.instance
        // Online, the server position decides; offline, the locally saved position decides.
        val networkAvailable = FrameworkServiceFactory.getInstance().isNetworkAvailable()

        if (networkAvailable) {
            val response = framework.webService.getPlaybackPosition(content.id) as OkWithDataResponse<*>
            val playbackPosition = response.data as PlaybackPosition

            val seconds = playbackPosition.seconds ?: 0

            // A null position counts as 0 seconds, which is not started.
            content.isPlaybackStarted = seconds > 0
        } else {
            val fetchedPlaybackPosition = framework.localPlaybackPositionTableHelper.fetch(content.id)

            if (fetchedPlaybackPosition != null) {
                // Offline the threshold is above 1 second, so a saved position of exactly 1 second
                // counts as not started. With no saved row the flag stays as it was.
                content.isPlaybackStarted = fetchedPlaybackPosition.seconds > 1
            }
        }
    } catch (t: Throwable) { /* squelch */ }
}

fun updatePlaybackStartedForTitle(title: Title): Title {
    try {
        // BINGEPASS titles, and titles with null contents, are left as they are.
        if (title.kindName !== KindName.BINGEPASS && title.contents != null) {
            title.contents.forEach {
                updatePlaybackStartedForContent(it)

                if (it.isPlaybackStarted) {
                    // The title flag is only ever set to true here, never cleared, so a title
                    // already marked started stays marked.
                    title.isPlaybackStarted = true
                }
            }
        }
    } catch (t: Throwable) { /* squelch */ }

    return title
}

val Title.isBorrowed: Boolean
    get() {
        // A title-level circ record alone counts as borrowed; otherwise any borrowed content does,
        // and null contents mean not borrowed.
        if (this.circRecord == null) {
            return this.contents?.any { it.circRecord != null } ?: false
        } else {
            return true
        }
    }

/**
 * One row per content that has a circ record; a content whose conversion throws is skipped and the
 * rest are kept.
 */
fun borrowedTitleToPlayableContents(title: Title): List<PlayableContent> {
    val playableContentList = mutableListOf<PlayableContent>()

    title.contents.forEach {
        try {
            if (it.circRecord != null) {
                val content = borrowedContentToPlayableContent(title, it)

                playableContentList.add(content)
            }
        } catch (t: Throwable) { /* squelch */ }
    }

    return playableContentList
}

/**
 * The tutorial to show after a borrow: kids mode first, then the manga reading direction, then the
 * comic reader; NONE when the server asks for none that fits the title.
 */
fun getTutorialType(response: BorrowResponse, title: Title): TutorialType = when {
    // The kids mode tutorial wins even for comics.
    response.showKidsModeTutorial -> TutorialType.KIDS_MODE
    // The manga tutorial takes priority over the comic reader. A manga comic whose response
    // requests both gets the manga tutorial, traditional or westernized by the title's flag. A
    // manga comic with only showComicTutorial set falls through to COMIC_READER.
    title.kindName == KindName.COMIC && title.isManga && response.showTraditionalMangaTutorial ->
        if (title.isTraditionalManga) TutorialType.TRADITIONAL_MANGA else TutorialType.WESTERNIZED_MANGA
    title.kindName == KindName.COMIC && response.showComicTutorial -> TutorialType.COMIC_READER
    else -> TutorialType.NONE
}

/**
 * The title holding the content, or null when none of them does.
 */
fun findTitleByContentId(titles: List<Title>?, contentId: Long): Title? =
    titles?.firstOrNull { findContent(it, contentId) != null }
