/*
 * Builds the data for a borrowed-titles screen in one background coroutine: library borrow limits,
 * lending-message text, the patron's current borrows and recent borrowing history. Each of the
 * four network calls runs in turn and falls back to its own default on failure, so one failed call
 * does not stop the others. The currently borrowed titles are turned into display items, each with
 * a subtitle, action text, progress and accessibility descriptions that depend on the kind of
 * title. The results go to the callback on the main thread, or a persistent snackbar is shown when
 * all three lists come back empty.
 */
package com.soldavo.android.controller.tabs

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.BorrowedTitle
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.HomeLendingMessage
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingMessages
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.LibraryLendingInfo
import com.soldavo.android.bean.v4.BorrowedTabData
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.controller.Controller
import com.soldavo.android.service.DefaultFrameworkService
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.ui.fragment.myhoopla.BrandedBorrowedFragment
import com.soldavo.android.util.DateUtil
import com.soldavo.android.util.filterBorrowedTitlesForKidsMode
import com.soldavo.android.util.getAccessibilityTextForBingePassHomeCard
import com.soldavo.android.util.getAccessibilityTextForComicHomeCard
import com.soldavo.android.util.getAccessibilityTextForGenericHomeCard
import com.soldavo.android.util.getAccessibilityTextForNonVideoHomeCard
import com.soldavo.android.util.getAccessibilityTextForVideoHomeCard
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.GraphQLResponseMapper
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.RestResponseMapper
import com.soldavo.android.webservices.manager.WebServiceImpl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch


/**
 * Only `loadData` does real work; the `callback` must be set before calling it, because it is read
 * at several points while the coroutine runs.
 */
class BorrowedTabControllerImpl : BorrowedTabController {
    /**
     * Receives the result on the main thread. It is read again at several checkpoints, so clearing
     * it while loading stops the later requests.
     */
    var callback: BorrowedTabController.Callback? = null

    /**
     * Used only to look up the generic error string when nothing could be loaded.
     */
    val frameworkService: DefaultFrameworkService = DefaultFrameworkService.instance
    /**
     * Supplies the PPU, EST, holds and requests flags that decide which lending messages are
     * built, and the kids-mode flag used for the history audience.
     */
    val userPreferences: PostPlayInfoTableHelper = Framework.instance.userPreferencesDataStore
    val webService: WebServiceImpl = Framework.instance.webService

    /**
     * Reads the stored flag directly on each call, with no network request.
     */
    override fun isEstEnabled(): Boolean = userPreferences.estEnabled

