/*
 * Keeps the local store of borrowed playable content in step with the server's list of borrowed
 * titles, and builds the display items for the borrowed list. Server lists go through
 * cleanAndStoreBorrowedTitles. It turns each title into playable content and resolves binge pass
 * bundles from the store or a server fetch. It then deletes or renews downloads against what was
 * stored before, and finally replaces the whole store. getBorrowedTitles and syncPlayableContents
 * fetch from the web service and run that sync, and the fetch helpers read the store only after
 * syncing. Nearly every function catches Throwable and swallows it, so a failure partway keeps the
 * writes that already ran and skips the final replace.
 */
package com.soldavo.android.util

import com.soldavo.android.R
import com.soldavo.android.bean.BorrowedTitle
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.webservices.OkWithDataResponse

suspend fun storeBorrowedTitles(titles: List<Title>) {
    try {
        // Any failure, including one inside titleToBorrowedTitle, abandons the whole sync silently
        // rather than storing the titles that did convert.
        cleanAndStoreBorrowedTitles(titles.map { titleToBorrowedTitle(it) })
    } catch (e: Throwable) {
        // errors are ignored
    }
}

/**
 * Builds a map from content id to PlayableContent for everything currently borrowed, reconciles
 * the previously stored content against it, and then overwrites the store with the map's values;
 * when two entries share a content id, the one put last wins.
 */
suspend fun cleanAndStoreBorrowedTitles(titles: List<BorrowedTitle>) {
    try {
        val framework = Framework.instance
        val downloadManager = framework.downloadManager
        val playableContentDataStore = framework.playableContentDataStore
        val borrowedContent = mutableMapOf<Long, PlayableContent>()

        // The snapshot is read before anything changes, so the reconcile loop compares the stored
        // state from before this sync with the new borrowed set.
        val oldContent = playableContentDataStore.all
        val webService = framework.webService

        val borrowedBundles = mutableMapOf<Long, BorrowedTitle>()

        var totalDownloadsToRenew = 0

        // Each title is guarded on its own, so one title that fails to convert is simply missing
        // from the map.
        titles.forEach {
            try {
                // A bundle without a circ record throws at the non-null assertion and is skipped
                // by the catch; two bundles with the same circ id keep only the last one.
                if (it.bingePassBundle) {
                    // binge pass bundles are resolved below, keyed by their circ id
                    borrowedBundles[it.circRecord!!.circId] = it
                } else {
                    // One title can yield several contents, and each is keyed by its content id.
                    borrowedTitleToPlayableContents(it).forEach { content ->
                        borrowedContent[content.contentId] = content
                    }
                }
            } catch (e: Throwable) {
                // errors are ignored so the remaining titles are still stored
            }
        }

        // Bundles are resolved only after every non-bundle title is in the map, so the containsKey
        // check below sees all directly borrowed content.
        borrowedBundles.values.forEach { bundle ->
            try {
                // Collects stored content for this bundle; it is merged only when no server fetch
                // was needed.
                val list = mutableListOf<PlayableContent>()

                // Supplies the circ id and due dates copied into stored content below; a missing
                // record drops this bundle through the catch.
                val circRecord = bundle.circRecord ?: throw Exception()
                // Once it is set, the remaining ids are skipped because the server response is
                // taken to cover the bundle's contents.
                var shouldReplace = false

                for (contentId in bundle.bundledContentIds) {
                    // Ensure that even for bundles with multiple bundled titles,
                    // we should only query any given title content data from the server once.
                    if (shouldReplace || borrowedContent.containsKey(contentId)) continue

                    // Null means this content id has never been stored locally.
                    val content = playableContentDataStore[contentId]

                    if (content == null) {
                        // content not stored locally yet: fetch all bundled content from the server
                        shouldReplace = true

                        // The cast expects a success response with data, and any other response
                        // type throws, so the catch drops this whole bundle; on success the server
                        // data goes straight into the map.
                        val bundledResponse = webService.getBundledPlayableContents(bundle.titleId, bundle.kindName) as OkWithDataResponse<List<PlayableContent>>

                        bundledResponse.data.forEach {
                            borrowedContent[it.contentId] = it
                        }
                    } else if (!borrowedBundles.containsKey(content.circId)) {
                        // This should be the case when the PlayableContent's circId does not match
                        // that of a currently borrowed bundle, such as when a bundle has been
                        // returned and the same titles have been renewed under new circ.

                        // Update these content's circId and due date to that of the current bundle.
                        val updatedContent = content.copy(
                                circId = circRecord.circId,
                                circDueDate = circRecord.due.time,
                                maxDueDate = circRecord.maxDue.time
                        )
                        // The updated copy is written to the store at once, so it stays stored
                        // even if this bundle later fails; for example, stored content still
                        // carrying circ id 700, when only circ id 900 is borrowed, gets circ id
                        // 900 and this bundle's due and max due times.
                        list += updatedContent
                        playableContentDataStore.update(updatedContent)
                    } else {
                        // otherwise keep the stored content
                        list += content
                    }
                }

                // Example: for a bundle with ids 1, 2 and 3, where 1 and 2 are stored and 3 is
                // not, ids 1 and 2 go into the list, 3 triggers the fetch, and the list is then
                // dropped in favour of the server's contents.
                if (!shouldReplace) {
                    // we should bulk replace bundled non-borrowed content
                    // only if we do not need to fetch from server
                    list.forEach { borrowedContent[it.contentId] = it }
                }
            } catch (e: Throwable) {
                // errors are ignored so the remaining bundles are still stored
            }
        }

        // This loop has no inner catch, so one failing deletion or renewal aborts the sync before
        // the store is replaced.
        oldContent.forEach {
            // Missing from the borrowed map means the content is no longer borrowed, so its
            // download is removed.
            val newContent = borrowedContent[it.contentId]
            if (newContent == null) {
                downloadManager.deleteDownload(it.contentId)
            } else {
                // Gets both the new and the stored version and returns whether a license key
                // renewal is needed.
                val shouldRenew = updateDownloadAndLicenseKey(newContent, it, downloadManager)
                // Example: a renewed music content with 12 tracks adds 12 to the total, while a
                // renewed content of any other kind adds 1.
                if (shouldRenew) {
                    // an album is downloaded as one content, so count each of its tracks
                    totalDownloadsToRenew += if (it.kindName == KindName.MUSIC) it.tracks.size else 1
                }
            }
        }
        // Logged once per sync, even when the total is zero.
        Framework.instance.developerAnalyticsService.logMultipleLicenseKeyRenewals(totalDownloadsToRenew)
        // The store is replaced wholesale, so anything absent from the borrowed map disappears
        // from it.
        playableContentDataStore.all = borrowedContent.values.toList()
    } catch (e: Throwable) {
        // errors are ignored
    }
}

