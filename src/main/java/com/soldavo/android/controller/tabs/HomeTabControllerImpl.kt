/*
 * Builds the home tab's data on a background thread: lending-limit messages, the library's enabled
 * content kinds, borrowed-title cards and reading history. It then hands the result to the
 * registered callback on the main dispatcher. onActive must register a HomeTabController.Callback
 * before loadData for anything to be delivered, and onInactive detaches it. Every fetch helper
 * catches every Throwable and returns an empty or default value, so a failure only shows up as a
 * missing section. The kinds list is cached in fields, keyed by the library id it was fetched for.
 */
package com.soldavo.android.controller.tabs

import android.content.Context
import com.soldavo.android.R
import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.bean.BorrowedTitleListItem
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.HomeLendingMessage
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingMessages
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.task.v2.WSAsyncTask
import com.soldavo.android.util.filterTitlesForKidsMode
import com.soldavo.android.util.getAccessibilityTextForComicHomeCard
import com.soldavo.android.util.getAccessibilityTextForGenericHomeCard
import com.soldavo.android.util.getAccessibilityTextForNonVideoHomeCard
import com.soldavo.android.util.getAccessibilityTextForVideoHomeCard
import com.soldavo.android.util.storeBorrowedTitles
import com.soldavo.android.util.DateUtil
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.webservices.manager.rest.RestWSManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeTabControllerImpl : HomeTabController {

    /**
     * Null means no screen is listening. loadData reads it from the IO coroutine several times, so
     * clearing it part-way through a load stops the remaining steps.
     */
    var callback: HomeTabController.Callback? = null

    val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
    private val restWSManager: RestWSManager = frameworkService.restWsManager
    private var activePatron: ApiPatron = frameworkService.activePatron
    val userPreferences: UserPreferencesDataStore = frameworkService.userPreferencesDataStore
    /**
     * Cache filled by refreshEnabledKinds and read back only while kindsLibraryId still matches
     * the active library.
     */
    var enabledKinds: List<Kind> = emptyList()
    /**
     * The library id the cached kinds belong to; it stays null until refreshEnabledKinds first
     * runs.
     */
    private var kindsLibraryId: Long? = null

    /**
     * The unchecked cast throws ClassCastException if the argument does not implement
     * HomeTabController.Callback.
     */
    override fun onActive(callback: Any) {
        this.callback = callback as HomeTabController.Callback
    }

    /**
     * A load already in flight keeps running, but its later steps are skipped and its result is
     * dropped once this is null.
     */
    override fun onInactive() {
        this.callback = null
    }

    /**
     * Loads lending info, kinds, borrowed titles, and history
     */
    override fun loadData() {
        // A fresh scope is created for each call and nothing keeps a handle to it, so onInactive
        // cannot cancel it; only the callback checks below cut the work short.
        CoroutineScope(Dispatchers.IO).launch {
            val homeLendingMessages: MutableList<HomeLendingMessage> = ArrayList()

            // The library and lending-message requests run even when no callback is attached; on
            // failure they yield zero counts and empty strings.
            val libraryLendingInfo = getLibraryLendingInfo()
            val lendingMessages = getLendingMessageStrings()
            // For PPU, the instant wording is chosen when any of EST, holds or requests is also
            // enabled, and the legacy wording otherwise. For example, ppu on and holds on with est
            // off gives the instant message paired with circsPerPatronMonth.
            if (userPreferences.ppuEnabled) {
                val borrowsRemainingMessage: String = when {
                    userPreferences.estEnabled || userPreferences.holdsEnabled || userPreferences.requestsEnabled -> {
                        lendingMessages.instantBorrowsRemainingMessage
                    }
                    else -> {
                        lendingMessages.legacyBorrowsRemainingMessage
                    }
                }
                homeLendingMessages.add(
                    HomeLendingMessage(
                        LicenseType.PPU,
                        borrowsRemainingMessage,
                        libraryLendingInfo.instantBorrowsPerMonth
                    )
                )
            }

            // EST is added after PPU, so when both are enabled the list order is PPU then EST.
            if (userPreferences.estEnabled) {
                homeLendingMessages.add(
                    HomeLendingMessage(
                        LicenseType.EST,
                        lendingMessages.flexBorrowsRemainingMessage,
                        libraryLendingInfo.flexBorrows
                    )
                )
            }

            // Each nested check re-reads the callback before the next network call, so a detach
            // between steps skips the remaining fetches entirely.
            callback?.also {
                val kinds = refreshEnabledKinds()
                callback?.also {
                    val borrowedTitles = getBorrowedTitles()
                    callback?.also {
                        val historyTitles = getHistoryTitles()
                        callback?.let { activeCallback ->
                            CoroutineScope(Dispatchers.Main).launch {
                                // The error is shown only when all four sections are empty, for
                                // example when both lending flags are off and the kinds, borrowed
                                // and history requests all fail.
                                if (homeLendingMessages.isEmpty() && kinds.isEmpty() && borrowedTitles.isEmpty() && historyTitles.isEmpty()) {
                                    activeCallback.onError(frameworkService.getString(R.string.generic_error))
                                } else {
                                    activeCallback.onDataLoaded(
                                        HomeData(
                                            homeLendingMessages, kinds, borrowedTitles, historyTitles
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun isEstEnabled(): Boolean {
        return userPreferences.estEnabled
    }

    /**
     * The cached list is returned when it is non-empty and belongs to the active library;
     * otherwise the kinds are fetched again and only those with enabled set are kept. An empty
     * result is stored too, but because empty caches are never reused, the next call simply
     * retries the request.
     */
    internal fun refreshEnabledKinds(): List<Kind> {
        var kinds: List<Kind> = emptyList()
        val libraryId = frameworkService.activeLibraryId
        try {
            // The cached kinds are reused only when they are non-empty and were fetched for the
            // active library.
            if (enabledKinds.isNotEmpty()) {
                val activeLibraryId = frameworkService.activeLibraryId

                if (activeLibraryId != null && kindsLibraryId == activeLibraryId) {
                    return enabledKinds
                }
            }

            // The result starts empty, so a failed or non-200 response leaves the
            // list empty rather than stale.
            val response = restWSManager.getKindsForLibraryWithId(libraryId)
            // A null response, a non-200 status or null data leaves kinds empty.
            if (response != null && response.statusCode == 200) {
                response.data?.let { data ->
                    val list: MutableList<Kind> =
                        ArrayList(data.filter { kind -> kind.enabled })
                    kinds = list
                }
            }
        } catch (t: Throwable) {

        }

        // The cache and its library id are written together on every fetch path, so a later
        // library switch is noticed by the id comparison above.
        enabledKinds = kinds
        kindsLibraryId = libraryId
        return kinds
    }



    /**
     * Turns the borrowed-title response into home cards. Each card gets a subtitle, a due or
     * episode message, a progress value and two accessibility strings, and what these hold depends
     * on the title's kind and license.
     */
    internal suspend fun getBorrowedTitles(): List<BorrowedTitleListItem> {
        val borrowedTitles: MutableList<BorrowedTitleListItem> = ArrayList()

        try {
            val context: Context = frameworkService.context
            val issuePrefix: String = context.getString(R.string.issue_prefix)
            val deviceConfiguration: DeviceConfiguration = frameworkService.getDeviceConfiguration()
            val homeData = restWSManager.getBorrowedTitlesForUser()
            if (homeData != null && homeData.statusCode == 200) {
                val restBorrowedTitles: List<Title> = homeData.data ?: emptyList()

                // The full response is stored before kids-mode filtering, so only the displayed
                // cards are filtered.
                storeBorrowedTitles(restBorrowedTitles)

                for (borrowedTitle in filterTitlesForKidsMode(restBorrowedTitles)) {
                    // The per-title catch drops just the title that fails, such as one with empty
                    // contents or a missing circRecord, and keeps the others.
                    try {
                    // Television with LicenseType.NONE is treated as PPU; for example a TV title
                    // with NONE gets the PPU description and is stored with PPU on its card.
                    val licenseType: LicenseType =
                        if (borrowedTitle.kindName === KindName.TELEVISION && borrowedTitle.licenseType === LicenseType.NONE) LicenseType.PPU else borrowedTitle.licenseType
                    // Every license other than EST, including NONE on non-TV kinds, is labelled
                    // with the PPU string.
                    val licenseTypeDescription =
                        if (licenseType === LicenseType.EST) context.getString(R.string.borrow_est) else context.getString(R.string.borrow_ppu)
                    val kindLabel: String = borrowedTitle.kindName.getLabel(context, 1)
                    val kindName: KindName = borrowedTitle.kindName
                    val title: String = borrowedTitle.title
                    // Progress stays 0 for television and music. Other kinds take percentComplete
                    // from the first content entry.
                    var integer = 0
                    val artistName: String
                    val timeRemaining: String
                    val buttonAccessibilityText: String
                    val addToListButtonAccessibilityText: String

                    //Television content
                    if (kindName == KindName.TELEVISION) {
                        // The number of episodes the patron holds, counted as contents that carry
                        // a circRecord.
                        val size =
                            borrowedTitle.contents.filter { content -> content.circRecord != null }
                                .size
                        artistName = borrowedTitle.primaryArtist?.name ?: ""
                        // EST television shows the due-time message from the title-level
                        // circRecord. Otherwise the card shows an episode count, for example the
                        // one-episode string when the size is 1 and the season string formatted
                        // with 4 when the size is 4.
                        timeRemaining =
                            //EST
                            when {
                                borrowedTitle.licenseType === LicenseType.EST -> {
                                    DateUtil.getCircTimeRemainingMessage(borrowedTitle.circRecord!!.due.time)
                                }
                                //One episode
                                size == 1 -> {
                                    // A count of 0 does not reach this branch; it falls through to
                                    // the season string formatted with 0.
                                    context.getString(R.string.home_one_episode_borrowed)
                                }
                                //one season
                                else -> {
                                    context.getString(R.string.home_season_episodes_borrowed, size)
                                }
                            }

                        // Television cards carry no primary-button text; only the add-to-list text
                        // is built.
                        buttonAccessibilityText = ""

                        addToListButtonAccessibilityText =
                            getAccessibilityTextForVideoHomeCard(
                                context, CardAccessibilityData(
                                    title = title,
                                    artist = artistName,
                                    actionText = timeRemaining,
                                    kindLabel = kindLabel,
                                    licenseLabel = licenseTypeDescription
                                )
                            )


                    } else {
                        //Music has no progress
                        integer =
                            if (kindName !== KindName.MUSIC) borrowedTitle.contents[0].percentComplete else 0

                        //Non-television content
                        timeRemaining =
                            DateUtil.getCircTimeRemainingMessage(borrowedTitle.contents[0].circRecord!!.due.time)

                        //Comic Book Content
                        if (kindName === KindName.COMIC) {
                            // For comics the subtitle is the issue prefix plus the issue
                            // description when that description is non-blank, and the primary
                            // artist otherwise.
                            val issueNumberDescription: String =
                                if (borrowedTitle.issueNumberDescription != null) borrowedTitle.issueNumberDescription else ""

                            if (issueNumberDescription.isNotBlank()) {
                                // The prefixed issue text goes into the accessibility data as
                                // issueNumberDescription instead of artist.
                                artistName = issuePrefix + issueNumberDescription

                                addToListButtonAccessibilityText = getAccessibilityTextForComicHomeCard(
                                    context, CardAccessibilityData(
                                        title = title,
                                        issueNumberDescription = artistName,
                                        actionText = timeRemaining,
                                        kindLabel = kindLabel,
                                        licenseLabel = licenseTypeDescription
                                    )
                                )
                            } else {
                                artistName = borrowedTitle.primaryArtist?.name ?: ""

                                addToListButtonAccessibilityText = getAccessibilityTextForComicHomeCard(
                                    context, CardAccessibilityData(
                                        title = title,
                                        artist = artistName,
                                        actionText = timeRemaining,
                                        kindLabel = kindLabel,
                                        licenseLabel = licenseTypeDescription
                                    )
                                )
                            }

                            // Comics use the read wording for the primary button whichever
                            // subtitle is shown.
                            buttonAccessibilityText =
                                context.resources.getString(R.string.read_title_content_description)

                        } else {
                            artistName = borrowedTitle.primaryArtist?.name ?: ""

                            // Ebooks get the read wording, and every other non-comic, non-TV kind
                            // (music, audiobooks, movies and so on) gets the listen wording.
                            buttonAccessibilityText = if (kindName === KindName.EBOOK) {
                                context.resources.getString(R.string.read_title_content_description)
                            } else {
                                context.resources.getString(R.string.listen_title_content_description)
                            }

                            //Cards with an artist name
                            if(artistName.isNotBlank()){
                                // With a non-blank artist, movies use the video accessibility text
                                // and all other kinds use the non-video text.
                                if(kindName === KindName.MOVIE){
                                    addToListButtonAccessibilityText = getAccessibilityTextForVideoHomeCard(
                                        context, CardAccessibilityData(
                                            title = title,
                                            artist = artistName,
                                            actionText = timeRemaining,
                                            kindLabel = kindLabel,
                                            licenseLabel = licenseTypeDescription
                                        )
                                    )

                                }else{
                                    addToListButtonAccessibilityText =
                                        getAccessibilityTextForNonVideoHomeCard(
                                            context, CardAccessibilityData(
                                                title = title,
                                                artist = artistName,
                                                actionText = timeRemaining,
                                                kindLabel = kindLabel,
                                                licenseLabel = licenseTypeDescription
                                            )
                                        )
                                }
                            }else{
                                // With a blank artist, the generic builder is used; it takes no
                                // context and leaves out the artist.
                                addToListButtonAccessibilityText = getAccessibilityTextForGenericHomeCard(
                                    CardAccessibilityData(
                                        title = title,
                                        actionText = timeRemaining,
                                        kindLabel = kindLabel,
                                        licenseLabel = licenseTypeDescription
                                    )
                                )
                            }

                        }
                    }

                    // The card uses the first content's id, so any title with empty contents
                    // throws here and is skipped by the per-title catch.
                    borrowedTitles.add(
                        BorrowedTitleListItem(
                            borrowedTitle.id,
                            borrowedTitle.contents[0].id,
                            title,
                            artistName,
                            timeRemaining,
                            deviceConfiguration.getThumbnail(borrowedTitle.artKey),
                            kindName,
                            integer,
                            borrowedTitle.isDemo,
                            licenseType,
                            buttonAccessibilityText,
                            addToListButtonAccessibilityText
                        )
                    )
                    } catch (t: Throwable) {
                    }
                }
            }
        } catch (t: Throwable) {

        }

        return borrowedTitles
    }


    /**
     * Only a 200 response with data fills the list; a null response, another status or an
     * exception returns an empty list.
     */
    internal fun getHistoryTitles(): List<HistoryTitleListItem> {
        var historyTitleList:List<HistoryTitleListItem> = emptyList()
        try {
            val response = restWSManager.getHistory(0, 30)
            if (response != null && response.statusCode == 200) {
                historyTitleList = response.data ?: emptyList()
            }
        } catch (t: Throwable) {

        }

        return historyTitleList
    }

    /**
     * Unlike the other helpers, the status code is not checked; any response with non-null data is
     * used. circsPerPatronMonth maps to instantBorrowsPerMonth, flexHoldsLimit to flexBorrows, and
     * holdReservationHours to lendingWindow.
     */
    internal fun getLibraryLendingInfo(): LibraryLendingInfo {
        var libraryLendingInfo = LibraryLendingInfo()
        try {
            val libraryResponse: WSAsyncTask.ServerResponse<Library>? = restWSManager.getLibrary(frameworkService.activeLibraryId)
            if (libraryResponse != null) {
                val library = libraryResponse.data
                if (library != null) {
                    libraryLendingInfo = LibraryLendingInfo(
                        library.circsPerPatronMonth,
                        library.flexHoldsLimit, library.holdReservationHours
                    )
                }
            }
        } catch (t: Throwable) {

        }

        return libraryLendingInfo
    }

    /**
     * A null response or null data throws a NullPointerException, which is caught at once so the
     * three empty strings are returned.
     */
    internal fun getLendingMessageStrings(): LendingMessages {
        var lendingMessages = LendingMessages("", "", "")
        try {
            lendingMessages = restWSManager.getLendingMessagesForPatron(
                frameworkService.activePatronId
            )?.data ?: throw NullPointerException()
        } catch (t: Throwable) {

        }

        return lendingMessages
    }

    /**
     * All three counts default to 0, which is what loadData shows when the library request fails.
     */
    data class LibraryLendingInfo(
        val instantBorrowsPerMonth: Int = 0,
        val flexBorrows: Int = 0,
        val lendingWindow: Int = 0
    )
}
