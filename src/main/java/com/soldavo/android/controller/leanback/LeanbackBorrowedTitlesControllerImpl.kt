/*
 * Drives a leanback borrowed-titles screen. When a fragment becomes active, it first checks
 * whether a terms-of-use prompt is needed; if not, it fetches the patron's borrowed titles and
 * lending info in two parallel IO coroutines. Borrowed titles are filtered for kids mode, mapped
 * to list items with a due-date label, and grouped under each enabled kind in the order the kinds
 * are returned. Results reach the fragment on the main dispatcher through the callback field,
 * which onActive sets and onInactive clears. Any failure, or an empty grouping, is reported as no
 * borrowed titles.
 */
package com.soldavo.android.controller.leanback

import com.soldavo.android.R
import com.soldavo.android.bean.BorrowedTitle
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingInfo
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.ui.fragment.leanback.LeanbackBorrowedTitlesFragment
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.util.getEnabledKindsForActivePatron
import com.soldavo.android.util.syncPlayableContents
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import com.soldavo.android.bean.leanback.GroupedTitles
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LeanbackBorrowedTitlesControllerImpl @JvmOverloads constructor(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val webService: WebService = Framework.instance.webService
) : LeanbackBorrowedTitlesController {

    private val dispatcher: CoroutineDispatcher = dispatcher
    private val featureFlagService: LaunchDarklyFeatureFlagService = Framework.instance.featureFlagService
    private val playbackManager: PlaybackManager = PlaybackManagerFactory.createPlaybackManager()
    private val termsOfUseRepository: TermsOfUseRepository = Framework.instance.termsRepository

    /**
     * Every delivery reads this field when it runs rather than capturing it, so a result that
     * arrives after onInactive sees null and is dropped.
     */
    private var callback: LeanbackBorrowedTitlesFragment? = null

    private fun mapBorrowedTitle(borrowedTitle: BorrowedTitle): BorrowedTitleListItem {
        // Television titles get no return label. Other titles get the label plus the due date as
        // month/day, so a due date of March 7 gives the label followed by "03/07". A missing
        // circulation record throws at the !!, which is caught and leaves an empty string.
        val returnsText = if (KindName.TELEVISION != borrowedTitle.kindName) {
            try {
                val label = Framework.getString(R.string.returns_label)
                val format: DateFormat = SimpleDateFormat("MM/dd", Locale.getDefault())
                label + " " + format.format(borrowedTitle.circRecord!!.due)
            } catch (t: Throwable) {
                ""
            }
        } else {
            ""
        }

        return BorrowedTitleListItem().apply {
            id = borrowedTitle.titleId
            contentId = borrowedTitle.contentId
            title = borrowedTitle.title
            actionText = returnsText
            thumbnail = Framework.deviceConfiguration.getThumbnail(borrowedTitle.artKey)
            kindName = borrowedTitle.kindName
            kindId = borrowedTitle.kindId
            demo = borrowedTitle.demo
            bingePassBundle = borrowedTitle.bingePassBundle
            playAccessibilityContentDescription = ""
            accessibilityContentDescription = ""
            overlay = borrowedTitle.overlay
        }
    }

    /**
     * Checks run in order. With the flag off, no prompt is needed. A locked account always
     * prompts, even during playback. Otherwise, media that is playing suppresses the prompt, and
     * only then does the repository's prompt-required answer decide. Any exception counts as not
     * required.
     */
    private suspend fun termsRequired(): Boolean {
        return try {
            if (!featureFlagService.isTermsPromptEnabled()) {
                false
            } else {
                val result = termsOfUseRepository.isTermsOfUsePromptRequired()

                if (result.isAccountLocked()) {
                    true
                } else {
                    if (playbackManager.isMediaPlaying()) {
                        false
                    } else {
                        result.isPromptRequired()
                    }
                }
            }
        } catch (t: Throwable) {
            false
        }

    }

    override fun onActive(callback: LeanbackBorrowedTitlesFragment) {
        this.callback = callback

        // The terms check runs on the injected dispatcher. The prompt is posted through the UI
        // coroutine and reads the callback field at that point, so a fragment cleared in the
        // meantime is skipped.
        launchSuspendOnDispatcher(dispatcher) {
            if (termsRequired()) {
                launchUICoroutine {
                    this@LeanbackBorrowedTitlesControllerImpl.callback?.onPromptForTermsOfUse()
                }
            } else {
                // Separate launches let both fetch requests run in parallel
                CoroutineScope(Dispatchers.IO).launch {
                    fetchBorrowedTitles()
                }

                CoroutineScope(Dispatchers.IO).launch {
                    fetchLendingInfo()
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun fetchBorrowedTitles() {
        try {
            // The cast expects a successful data response; any other response type throws a
            // ClassCastException, which the catch below reports as no borrowed titles.
            val response = webService.getBorrowedTitles() as OkWithDataResponse<List<BorrowedTitle>>
            val groupedTitles = ArrayList<GroupedTitles>()

            val kindFilteredBorrowedTitles: List<BorrowedTitle> =
                if (Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")) {
                    response.data.filter { it.childrens }
                } else {
                    response.data
                }

            val list = ArrayList<BorrowedTitleListItem>()

            for (borrowedTitle in kindFilteredBorrowedTitles) {
                list.add(mapBorrowedTitle(borrowedTitle))
            }

            val kinds = withContext(Dispatchers.IO) {
                return@withContext getEnabledKindsForActivePatron(Framework.instance.webService)
            }

            // Titles whose kindId matches no enabled kind are left out. Each kind with at least
            // one title becomes one group, so enabled kinds movie and music with only movie titles
            // yield a single group under movie's plural name.
            for (kind in kinds) {
                val titlesForKind = list.filter { it.kindId == kind.id }

                if (titlesForKind.isNotEmpty()) {
                    groupedTitles.add(GroupedTitles(kind.plural, ArrayList<Any>(titlesForKind)))
                }
            }

            // Throwing here sends an empty result down the same path as a failed request, so the
            // fragment receives onNoBorrowedTitles.
            if (groupedTitles.isEmpty()) throw Exception()

            CoroutineScope(Dispatchers.Main).launch {
                callback?.onBorrowedTitlesLoaded(groupedTitles)
            }

            // Runs only after a non-empty grouping has been posted to the fragment.
            syncPlayableContents()
        } catch (t: Throwable) {
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onNoBorrowedTitles()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun fetchLendingInfo() {
        try {
            // The request uses the current user's patron and user ids. A blank message is treated
            // like a failure: nothing is sent to the fragment.
            Framework.instance.user.let { user ->
                val response = webService.getLendingInfo(user.patronId, user.userId) as OkWithDataResponse<LendingInfo>
                val message = response.data.borrowsRemainingMessage

                if (message.isNotBlank()) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onLendingMessageLoaded(message)
                    }
                }
            }
        } catch (t: Throwable) {
            // A failed lending-info request delivers no message, as a blank one is not delivered;
            // the borrowed titles are fetched and reported on their own.
        }
    }

    override fun onInactive() {
        // Results still in flight keep running but deliver nothing, since each one reads this
        // field when it is posted.
        callback = null
    }
}