/**
 * Works only on local data, with no server call; the download is deleted before the store entry,
 * and each content is guarded separately.
 */
fun cleanExpiredBorrowedTitles() {
    try {
        val framework = Framework.instance
        val playableContentDataStore = framework.playableContentDataStore
        val downloadManager = framework.downloadManager

        playableContentDataStore.all.forEach {
            try {
                if (it.isPastDue) {
                    downloadManager.deleteDownload(it.contentId)
                    playableContentDataStore.deleteByContentId(it.contentId)
                }
            } catch (e: Throwable) {
                // we will just swallow this error to allow deletion on the others to continue
            }
        }
    } catch (e: Throwable) {
        // errors are ignored
    }
}

/**
 * The catch sits inside apply on the list being built, so an error returns the items added so far
 * instead of throwing.
 */
suspend fun getBorrowedTitles(): List<BorrowedTitleListItem> = ArrayList<BorrowedTitleListItem>().apply {
    try {
        val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
        val context = frameworkService.context
        // Prefix placed before a comic's issue number in its subtitle.
        val number = context.getString(R.string.comic_issue_number_prefix)
        val available = context.getString(R.string.borrowed_availability_label)

        val deviceConfiguration = frameworkService.deviceConfiguration

        // A response of any other type fails the cast and yields an empty list.
        val borrowedTitlesResponse = Framework.instance.webService.getBorrowedTitles() as OkWithDataResponse<List<BorrowedTitle>>
        // The sync gets the unfiltered list, so kids mode never removes stored content.
        cleanAndStoreBorrowedTitles(borrowedTitlesResponse.data)

        // in kids mode only children's titles are listed
        val borrowedTitles = if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled()) {
            borrowedTitlesResponse.data.filter { it.childrens }
        } else {
            borrowedTitlesResponse.data
        }

        borrowedTitles.forEach {
            // Television titles with license type NONE are shown as PPU; every other title keeps
            // its own type. The EST check further down reads the raw type, which agrees with this
            // one because only NONE is remapped.
            val licenseType: LicenseType? = if (it.kindName == KindName.TELEVISION && it.licenseType == LicenseType.NONE) {
                LicenseType.PPU
            } else {
                it.licenseType
            }
            // Only EST gets the flex label; every other value, null included, gets the instant
            // label.
            val licenseText: String = if (licenseType == LicenseType.EST) {
                context.getString(R.string.flex_borrow_label)
            } else {
                context.getString(R.string.instant_borrow_label)
            }

            val kind = it.kindName.getLabel(context, 1)

            val subtitleDescription: String?
            var percentComplete = 0
            val actionText: String
            val accessibilityContentDescription: String
            val playAccessibilityContentDescription: String

            when (it.kindName) {
                KindName.TELEVISION -> {
                    // Counts only episodes that carry a circ record; for example, three episodes
                    // with two records give 2 and the plural label.
                    val numberOfEpisodes = it.episodes.count { episode -> episode.circRecord != null }
                    val episodeText = it.artist
                    val playText: String
                    val content: String

                    if (it.licenseType == LicenseType.EST) {
                        // EST television shows the time left until max due; a missing circ record
                        // throws here and ends the whole list build.
                        val remainingText = DateUtil.getCircTimeRemainingMessage(it.circRecord!!.maxDue.time)
                        playText = remainingText
                        content = getAccessibilityTextForVideoHomeCard(context, CardAccessibilityData(
                                title = it.title,
                                artist = episodeText,
                                kindLabel = kind,
                                licenseLabel = licenseText,
                                actionText = playText
                        ))
                    } else {
                        // Exactly one episode picks the singular label; zero falls to the plural
                        // label with 0.
                        val episodesText = if (numberOfEpisodes == 1) {
                            context.getString(R.string.one_borrowed_episode_label)
                        } else {
                            context.getString(R.string.multiple_borrowed_episodes_label, numberOfEpisodes)
                        }
                        playText = episodesText
                        content = getAccessibilityTextForVideoHomeCard(context, CardAccessibilityData(
                                title = it.title,
                                artist = episodeText,
                                kindLabel = kind,
                                licenseLabel = licenseText,
                                actionText = playText
                        ))
                    }
                    subtitleDescription = episodeText
                    actionText = playText
                    accessibilityContentDescription = content
                    // Television cards get an empty play description.
                    playAccessibilityContentDescription = ""
                }
                KindName.COMIC -> {
                    // Comics show reading progress; music, set below, stays at 0.
                    percentComplete = it.percentComplete
                    val issueNumberText = it.issueNumberDescription.orEmpty()
                    val remainingText = DateUtil.getCircTimeRemainingMessage(it.circRecord!!.maxDue.time)
                    val content: String

                    // Example: an issue description of "12" gives the prefix string followed by
                    // "12" as subtitle, while a null or blank description falls back to the
                    // artist.
                    if (!issueNumberText.isBlank()) {
                        val subtitleText = "$number$issueNumberText"
                        content = getAccessibilityTextForComicHomeCard(context, CardAccessibilityData(
                                title = it.title,
                                issueNumberDescription = subtitleText,
                                kindLabel = kind,
                                licenseLabel = licenseText,
                                actionText = remainingText
                        ))
                        subtitleDescription = subtitleText
                    } else {
                        content = getAccessibilityTextForComicHomeCard(context, CardAccessibilityData(
                                title = it.title,
                                artist = it.artist,
                                kindLabel = kind,
                                licenseLabel = licenseText,
                                actionText = remainingText
                        ))
                        subtitleDescription = it.artist
                    }
                    actionText = remainingText
                    accessibilityContentDescription = content
                    // Comics use the read description, like ebooks.
                    playAccessibilityContentDescription = context.resources.getString(R.string.read_title_content_description)
                }
                else -> {
                    // Music never shows progress, so its percentage stays 0.
                    if (it.kindName != KindName.MUSIC) {
                        percentComplete = it.percentComplete
                    }
                    val remainingText = DateUtil.getCircTimeRemainingMessage(it.circRecord!!.maxDue.time)
                    // Binge pass titles get an empty subtitle, so they, and any title with a blank
                    // artist, take the generic accessibility text.
                    val subtitleText = if (it.kindName != KindName.BINGEPASS) it.artist else ""
                    val playDescriptionText: String
                    val content: String

                    // Only ebooks use the read description; every other kind here uses play.
                    playDescriptionText = if (it.kindName == KindName.EBOOK) {
                        context.resources.getString(R.string.read_title_content_description)
                    } else {
                        context.resources.getString(R.string.play_title_content_description)
                    }

                    if (!subtitleText.isBlank()) {
                        // Movies use the video card text, and other kinds with an artist use the
                        // non-video text.
                        if (it.kindName == KindName.MOVIE) {
                            content = getAccessibilityTextForVideoHomeCard(context, CardAccessibilityData(
                                    title = it.title,
                                    artist = subtitleText,
                                    kindLabel = kind,
                                    licenseLabel = licenseText,
                                    actionText = remainingText
                            ))
                        } else if (it.kindName == KindName.BINGEPASS) {
                            content = getAccessibilityTextForBingePassHomeCard(CardAccessibilityData(
                                    title = it.title,
                                    kindLabel = kind,
                                    licenseLabel = licenseText,
                                    actionText = remainingText
                            ))
                        } else {
                            content = getAccessibilityTextForNonVideoHomeCard(context, CardAccessibilityData(
                                    title = it.title,
                                    artist = subtitleText,
                                    kindLabel = kind,
                                    licenseLabel = licenseText,
                                    actionText = remainingText
                            ))
                        }
                    } else {
                        content = getAccessibilityTextForGenericHomeCard(CardAccessibilityData(
                                title = it.title,
                                kindLabel = kind,
                                licenseLabel = licenseText,
                                actionText = remainingText
                        ))
                    }
                    subtitleDescription = subtitleText
                    actionText = remainingText
                    accessibilityContentDescription = content
                    playAccessibilityContentDescription = playDescriptionText
                }
            }

            // The thumbnail comes from the device configuration for the title's art key, and the
            // license type is the remapped value.
            add(BorrowedTitleListItem().apply {
                this.id = it.titleId
                this.contentId = it.contentId
                this.title = it.title
                this.subtitle = subtitleDescription
                this.actionText = actionText
                this.thumbnail = deviceConfiguration.getThumbnail(it.artKey)
                this.kindName = it.kindName
                this.kindId = it.kindId
                this.percentComplete = percentComplete
                this.demo = it.demo
                this.licenseType = licenseType
                this.bingePassBundle = it.bingePassBundle
                this.availabilityText = available
                this.playAccessibilityContentDescription = playAccessibilityContentDescription
                this.accessibilityContentDescription = accessibilityContentDescription
            })
        }
    } catch (e: Throwable) {
        // errors are ignored; the items built so far are returned
    }
}