    /**
     * Starts the coroutine and returns at once. Results arrive later through
     * `callback.onDataLoaded`, or as a snackbar.
     */
    override fun loadData() {
        // All four requests run in order on the IO dispatcher. Only the final hand-off switches to
        // the main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            // Without an auth token no request is sent. Because the callback then gets three empty
            // lists, a signed-out user never sees the error snackbar shown further down.
            if (Framework.instance.user.authToken.isBlank()) {
                callback?.let { callback ->
                    CoroutineScope(Dispatchers.Main).launch {
                        // UI callbacks must run on the main thread, so even this early result is
                        // posted through `Dispatchers.Main`.
                        callback.onDataLoaded(BorrowedTabData(emptyList(), emptyList(), emptyList()))
                    }
                }
                return@launch
            }

            // an error response fails the cast and falls back to the default value
            val libraryInfo: LibraryLendingInfo = try {
                // The inner try turns a thrown request into an `ErrorResponse`. The outer try
                // catches the failed cast, so either failure gives `LibraryLendingInfo(0, 0)`.
                val graphQLWebService = webService.graphQLWebService
                val response: Response = try {
                    // Asks only for the library's two circulation limits. These become the counts
                    // attached to the PPU and EST lending messages.
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        Query(
                            "patron",
                            null,
                            "library{ settings{ maxConcurrentEstCirculations maxPPUCirculationsPerMonth }}"
                        ).buildQuery()
                    )
                    // The parser lambda reads the raw JSON body directly instead of using a shared
                    // response mapper.
                    graphQLWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQLWebService.url,
                            headers = graphQLWebService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            responseParser = { JSONResponseParser.jsonToPatronLibraryLendingInfo(it.responseBody) }
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                (response as OkWithDataResponse<LibraryLendingInfo>).data
            } catch (e: Throwable) {
                // With zero limits, the lending messages are still built below; they just carry
                // zero counts.
                LibraryLendingInfo(0, 0)
            }

            // Same two-level fallback as the library info. Any failure leaves three empty message
            // strings, but the lending entries are still added when their flags are set.
            val lendingMessages: LendingMessages = try {
                val patron = Framework.instance.user
                val restWebService = webService.restWebService
                val response: Response = try {
                    // The URL is built from both the user id and the patron id of the current
                    // user.
                    restWebService.httpClient.execute(
                        Request(
                            url = restWebService.urlProvider.fetchLendingInfoUrl(patron.userId, patron.patronId),
                            useAuthToken = true,
                            responseParser = RestResponseMapper(restWebService, 9)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                (response as OkWithDataResponse<LendingMessages>).data
            } catch (e: Throwable) {
                LendingMessages("", "", "")
            }

            // Holds at most two entries, PPU first and then EST, each added only when its
            // preference flag is on.
            val lendingMessagesList = ArrayList<HomeLendingMessage>()

            if (userPreferences.ppuEnabled) {
                // The legacy message is picked only when EST, holds and requests are all off. For
                // example, with PPU on and everything else off, the legacy text is shown with
                // `instantBorrowsPerMonth`. Turning on any one of the three switches to the
                // instant-borrows text.
                val ppuMessage = if (
                    !userPreferences.estEnabled &&
                    !userPreferences.internalGetBooleanValueForColumn("holds_enabled") &&
                    !userPreferences.requestsEnabled
                ) {
                    lendingMessages.legacyBorrowsRemainingMessage
                } else {
                    lendingMessages.instantBorrowsRemainingMessage
                }
                // The PPU entry carries the monthly instant-borrow limit from the library
                // settings.
                lendingMessagesList.add(
                    HomeLendingMessage(
                        LicenseType.PPU,
                        ppuMessage,
                        libraryInfo.instantBorrowsPerMonth
                    )
                )
            }

            // The EST entry always uses the flex-borrows text and the library's flex limit. It
            // does not depend on the holds or requests flags.
            if (userPreferences.estEnabled) {
                lendingMessagesList.add(
                    HomeLendingMessage(
                        LicenseType.EST,
                        lendingMessages.flexBorrowsRemainingMessage,
                        libraryInfo.flexBorrows
                    )
                )
            }

            // First checkpoint: if the callback was cleared during the lending requests, the title
            // and history requests are skipped entirely.
            callback ?: return@launch

            // Filled item by item, so a failure partway through keeps the items already added.
            val borrowedTitles = ArrayList<BorrowedTitleListItem>()
            try {
                // Strings and device configuration are read once before the loop, not once per
                // title.
                val comicIssueNumberPrefix = App.instance.getString(R.string.comic_issue_number_prefix)
                val borrowedAvailabilityLabel: String =
                    App.instance.getString(R.string.borrowed_availability_label)
                val deviceConfiguration = App.instance.deviceConfiguration
                val graphQLWebService = Framework.instance.webService.graphQLWebService
                val response: Response = try {
                    val queryArguments = Query.ObjectQueryParameter()
                    val parameter = Query.ObjectQueryParameter()
                    // `2147483647` is `Int.MAX_VALUE`, so page 1 holds every current borrow in a
                    // single response.
                    parameter.putString("pagination", "{page: 1, pageSize:2147483647}")
                    queryArguments.keyValues["criteria"] = parameter
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        Query(
                            "currentlyBorrowed",
                            queryArguments,
                            "id bingePassType kind { id name } episodes { id seconds title mediaKey circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } } seconds title mediaKey artKey chapters { id title start duration } circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } primaryArtist { name } mediaType fixedLayout readAlong childrens demo parentalAdvisory issueNumberDescription licenseType seconds status playbackPosition { percentComplete } year manga traditionalManga tracks { id mediaKey name seconds } bundledContent { id } overlay { backColor foreColor id name }"
                        ).buildQuery()
                    )
                    graphQLWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQLWebService.url,
                            headers = graphQLWebService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            responseParser = GraphQLResponseMapper(graphQLWebService, 2)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // A failed request or an unexpected response type throws here. The outer catch
                // then leaves `borrowedTitles` empty.
                val titles = (response as OkWithDataResponse<List<BorrowedTitle>>).data
                // Kids mode is applied on the client to the borrowed list, whereas the history
                // request passes an audience to the server instead.
                val filteredTitles = filterBorrowedTitlesForKidsMode(titles)
                filteredTitles.forEach { title ->
                    var licenseType = title.licenseType
                    // A television title reported with no license type is treated as PPU. It
                    // therefore gets the instant-borrow label and the episode-count action text
                    // below.
                    if (title.kindName == KindName.TELEVISION) {
                        if (licenseType == LicenseType.NONE) {
                            licenseType = LicenseType.PPU
                        }
                    }
                    // Any license type except EST, including NONE for non-television titles, gets
                    // the instant-borrow label. This label goes only into the accessibility text;
                    // the visible availability text is set separately.
                    val availabilityString: String = if (licenseType == LicenseType.EST) {
                        App.instance.getString(R.string.flex_borrow_label)
                    } else {
                        App.instance.getString(R.string.instant_borrow_label)
                    }
                    val kindNameLabel = title.kindName.getLabel(App.instance, 1)
                    var subtitle: String?
                    val actionTextValue: String
                    val accessibilityContentDescription: String
                    val percentCompleteValue: Int
                    val playAccessibilityContentDescription: String
                    // Each branch must assign the subtitle, action text, progress and both
                    // accessibility strings, since all of them are `val`s or used unconditionally
                    // when the item is built.
                    when (title.kindName) {
                        KindName.TELEVISION -> {
                            // Counts only the episodes that have their own circulation record. For
                            // example, 3 episodes with 2 records gives 2.
                            val availableEpisodeCount = title.episodes.filter { it.circRecord != null }.size
                            subtitle = title.artist

                            // An EST television title shows the time left on the show's own
                            // circulation. The `!!` throws if that record is missing, which ends
                            // the loop at this title.
                            actionTextValue = if (licenseType == LicenseType.EST) {
                                DateUtil.getCircTimeRemainingMessage(title.circRecord!!.maxDue.time)
                            } else {
                                // Exactly one episode uses the singular string. Zero or two or
                                // more use the plural string with the count, e.g. 0 gives the
                                // plural with 0.
                                if (availableEpisodeCount != 1) {
                                    App.instance.getString(
                                        R.string.multiple_borrowed_episodes_label,
                                        availableEpisodeCount
                                    )
                                } else {
                                    App.instance.getString(R.string.one_borrowed_episode_label)
                                }
                            }

                            // Television titles always use the video description with the artist
                            // as subtitle, even when the artist is empty.
                            accessibilityContentDescription =
                                getAccessibilityTextForVideoHomeCard(
                                    App.instance,
                                    CardAccessibilityData(
                                        title = title.title,
                                        artist = subtitle,
                                        actionText = actionTextValue,
                                        kindLabel = kindNameLabel,
                                        licenseLabel = availabilityString
                                    )
                                )

                            // Television items show no progress and have no play description.
                            percentCompleteValue = 0
                            playAccessibilityContentDescription = ""
                        }
                        else -> {
                            // Music items show no progress; every other non-television kind shows
                            // the server's percent complete.
                            if (title.kindName != KindName.MUSIC) {
                                percentCompleteValue = title.percentComplete
                            } else {
                                percentCompleteValue = 0
                            }
                            // Every non-television title shows the time left on its circulation,
                            // using the `maxDue` timestamp. A missing record throws here and ends
                            // the loop.
                            actionTextValue =
                                DateUtil.getCircTimeRemainingMessage(title.circRecord!!.maxDue.time)
                            if (title.kindName == KindName.COMIC) {
                                // A null issue description is treated the same as a blank one,
                                // which falls back to the artist.
                                val issueNumberDescription = title.issueNumberDescription ?: ""
                                if (!issueNumberDescription.isBlank()) {
                                    // The subtitle is the issue-number prefix string followed
                                    // directly by the description, with no separator added. It is
                                    // passed as `issueNumberDescription` rather than `artist`.
                                    subtitle = comicIssueNumberPrefix + issueNumberDescription
                                    accessibilityContentDescription =
                                        getAccessibilityTextForComicHomeCard(
                                            App.instance,
                                            CardAccessibilityData(
                                                title = title.title,
                                                issueNumberDescription = subtitle,
                                                actionText = actionTextValue,
                                                kindLabel = kindNameLabel,
                                                licenseLabel = availabilityString
                                            )
                                        )
                                } else {
                                    // Without an issue number, a comic is described by its artist
                                    // instead. It still uses the comic accessibility builder.
                                    subtitle = title.artist
                                    accessibilityContentDescription =
                                        getAccessibilityTextForComicHomeCard(
                                            App.instance,
                                            CardAccessibilityData(
                                                title = title.title,
                                                artist = subtitle,
                                                actionText = actionTextValue,
                                                kindLabel = kindNameLabel,
                                                licenseLabel = availabilityString
                                            )
                                        )
                                }
                                // Comics always get the read description, whichever subtitle was
                                // chosen.
                                playAccessibilityContentDescription =
                                    App.instance.resources.getString(R.string.read_title_content_description)
                            } else {
                                // BingePass titles get an empty subtitle, and a blank subtitle
                                // leads to the generic description in the else branch below.
                                subtitle = if (title.kindName == KindName.BINGEPASS) {
                                    ""
                                } else {
                                    title.artist
                                }
                                // Among the non-comic kinds, only ebooks are described as read;
                                // every other kind is described as play.
                                playAccessibilityContentDescription = if (title.kindName == KindName.EBOOK) {
                                    App.instance.resources.getString(R.string.read_title_content_description)
                                } else {
                                    App.instance.resources.getString(R.string.play_title_content_description)
                                }
                                // A blank artist (and every BingePass title) skips the
                                // kind-specific builders. The result is a description with no
                                // artist part.
                                if (!subtitle.isBlank()) {
                                    accessibilityContentDescription =
                                        if (title.kindName == KindName.MOVIE) {
                                            getAccessibilityTextForVideoHomeCard(
                                                App.instance,
                                                CardAccessibilityData(
                                                    title = title.title,
                                                    artist = subtitle,
                                                    actionText = actionTextValue,
                                                    kindLabel = kindNameLabel,
                                                    licenseLabel = availabilityString
                                                )
                                            )
                                        } else if (title.kindName == KindName.BINGEPASS) {
                                            getAccessibilityTextForBingePassHomeCard(
                                                CardAccessibilityData(
                                                    title = title.title,
                                                    actionText = actionTextValue,
                                                    kindLabel = kindNameLabel,
                                                    licenseLabel = availabilityString
                                                )
                                            )
                                        } else {
                                            getAccessibilityTextForNonVideoHomeCard(
                                                App.instance,
                                                CardAccessibilityData(
                                                    title = title.title,
                                                    artist = subtitle,
                                                    actionText = actionTextValue,
                                                    kindLabel = kindNameLabel,
                                                    licenseLabel = availabilityString
                                                )
                                            )
                                        }
                                } else {
                                    // The generic description is built from title, action text,
                                    // kind and license label only.
                                    accessibilityContentDescription =
                                        getAccessibilityTextForGenericHomeCard(
                                            CardAccessibilityData(
                                                title = title.title,
                                                actionText = actionTextValue,
                                                kindLabel = kindNameLabel,
                                                licenseLabel = availabilityString
                                            )
                                        )
                                }
                            }
                        }
                    }

                    // The remaining fields are copied from the title unchanged. The license type
                    // is the adjusted local value, so NONE becomes PPU for television.
                    val item = BorrowedTitleListItem().apply {
                        id = title.titleId
                        contentId = title.contentId
                        this.title = title.title
                        this.subtitle = subtitle
                        this.actionText = actionTextValue
                        // The art key is turned into a thumbnail through the device configuration
                        // read before the loop.
                        thumbnail = deviceConfiguration.getThumbnail(title.artKey)
                        kindName = title.kindName
                        kindId = title.kindId
                        percentComplete = percentCompleteValue
                        demo = title.demo
                        this.licenseType = licenseType
                        bingePassBundle = title.bingePassBundle
                        // Every item gets the same borrowed-availability label; the flex or
                        // instant distinction appears only in the accessibility text.
                        availabilityText = borrowedAvailabilityLabel
                        this.playAccessibilityContentDescription = playAccessibilityContentDescription
                        this.accessibilityContentDescription = accessibilityContentDescription
                    }

                    // Items keep the server's order after kids-mode filtering.
                    borrowedTitles.add(item)
                }
            } catch (e: Throwable) {
                // keep the titles mapped before the failure
            }

            // Second checkpoint: if the callback was cleared while titles were mapped, the history
            // request is skipped.
            callback ?: return@launch

            val historyTitles: List<HistoryTitleListItem> = try {
                // Kids mode limits history to children's titles on the server side.
                val audience = if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled) {
                    Audience.CHILDREN
                } else {
                    Audience.ALL
                }
                val graphQLWebService = webService.graphQLWebService
                val response: Response = try {
                    val queryArguments = Query.ObjectQueryParameter()
                    val parameter = Query.ObjectQueryParameter()
                    QueryBuilder.addAudience(parameter, audience)
                    // Only the first 30 history entries are requested; no later page is fetched.
                    QueryBuilder.addPagination(parameter, 1, 30)
                    queryArguments.keyValues["criteria"] = parameter
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        Query(
                            "history",
                            queryArguments,
                            "id returnedDate title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } }"
                        ).buildQuery()
                    )
                    // The history parser also reads the raw JSON body, like the library-info
                    // request.
                    graphQLWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQLWebService.url,
                            jsonBody = query,
                            useAuthToken = true,
                            responseParser = { JSONResponseParser.jsonToHistoryTitleListItems(it.responseBody) }
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                (response as OkWithDataResponse<List<HistoryTitleListItem>>).data
            } catch (e: Throwable) {
                // Any failure in the history request gives an empty list, which on its own does
                // not trigger the error snackbar.
                emptyList()
            }

            // The callback is read once more here, so if it was cleared after history loaded,
            // nothing is delivered.
            callback?.let { callback ->
                CoroutineScope(Dispatchers.Main).launch {
                    // The error path runs only when all three lists are empty. For example, zero
                    // borrows, zero history and both PPU and EST off shows the snackbar even if
                    // every request succeeded. In that case `onDataLoaded` is not called at all.
                    if (lendingMessagesList.isEmpty() && borrowedTitles.isEmpty() && historyTitles.isEmpty()) {
                        val message = frameworkService.getString(R.string.generic_error)
                        // The snackbar needs a view to attach to, so the callback is cast to the
                        // fragment to reach its recycler view.
                        val fragment = callback as BrandedBorrowedFragment
                        val snackbar = Snackbar.make(fragment.recyclerView, message, Snackbar.LENGTH_INDEFINITE)
                        snackbar.updateMaxLinesForHoopla()
                        // The indefinite snackbar stays until the user taps OK. The empty action
                        // relies on Snackbar dismissing itself when its action is clicked.
                        snackbar.setAction(R.string.ok_button_label) { }
                        snackbar.show()
                    } else {
                        // The lists are passed in the order lending messages, borrowed items,
                        // history.
                        callback.onDataLoaded(BorrowedTabData(lendingMessagesList, borrowedTitles, historyTitles))
                    }
                }
            }
        }
    }
}