/**
 * Both the cast and the sync errors are swallowed, so when the request fails callers continue with
 * whatever the store already holds.
 */
suspend fun syncPlayableContents() {
    try {
        val response = Framework.instance.webService.getBorrowedTitles() as OkWithDataResponse<List<BorrowedTitle>>
        cleanAndStoreBorrowedTitles(response.data)
    } catch (e: Throwable) {
        // errors are ignored
    }
}

/**
 * Syncs the store first, so the list holds the borrowed contents of the given kinds as the server
 * has them; offline, what the store already holds.
 */
suspend fun fetchAllPlayableContentByKinds(kinds: List<KindName>): List<PlayableContent> {
    syncPlayableContents()
    // Keeps contents whose kind is in the list; an empty list gives an empty result.
    return Framework.instance.playableContentDataStore.all.filter { it.kindName in kinds }
}

/**
 * Null when the content is not among the borrowed contents after the sync.
 */
suspend fun fetchAndCachePlayableContent(contentId: Long): PlayableContent? {
    syncPlayableContents()
    // Read from the store after the sync, by content id.
    return Framework.instance.playableContentDataStore[contentId]
}

/**
 * In kids mode only children's titles are kept; otherwise the list is returned as it is.
 */
fun filterTitlesForKidsMode(titles: List<Title>): List<Title> =
    if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled()) titles.filter { it.isKidFriendly } else titles

/**
 * Uses the childrens flag, the same test getBorrowedTitles applies in kids mode.
 */
fun filterBorrowedTitlesForKidsMode(titles: List<BorrowedTitle>): List<BorrowedTitle> =
    if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled()) titles.filter { it.childrens } else titles
