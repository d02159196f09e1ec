/*
 * Shows one series and runs the lending actions of its titles: comic series as fixed carousels,
 * book and other series as a paged, filterable list. On resume the fragment becomes the
 * controller's callback and asks it to initialize from the arguments. The controller answers
 * through the Callback methods, each run inside ensureActivityAndFragmentState, and an update
 * method turns the answer into rows for an ObjectAdapter. Filter changes and the adapter's request
 * for more items call refine with currentFilters and page. Row taps log analytics, confirm in a
 * dialog and call the controller, whose replies dismiss the tracked alertDialog and replace the
 * changed row.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.IdPageLoadEvent
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.soldavo.android.ui.recyclerview.v2.presenter.HeaderPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.analytics.eventmodels.ValueListItem
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Series
import com.soldavo.android.bean.SeriesSummary
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.BrowseSeriesController
import com.soldavo.android.controller.BrowseSeriesControllerImpl
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.ui.activity.OfflineActivity
import com.soldavo.android.util.*

import java.util.ArrayList

import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.filter.FilterSortBarDelegate
import com.soldavo.android.ui.recyclerview.GenericHeader
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.GenericBrowsePresenterSelector
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.util.isInvalidId
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.ui.uiutils.UuidKt.Companion.handlePostBorrowTutorial
import okio.Path

class BrowseSeriesFragment : BaseFragment(), BrowseSeriesController.Callback {

    /**
     * Built when the fragment is created, with the WebService taken from Koin. Every use in this
     * class casts it to BrowseSeriesControllerImpl to reach callback, refine, series and
     * businessAnalyticsService. This field must hold that implementation, or those casts throw
     * ClassCastException.
     */
    val controller: BrowseSeriesController = BrowseSeriesControllerImpl(get(WebService::class.java))
    /**
     * A single instance, registered with the playback manager in onResume and unregistered in
     * onPause.
     */
    private val playbackManagerCallback = InnerPlaybackManagerCallback()

    /**
     * The toolbar title. It is empty until the first result arrives, so the first onResume sets an
     * empty title and the result handlers set it again.
     */
    private var seriesName = ""
    /**
     * False after any unauthenticated result and true after an authenticated one. While it is
     * false, both favorite menu items stay hidden. The flag is also passed on to
     * handleUpdateFavorite.
     */
    private var allowFavoriting = true
    /**
     * Whether the series is a favorite. It is written by every result and by
     * onUpdateFavoriteSuccess, and it is read when the options menu is created after the first
     * result.
     */
    private var favorited: Boolean = false

    /**
     * Becomes true once a result has been drawn into this view. Until then, menu taps are ignored
     * and genericHandleUpdate sets the toolbar title and menu items. It is reset in inflateView
     * because a new view starts with an empty list.
     */
    private var initialized: Boolean = false

    /**
     * Created for each view in inflateView. The two menu items are assigned only in
     * onCreateOptionsMenu. updateFavoriteMenuItemVisibility catches the
     * UninitializedPropertyAccessException thrown if they are touched earlier.
     */
    private lateinit var playbackManager: PlaybackManager
    private lateinit var filterSortBarDelegate: FilterSortBarDelegate
    private lateinit var recyclerView: RecyclerView
    private lateinit var favoriteMenuItem: MenuItem
    private lateinit var unfavoriteMenuItem: MenuItem

    /**
     * The dialog most recently shown by this fragment. Each display call overwrites the reference,
     * and dismissDialog closes whichever dialog is stored here and clears the field.
     */
    private var alertDialog: AlertDialog? = null
    private var shadow: View? = null

    /**
     * Public so PanelOnItemViewClickedListener can read the filters and advance page. Pages count
     * from 1: page 1 replaces the list, and any later page appends to it.
     */
    var currentFilters: Map<FilterType, Filter> = mapOf()
    var page = 1

    /**
     * Runs each time the view is built. initialized and page are reset because the new
     * RecyclerView has no adapter yet. The next onResume therefore loads again, and the first
     * result builds a fresh adapter.
     */
    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.filtered_browse_fragment, container, false)
        initialized = false
        page = 1

        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true)

        // One playback manager per view. playTitle uses it, and onDisplayTermsOfUse hands it to
        // the controller.
        playbackManager = PlaybackManagerFactory.createPlaybackManager()

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)

        shadow = view.findViewById(R.id.shadow)

        // The delegate reports every filter change to onFiltersModified, which restarts paging at
        // page 1.
        filterSortBarDelegate = FilterSortBarDelegate(view.context, ::onFiltersModified)
        filterSortBarDelegate.setupForSearchAndBrowse(
            view.findViewById(R.id.filter_sort_bar),
            recyclerView
        )

        (controller as BrowseSeriesControllerImpl).let {
            // The series id for the page load event comes from the EXTRA_SERIES argument. A
            // missing argument, or one that is not a SeriesSummary, gives -1L. The event is sent
            // only when isInvalidId returns false for the id.
            val id = (arguments?.getSerializable("EXTRA_SERIES") as? SeriesSummary)?.id ?: -1L
            if (!id.isInvalidId()) {
                (it.businessAnalyticsService as BusinessAnalyticsServiceImpl).onPageLoaded(
                    IdPageLoadEvent(
                        BusinessAnalyticsViewName.BROWSE_SERIES,
                        id
                    )
                )
            }
        }

        return view
    }

    /**
     * Menu taps are acted on only after the first result, when favorited and allowFavoriting hold
     * values from the server. favorite asks to add the series and unfavorite asks to remove it.
     * The super result is returned in either case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (initialized) {
            if (item.itemId == R.id.favorite) {
                handleUpdateFavorite(true, allowFavoriting)
            } else if (item.itemId == R.id.unfavorite) {
                handleUpdateFavorite(false, allowFavoriting)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The menu may be created before or after the first result. If after, the stored favorited and
     * allowFavoriting are applied at once. If before, the result handlers apply them later through
     * updateFavoriteMenuItemVisibility.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.generic_favorite, menu)
        favoriteMenuItem = menu.findItem(R.id.favorite)
        unfavoriteMenuItem = menu.findItem(R.id.unfavorite)

        if (initialized) {
            updateFavoriteMenuItemVisibility(favorited, allowFavoriting)
        }
    }

    /**
     * Clears the controller's callback and the playback callback, then closes the tracked dialog.
     * onResume sets both callbacks again.
     */
    override fun onPause() {
        super.onPause()

        (controller as BrowseSeriesControllerImpl).callback = null
        playbackManager.unregisterPlaybackCallback()

        dismissDialog()
    }

    override fun onResume() {
        super.onResume()

        // The toolbar is set up on every resume. seriesName holds what the last result stored, or
        // is empty before any result.
        fragmentHost.setupToolbarForNonNavigationFragment()
        fragmentHost.setToolbarTitle(seriesName)

        (controller as BrowseSeriesControllerImpl).let {
            it.callback = this@BrowseSeriesFragment
            playbackManager.registerPlaybackCallback(playbackManagerCallback)
            // The controller is asked to load only until a first result has set initialized. If
            // the fragment was paused before any result came back, the next resume requests again.
            // Once content is shown in this view, it is not reloaded.
            if (!initialized) {
                it.initialize(arguments)
            }
        }
    }

    /**
     * Also reached from handleGenericErrorResponseOn for error actions that have no dialog of
     * their own. Error text that is empty or only whitespace is replaced by the generic error
     * string. The message stays in an indefinite snackbar until the user taps OK.
     */
    override fun onFailure(error: String, hideTermsDialog: Boolean) {
        ensureActivityAndFragmentState {
            if (hideTermsDialog) {
                dismissTermsDialog()
            }
            dismissDialog()
            val message = when (error.isBlank()) {
                true -> getString(R.string.generic_error)
                false -> error
            }
            displayMessage(message)
        }
    }

    /**
     * Shows the terms document. Accepting opens a loading dialog, stored in alertDialog so a later
     * dismissDialog closes it. The controller is then asked to accept the terms and play contentId
     * from playbackPosition with this fragment's playback manager. Declining reports the document
     * to the controller.
     */
    override fun onDisplayTermsOfUse(
        contentId: Long,
        termsDoc: WebContent,
        playbackPosition: Int
    ) {
        ensureActivityAndFragmentState {
            showTermsOfUseDialog(
                termsDoc,
                {
                    alertDialog = displayLoadingPleaseWaitDialog(it, "")
                    (controller as BrowseSeriesControllerImpl).acceptTermsAndPlayContent(
                        termsDoc,
                        playbackManager,
                        contentId,
                        playbackPosition
                    )
                },
                { (controller as BrowseSeriesControllerImpl).declineTermsOfUse(termsDoc) }
            )
        }
    }

    override fun onTermsOfUseAlreadyAccepted() {
        showTermsAlreadyAcceptedDialog()
    }

    override fun hideTermsDialog() {
        dismissTermsDialog()
    }

    /**
     * The authenticated comic result. It differs from onUnauthenticatedComicSeries only in the
     * last argument, which lets the favorite menu items show.
     */
    override fun onComicSeries(
        series: Series,
        favorited: Boolean,
        isUserAuthenticated: Boolean,
        recent: List<TitleListItem>,
        collectedEditions: List<TitleListItem>,
        issues: List<TitleListItem>,
        specialEditions: List<TitleListItem>
    ) {
        ensureActivityAndFragmentState {
            updateComicSeries(series, favorited, recent, collectedEditions, issues, specialEditions, it, isUserAuthenticated, true)
        }
    }

    /**
     * The authenticated book result: isUnAuth is false and favoriting is allowed. The page
     * parameter shadows the field, so updateBookSeriesResults uses the page number the controller
     * reports, not the fragment's counter.
     */
    override fun onBookSeriesResults(
        seriesName: String,
        kind: Kind,
        favorited: Boolean,
        isUserAuthenticated: Boolean,
        titles: List<SeriesTitleListItem>,
        filters: Map<FilterType, Filter>,
        page: Int
    ) {
        ensureActivityAndFragmentState {
            updateBookSeriesResults(page, titles, seriesName, favorited, filters, it, isUserAuthenticated, kind, false, true)
        }
    }

    /**
     * The authenticated result for other kinds. updateGenericSeriesResult takes kindName before
     * isUserAuthenticated, the reverse of the argument order in updateBookSeriesResults.
     */
    override fun onGenericSeriesResults(
        seriesName: String,
        kindName: KindName,
        favorited: Boolean,
        isUserAuthenticated: Boolean,
        titles: List<TitleListItem>,
        filters: Map<FilterType, Filter>,
        page: Int
    ) {
        ensureActivityAndFragmentState {
            updateGenericSeriesResult(page, titles, seriesName, favorited, filters, it, kindName, isUserAuthenticated, true)
        }
    }

    //Unauthenticated User Methods
    override fun onUnauthenticatedComicSeries(
        series: Series,
        favorited: Boolean,
        isUserAuthenticated: Boolean,
        recent: List<TitleListItem>,
        collectedEditions: List<TitleListItem>,
        issues: List<TitleListItem>,
        specialEditions: List<TitleListItem>
    ) {
        ensureActivityAndFragmentState {
            updateComicSeries(
                series,
                favorited,
                recent,
                collectedEditions,
                issues,
                specialEditions,
                it,
                isUserAuthenticated,
                false
            )
        }
    }

    /**
     * isUnAuth true makes every row tap lead to sign up, and the false favoriting flag hides both
     * favorite menu items.
     */
    override fun onUnauthenticatedBookSeriesResults(
        seriesName: String,
        kind: Kind,
        favorited: Boolean,
        isUserAuthenticated: Boolean,
        titles: List<SeriesTitleListItem>,
        filters: Map<FilterType, Filter>,
        page: Int
    ) {
        ensureActivityAndFragmentState {
            updateBookSeriesResults(page, titles, seriesName, favorited, filters, it, isUserAuthenticated, kind, true, false)
        }
    }

    override fun onUnauthenticatedGenericSeriesResults(
        seriesName: String,
        kindName: KindName,
        favorited: Boolean,
        isUserAuthenticated: Boolean,
        titles: List<TitleListItem>,
        filters: Map<FilterType, Filter>,
        page: Int
    ) {
        ensureActivityAndFragmentState {
            updateGenericSeriesResult(page, titles, seriesName, favorited, filters, it, kindName, isUserAuthenticated, false)
        }
    }

    //update favorite
    override fun onUpdateFavoriteSuccess(favorited: Boolean) {
        ensureActivityAndFragmentState {
            this.favorited = favorited

            val message = when (favorited) {
                true -> getString(R.string.favorite_added)
                false -> getString(R.string.favorite_removed)
            }

            Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
        }
    }

    //borrow
    override fun onBorrowSuccessful(item: SeriesTitleListItem, tutorialType: TutorialType) {
        ensureActivityAndFragmentState {
            onBorrowSuccessfulOn(item, tutorialType, it)
        }
    }

    /**
     * Order matters here. The progress dialog from confirmBorrowTitle is closed first, then the
     * row is replaced with the controller's updated item. Only after that is the tutorial type
     * handed to handlePostBorrowTutorial.
     */
    private fun onBorrowSuccessfulOn(
        item: SeriesTitleListItem,
        tutorialType: TutorialType,
        activity: Activity
    ) {
        dismissDialog()
        handleItemUpdate(item)
        handlePostBorrowTutorial(fragmentHost, tutorialType)
    }

    //hold
    override fun onHoldSuccessful(item: SeriesTitleListItem) {
        // Closes the progress dialog from confirmHoldTitle, replaces the row with the updated item
        // and confirms the hold in a snackbar.
        ensureActivityAndFragmentState {
            dismissDialog()
            handleItemUpdate(item)
            displayMessage(it.getString(R.string.successful_hold_message))
        }
    }

    //title request
    override fun onTitleRequestSuccessful(item: SeriesTitleListItem) {
        // Same steps as a successful hold, with the title request message.
        ensureActivityAndFragmentState {
            dismissDialog()
            handleItemUpdate(item)
            displayMessage(it.getString(R.string.successful_title_request_message))
        }
    }

    //borrow failed
    override fun onBorrowFailed(
        item: SeriesTitleListItem,
        response: ErrorResponse,
        libraryCardUrl: String
    ) {
        ensureActivityAndFragmentState {
            onBorrowFailedOn(
                response,
                libraryCardUrl,
                item,
                it
            )
        }
    }
    /**
     * The PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED action gets a dialog with two ways out: open
     * the list of instant titles, or open libraryCardUrl through intentForLaunchBrowse. Every
     * other action goes to handleGenericErrorResponse.
     */
    private fun onBorrowFailedOn(
        response: ErrorResponse,
        libraryCardUrl: String,
        item: SeriesTitleListItem,
        activity: Activity
    ) {
        dismissDialog()

        if (response.action == ErrorResponseAction.PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED) {
            alertDialog = displayProvisionalFlexActionDisallowedDialog(
                activity,
                libraryCardUrl,
                { fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                { activity.startActivity(intentForLaunchBrowse(libraryCardUrl)) }
            )
        } else {
            handleGenericErrorResponse(item, response)
        }
    }

    //hold failed
    override fun onHoldFailed(
        item: SeriesTitleListItem,
        response: ErrorResponse,
        libraryCardUrl: String
    ) {
        ensureActivityAndFragmentState {
            onHoldFailedOn(
                response,
                libraryCardUrl,
                item,
                it
            )
        }
    }
    /**
     * Same branching as onBorrowFailedOn, for a failed hold.
     */
    private fun onHoldFailedOn(
        response: ErrorResponse,
        libraryCardUrl: String,
        item: SeriesTitleListItem,
        activity: Activity
    ) {
        dismissDialog()

        if (response.action == ErrorResponseAction.PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED) {
            alertDialog = displayProvisionalFlexActionDisallowedDialog(
                activity,
                libraryCardUrl,
                { fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                { activity.startActivity(intentForLaunchBrowse(libraryCardUrl)) }
            )
        } else {
            handleGenericErrorResponse(item, response)
        }
    }

    // requests failure
    override fun onTitleRequestFailed(
        item: SeriesTitleListItem,
        response: ErrorResponse,
        libraryCardUrl: String
    ) {
        ensureActivityAndFragmentState {
            onTitleRequestFailedOn(
                response,
                libraryCardUrl,
                item,
                it
            )
        }
    }
    /**
     * Same branching as the borrow and hold cases, but the disallowed dialog uses the title
     * request wording.
     */
    private fun onTitleRequestFailedOn(
        response: ErrorResponse,
        libraryCardUrl: String,
        item: SeriesTitleListItem,
        activity: Activity
    ) {
        dismissDialog()

        if (response.action == ErrorResponseAction.PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED) {
            alertDialog = displayProvisionalTitleRequestDisallowedDialog(
                activity,
                libraryCardUrl,
                { fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                { activity.startActivity(intentForLaunchBrowse(libraryCardUrl)) }
            )
        } else {
            handleGenericErrorResponse(item, response)
        }
    }

    // user account locked
    override fun onUserAccountLocked() {
        ensureActivityAndFragmentState {
            it.startActivity(intentForAccountLockedActivity(it))
        }
    }

    // borrow initiate
    fun borrowTitle(item: SeriesTitleListItem) {
        ensureActivityAndFragmentState {
            (controller as BrowseSeriesControllerImpl).let {
                val businessAnalyticsService =
                    it.businessAnalyticsService as BusinessAnalyticsServiceImpl
                val seriesStatsPageId: Long = it.series.id
                businessAnalyticsService.onConversionEvent(
                    "borrow_selected",
                    businessAnalyticsService.jsonUtil.toJson(ValueListItem("title", item.titleId.toString())),
                    BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                        BusinessAnalyticsViewName.BROWSE_SERIES,
                        seriesStatsPageId.toString()
                    )
                )
            }
            alertDialog =
                displayConfirmBorrowTitleDialog(it, item.lendingMessage) {
                    confirmBorrowTitle(item, it)
                }
        }
    }

    // borrow confirmed
    private fun confirmBorrowTitle(item: SeriesTitleListItem, activity: Activity) {
        alertDialog = displayBorrowTitleDialog(activity)
        (controller as BrowseSeriesControllerImpl).let {
            val businessAnalyticsService =
                it.businessAnalyticsService as BusinessAnalyticsServiceImpl
            val seriesStatsPageId: Long = it.series.id
            businessAnalyticsService.onConversionEvent(
                "confirm_borrow_selected",
                businessAnalyticsService.jsonUtil.toJson(ValueListItem("title", item.titleId.toString())),
                BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                    BusinessAnalyticsViewName.BROWSE_SERIES,
                    seriesStatsPageId.toString()
                )
            )
            it.borrowTitle(item)
        }
    }

    // hold initiate
    fun holdTitle(item: SeriesTitleListItem) {
        ensureActivityAndFragmentState {
            (controller as BrowseSeriesControllerImpl).let {
                val businessAnalyticsService =
                    it.businessAnalyticsService as BusinessAnalyticsServiceImpl
                val seriesStatsPageId: Long = it.series.id
                businessAnalyticsService.onConversionEvent(
                    "hold_selected",
                    businessAnalyticsService.jsonUtil.toJson(ValueListItem("title", item.titleId.toString())),
                    BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                        BusinessAnalyticsViewName.BROWSE_SERIES,
                        seriesStatsPageId.toString()
                    )
                )
            }
            alertDialog =
                displayConfirmHoldTitleDialog(it) { confirmHoldTitle(item, it) }
        }
    }

    // hold confirmed
    private fun confirmHoldTitle(item: SeriesTitleListItem, activity: Activity) {
        alertDialog = displayHoldTitleDialog(activity)
        (controller as BrowseSeriesControllerImpl).let {
            val businessAnalyticsService =
                it.businessAnalyticsService as BusinessAnalyticsServiceImpl
            val seriesStatsPageId: Long = it.series.id
            businessAnalyticsService.onConversionEvent(
                "confirm_hold_selected",
                businessAnalyticsService.jsonUtil.toJson(ValueListItem("title", item.titleId.toString())),
                BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                    BusinessAnalyticsViewName.BROWSE_SERIES,
                    seriesStatsPageId.toString()
                )
            )
            it.holdTitle(item)
        }
    }

    // title request initiate
    fun requestTitle(item: SeriesTitleListItem) {
        ensureActivityAndFragmentState {
            (controller as BrowseSeriesControllerImpl).let {
                val businessAnalyticsService =
                    it.businessAnalyticsService as BusinessAnalyticsServiceImpl
                val seriesStatsPageId: Long = it.series.id
                businessAnalyticsService.onConversionEvent(
                    "request_selected",
                    businessAnalyticsService.jsonUtil.toJson(ValueListItem("title", item.titleId.toString())),
                    BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                        BusinessAnalyticsViewName.BROWSE_SERIES,
                        seriesStatsPageId.toString()
                    )
                )
            }
            alertDialog = displayConfirmRequestTitleDialog(it) { confirmRequestTitle(item, it) }
        }
    }

    // title request confirmed
    private fun confirmRequestTitle(item: SeriesTitleListItem, activity: Activity) {
        alertDialog = displayRequestTitleDialog(activity)
        (controller as BrowseSeriesControllerImpl).let {
            val businessAnalyticsService =
                it.businessAnalyticsService as BusinessAnalyticsServiceImpl
            val seriesStatsPageId: Long = it.series.id
            businessAnalyticsService.onConversionEvent(
                "confirm_request_selected",
                businessAnalyticsService.jsonUtil.toJson(ValueListItem("title", item.titleId.toString())),
                BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                    BusinessAnalyticsViewName.BROWSE_SERIES,
                    seriesStatsPageId.toString()
                )
            )
            it.requestTitle(item)
        }
    }

    //play
    fun playTitle(item: SeriesTitleListItem) {
        // Opens a loading dialog named after the title and hands the title id to the playback
        // manager. The answer comes back through InnerPlaybackManagerCallback, which starts the
        // player, shows an error or asks about the terms of use.
        ensureActivityAndFragmentState {
            alertDialog = displayLoadingPleaseWaitDialog(it, item.title)
            playbackManager.playContentWithId(item.titleId)

            // The row is marked as playback started as soon as playback is requested, without
            // waiting to learn whether playback actually starts.
            handleItemUpdate(item.copy(playbackStarted = true))
        }
    }

    //filter
    fun onFiltersModified(filters: Map<FilterType, Filter>) {
        page = 1
        this.currentFilters = filters
        (controller as BrowseSeriesControllerImpl).refine(
            filters,
            page
        )
    }

    //sign up
    fun signup() {
        ensureActivityAndFragmentState {
            (controller as BrowseSeriesControllerImpl).let { browseSeriesController ->
                val businessAnalyticsService =
                    browseSeriesController.businessAnalyticsService as BusinessAnalyticsServiceImpl
                businessAnalyticsService.onSignUpClicked(BusinessAnalyticsViewName.BROWSE_SERIES)
                activity?.let { activityReference ->
                    startActivity(intentForRegistrationActivity(activityReference))
                }
            }
        }
    }

    /**
     * Draws one page of book titles. On page 2 or later, an empty list means paging has run out
     * and nothing changes. Page 1 becomes the header plus the titles, or the header plus the
     * empty-state row, and replaces the list. A later page of 5 titles appends just those 5 rows.
     * The first call on a new view builds the adapter instead.
     */
    private fun updateBookSeriesResults(
        page: Int,
        results: List<SeriesTitleListItem>,
        query: String,
        favorited: Boolean,
        filters: Map<FilterType, Filter>,
        activity: Activity,
        isUserAuthenticated: Boolean,
        type: Kind,
        isUnAuth: Boolean,
        allowFavoriting: Boolean = true
    ) {
        if (page > 1 && results.isEmpty()) {
            return
        }

        // Stored before genericHandleUpdate runs, so later menu taps use the flag from the latest
        // result.
        this.allowFavoriting = allowFavoriting
        genericHandleUpdate(query, favorited, filters, allowFavoriting)

        val panelItemList = ArrayList<Any>()
        val adapter = recyclerView.adapter

        // The header row is added only on page 1, so appended pages hold titles alone.
        if (page == 1) {
            panelItemList.add(GenericHeader())
        }

        if (results.isEmpty()) {
            panelItemList.add(NoResultsHeader())
        } else {
            panelItemList.addAll(results)
        }

        // No ObjectAdapter yet means nothing has been drawn on this view. The layout manager,
        // decoration and adapter are set once here, and the adapter gets a data source that loads
        // the next pages.
        if (adapter == null || adapter !is ObjectAdapter) {
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.addItemDecoration(OfflineActivity.OfflineItemDecoration(activity))

            val presenterSelector =
                BookSeriesPresenterSelector(this, activity, isUserAuthenticated, type, isUnAuth)
            recyclerView.adapter = ObjectAdapter(
                activity,
                panelItemList,
                presenterSelector,
                PanelOnItemViewClickedListener(this)
            )

        } else if (page == 1) {
            adapter.setItems(panelItemList)
        } else {
            adapter.addItems(panelItemList)
        }

        // Only page 1 returns the list to the top; appended pages do not move it.
        if (page == 1) {
            recyclerView.scrollToPosition(0)
        }

        // Set after drawing, so the genericHandleUpdate call above still sees the state from
        // before the first result.
        initialized = true
    }

    /**
     * Follows the same paging rules as updateBookSeriesResults, but draws other kinds as a
     * vertical grid. The column count comes from the device configuration. It feeds both the
     * presenter selector and the grid layout and decoration applied after the adapter is set.
     */
    private fun updateGenericSeriesResult(
        page: Int,
        results: List<TitleListItem>,
        query: String,
        favorited: Boolean,
        filters: Map<FilterType, Filter>,
        activity: Activity,
        type: KindName,
        isUserAuthenticated: Boolean,
        allowFavoriting: Boolean = true
    ) {
        if (page > 1 && results.isEmpty()) {
            return
        }

        this.allowFavoriting = allowFavoriting
        genericHandleUpdate(query, favorited, filters, allowFavoriting)

        val panelItemList = ArrayList<Any>()
        val adapter = recyclerView.adapter

        if (page == 1) {
            panelItemList.add(GenericHeader())
        }

        if (results.isEmpty()) {
            panelItemList.add(NoResultsHeader())
        } else {
            panelItemList.addAll(results)
        }

        if (adapter == null || adapter !is ObjectAdapter) {
            val itemsPerRow = deviceConfiguration.getItemsPerRow()
            val presenterSelector =
                GenericBrowsePresenterSelector(
                    fragmentHost,
                    type,
                    false,
                    isUserAuthenticated,
                    itemsPerRow,
                    true
                )
            recyclerView.adapter = ObjectAdapter(
                activity,
                panelItemList,
                presenterSelector,
                PanelOnItemViewClickedListener(this)
            )
            Util.applyVerticalGridLayoutAndGridItemDecoration(activity, recyclerView, itemsPerRow)
        } else if (page == 1) {
            adapter.setItems(panelItemList)
        } else {
            adapter.addItems(panelItemList)
        }

        if (page == 1) {
            recyclerView.scrollToPosition(0)
        }

        initialized = true
    }

    /**
     * Draws a comic series as up to four carousels in a fixed order: recent, collected editions,
     * issues, special editions. Empty groups are skipped, and if all four are empty the single row
     * is the empty-state header. The adapter gets no data source, so there is no paging. The
     * layout manager, decoration and adapter are rebuilt on every call.
     */
    private fun updateComicSeries(
        series: Series,
        favorited: Boolean,
        recentList: List<TitleListItem>,
        collectedEditionsList: List<TitleListItem>,
        issuesList: List<TitleListItem>,
        specialEditionsList: List<TitleListItem>,
        activity: Activity,
        isUserAuthenticated: Boolean,
        allowFavoriting: Boolean = true
    ) {
        // Set first, unlike in the other update methods, because this method does its own toolbar
        // and menu update instead of calling genericHandleUpdate.
        initialized = true

        this.seriesName = series.name
        this.favorited = favorited
        this.allowFavoriting = allowFavoriting

        fragmentHost.setToolbarTitle(seriesName)
        updateFavoriteMenuItemVisibility(favorited, allowFavoriting)

        val panelItemList = ArrayList<Any>()

        if (recentList.isNotEmpty()) {
            panelItemList.add(
                CarouselListItem(
                    R.string.recent_label,
                    CarouselItemType.RECENT,
                    recentList
                )
            )
        }
        if (collectedEditionsList.isNotEmpty()) {
            panelItemList.add(
                CarouselListItem(
                    R.string.collected_editions_label,
                    CarouselItemType.COLLECTED_EDITION,
                    collectedEditionsList
                )
            )
        }
        if (issuesList.isNotEmpty()) {
            panelItemList.add(
                CarouselListItem(
                    R.string.issues_label,
                    CarouselItemType.ISSUES,
                    issuesList
                )
            )
        }
        if (specialEditionsList.isNotEmpty()) {
            panelItemList.add(
                CarouselListItem(
                    R.string.special_editions_label,
                    CarouselItemType.SPECIAL_EDITION,
                    specialEditionsList
                )
            )
        }

        if (recentList.isEmpty() && collectedEditionsList.isEmpty() && issuesList.isEmpty() && specialEditionsList.isEmpty()) {
            panelItemList.add(NoResultsHeader())
        }

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(GridItemDecoration(activity, 3))

        // The series kind id and series id reach each carousel's more link. isUserAuthenticated is
        // passed on as the carousel's estEnabled.
        val presenterSelector =
            ComicSeriesPresenterSelector(this, activity, series.kind.id.toLong(), series.id, isUserAuthenticated)
        recyclerView.adapter = ObjectAdapter(
            activity,
            panelItemList,
            presenterSelector,
            null
        )
    }

    /**
     * Stores the result's name, favorite state and filters on every call. The toolbar title and
     * menu are set only for the first result on this view. The filter bar is refreshed every time,
     * and the controller decides whether the availability filter shows.
     */
    private fun genericHandleUpdate(
        query: String,
        favorited: Boolean,
        filters: Map<FilterType, Filter>,
        allowFavoriting: Boolean
    ) {
        this.seriesName = query
        this.favorited = favorited
        this.currentFilters = filters

        if (!initialized) {
            fragmentHost.setToolbarTitle(query)
            updateFavoriteMenuItemVisibility(favorited, allowFavoriting)
        }

        filterSortBarDelegate.updateForSearchAndBrowse(
            filters,
            (controller as BrowseSeriesControllerImpl).availabilityFilterVisible
        )
    }

    /**
     * Switches the menu items before asking the controller, so the menu changes without waiting
     * for onUpdateFavoriteSuccess. Any Throwable from either step is caught and dropped.
     */
    private fun handleUpdateFavorite(
        favorited: Boolean, allowFavoriting: Boolean = true
    ) {
        try {
            updateFavoriteMenuItemVisibility(favorited, allowFavoriting)
            (controller as BrowseSeriesControllerImpl).updateFavorite(
                favorited
            )
        } catch (ignored: Throwable) {
        }
    }

    /**
     * An indefinite snackbar anchored to the list. The OK action has an empty body, so tapping it
     * only closes the snackbar, as Snackbar actions do.
     */
    private fun displayMessage(message: String) {
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE).apply {
            setAction(
                R.string.ok_button_label
            ) { }
            updateMaxLinesForHoopla()
            show()
        }
    }

    /**
     * Replaces each row whose titleId equals the item's with the new item. Rows that are not
     * SeriesTitleListItem fail the cast and count as no match, so comic carousel rows never match.
     * If the adapter is missing or is not an ObjectAdapter, the outer catch drops the call.
     */
    private fun handleItemUpdate(item: SeriesTitleListItem) {
        try {
            val adapter = recyclerView.adapter as ObjectAdapter
            adapter.replaceMatchingItem(item) {
                try {
                    return@replaceMatchingItem (it as SeriesTitleListItem).titleId == item.titleId
                } catch (ignored: Throwable) {
                    return@replaceMatchingItem false
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Checks the activity and fragment state again and passes the current activity on.
     */
    private fun handleGenericErrorResponse(item: SeriesTitleListItem, response: ErrorResponse) {
        ensureActivityAndFragmentState {
            handleGenericErrorResponseOn(response, item, it)
        }
    }

    private fun handleGenericErrorResponseOn(
        response: ErrorResponse,
        item: SeriesTitleListItem,
        activity: Activity
    ) {
        // Each known failure action opens its own dialog and stores it in alertDialog. Anything
        // else falls back to onFailure with the server's error text.
        val action = response.action
        val error = response.error

        when (action) {
            // The server message is followed by a blank line and a tip. The two buttons either
            // open the home tab or favorite the title instead.
            ErrorResponseAction.BORROW_FAILED_MAX_HOLDS -> {
                alertDialog =
                    displayBorrowFailedMaxHoldsDialog(
                        activity,
                        response.error + "\n\n" +
                                activity.getString(R.string.borrow_failed_max_flex_borrows_tip),
                        { goToHomeActiveHomeTab() },
                        { favoriteTitle(item) }
                    )
            }
            // The dialog's action starts a hold on the same item through holdTitle, beginning
            // again with analytics and confirmation.
            ErrorResponseAction.BORROW_FAILED_HOLD_REQUIRED -> {
                alertDialog =
                    displayBorrowFailedHoldRequiredDialog(
                        activity,
                        error
                    ) { holdTitle(item) }
            }
            // The dialog's action starts a title request on the same item through requestTitle.
            ErrorResponseAction.BORROW_FAILED_REQUEST_REQUIRED -> {
                alertDialog =
                    displayBorrowFailedRequestRequiredDialog(
                        activity,
                        error
                    ) { requestTitle(item) }
            }
            // Shows the message only; no follow-up action is offered.
            ErrorResponseAction.BORROW_FAILED_NO_EST_LICENSES -> {
                alertDialog =
                    displayBorrowFailedNoEstLicensesDialog(
                        activity,
                        error
                    )
            }
            // Works as in the max borrows case, but the first button opens the holds tab.
            ErrorResponseAction.HOLD_FAILED_MAX_HOLDS -> {
                alertDialog = displayHoldFailedDialog(activity, response.error + "\n\n" +
                        activity.getString(R.string.hold_failed_max_holds_tip),
                    { goToHomeActiveHoldsTab() }, { favoriteTitle(item) })
            }
            // Works the same way, but the first button opens the requests tab.
            ErrorResponseAction.REQUEST_FAILED_MAX_REQUESTS -> {
                alertDialog =
                    displayTitleRequestFailedMaxTitleRequestsDialog(
                        activity,
                        response.error + "\n\n" +
                                activity.getString(R.string.request_failed_max_requests_tip),
                        { goToHomeActiveRequestsTab() }, { favoriteTitle(item) })
            }
            else -> {
                // A blank error becomes the generic error text in onFailure. The false argument
                // leaves any terms dialog as it is.
                onFailure(error, false)
            }
        }
    }

    /**
     * Any exception from dismiss is swallowed, and the field is cleared either way. Calling this
     * with no dialog stored only sets the field to null.
     */
    private fun dismissDialog() {
        try {
            alertDialog?.dismiss()
        } catch (ignored: Throwable) {
        }
        alertDialog = null
    }

    /**
     * Favorites the title itself, not the series, through the controller. The max-limit failure
     * dialogs offer this.
     */
    private fun favoriteTitle(item: SeriesTitleListItem) {
        (controller as BrowseSeriesControllerImpl).favoriteTitle(
            item
        )
    }

    /**
     * Each of these three returns whatever addFragment reports.
     */
    fun goToHomeActiveHomeTab(): Boolean {
        return fragmentHost.addFragment(FragmentFactory.newMyHooplaFragment())
    }

    fun goToHomeActiveHoldsTab(): Boolean {
        return fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentHoldsTabSelected())
    }

    fun goToHomeActiveRequestsTab(): Boolean {
        return fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentRequestsTabSelected())
    }

    /**
     * With favoriting allowed, exactly one item shows: favorited true shows unfavorite, and false
     * shows favorite. Without favoriting, both are hidden. The catch covers calls made before
     * onCreateOptionsMenu has assigned the items.
     */
    private fun updateFavoriteMenuItemVisibility(
        favorited: Boolean,
        allowFavoriting: Boolean = true
    ) {
        try {
            if (allowFavoriting) {
                favoriteMenuItem.isVisible = !favorited
                unfavoriteMenuItem.isVisible = favorited
            } else {
                favoriteMenuItem.isVisible = false
                unfavoriteMenuItem.isVisible = false
            }
        } catch (ignored: Throwable) {
        }

    }

    /**
     * The icon shown on book rows for a kind. Every KindName not listed here maps to ic_movie.
     */
    fun getKindResourceIcon(kindName: KindName): Int {
        return when (kindName) {
            KindName.EBOOK -> R.drawable.ic_ebook
            KindName.COMIC -> R.drawable.ic_comic
            KindName.MUSIC -> R.drawable.ic_music
            KindName.AUDIOBOOK -> R.drawable.ic_audiobook
            KindName.TELEVISION -> R.drawable.ic_television
            else -> R.drawable.ic_movie
        }
    }

    /**
     * Receives playback events for titles started by playTitle. Only the intent case runs inside
     * ensureActivityAndFragmentState. The error and terms cases first dismiss the loading dialog.
     */
    inner class InnerPlaybackManagerCallback : PlaybackManager.DefaultCallback() {

        override fun onIntentToStartPlayback(intent: Intent) {
            ensureActivityAndFragmentState {
                it.startActivity(intent)
            }
        }

        /**
         * Closes the loading dialog from playTitle and shows the error in a snackbar.
         */
        override fun onPlaybackError(error: String) {
            dismissDialog()
            displayMessage(error)
        }

        /**
         * Replaces the loading dialog with an introduction to the terms. Continuing asks the
         * controller to review the terms for this content and playback position.
         */
        override fun onTermsOfUseRequired(
            autoPlayEnabled: Boolean,
            termsDoc: WebContent,
            contentId: Long,
            playbackPosition: Int
        ) {
            dismissDialog()
            showTermsIntroDialog(autoPlayEnabled) {
                (controller as BrowseSeriesControllerImpl).reviewTermsOfUse(
                    autoPlayEnabled,
                    termsDoc,
                    contentId,
                    playbackPosition
                )
            }
        }
    }

    /**
     * Asks the controller for the next page of the current filters when the list nears its end.
     */
    class PanelOnItemViewClickedListener(private val fragment: BrowseSeriesFragment) : ObjectAdapter.DataSource {
        /**
         * Advances page before asking, so the request is for the next page. The update methods
         * drop an empty reply for a page above 1, but page stays advanced: after an empty page 4,
         * the next call asks for page 5.
         */
        override fun getMoreItems() {
            fragment.page++
            (fragment.controller as BrowseSeriesControllerImpl).refine(fragment.currentFilters, fragment.page)
        }
    }

    /**
     * One carousel row of a comic series: its header label, the kind of titles it holds and the
     * titles.
     */
    class CarouselListItem(val labelId: Int, val type: CarouselItemType, val titles: List<TitleListItem>)

    /**
     * Each carousel's "more" link opens the comic titles of the series narrowed to its comic type;
     * the recent carousel lists every type by release date.
     */
    enum class CarouselItemType(private val comicType: ComicType, private val sort: Sort) {
        RECENT(ComicType.ALL, Sort.RELEASE_DATE),
        COLLECTED_EDITION(ComicType.CE, Sort.NONE),
        ISSUES(ComicType.ISSUE, Sort.NONE),
        SPECIAL_EDITION(ComicType.SPECIAL, Sort.NONE);

        /**
         * kindId and seriesId come from the presenter that draws the carousel.
         */
        fun getTargetFragment(kindId: Long, seriesId: Long): BrowseComicTitlesFragment =
            FragmentFactory.newBrowseComicTitlesFragment(kindId, seriesId = seriesId, comicType = comicType, sort = sort)
    }

    class ComicCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Wraps the card in TitleListItemViewHolder to reach its views. The book selector also uses
     * this holder for its header and empty-state rows.
     */
    class SeriesItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleListItemViewHolder = TitleListItemViewHolder(itemView)
    }

    /**
     * A horizontal carousel of one CarouselListItem. Tapping a title opens its details.
     */
    class GenericComicSeriesTitleCarouselPresenter(
        private val fragment: BrowseSeriesFragment,
        val kindId: Long,
        val seriesId: Long,
        private val estEnabled: Boolean
    ) : ObjectAdapter.Presenter {

        override fun getItemSpanSize(): Int = 1

        /**
         * The inner horizontal list is configured once per holder; its content is set at bind
         * time.
         */
        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.header_horizontal_carousel_list_item, parent, false)
            view.findViewById<RecyclerView>(R.id.recycler_view).apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            }
            return ComicCarouselViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any, position: Int) {
            val carousel = item as CarouselListItem
            val view = viewHolder.itemView
            view.findViewById<TextView>(R.id.header).setText(carousel.labelId)
            // The more link opens the target fragment for this carousel's type, as listed in
            // CarouselItemType.
            view.findViewById<View>(R.id.more).setOnClickListener {
                fragment.fragmentHost.addFragment(carousel.type.getTargetFragment(kindId, seriesId))
            }
            // A new adapter is set on every bind, so a recycled holder shows only this carousel.
            view.findViewById<RecyclerView>(R.id.recycler_view).adapter = ObjectAdapter(
                view.context,
                ArrayList<Any>(carousel.titles),
                TitleListItemPresenter(fragment.fragmentHost, null, TitleListItemPresenter.Configuration(estEnabled, true)),
                null
            )
        }

        /**
         * Row taps are handled by the inner list's TitleListItemPresenter, not here.
         */
        override fun onItemSelected(item: Any) {
        }
    }

    /**
     * Comic series rows: one carousel per CarouselListItem, and the empty-state row for anything
     * else.
     */
    class ComicSeriesPresenterSelector(
        fragment: BrowseSeriesFragment,
        activity: Activity,
        kindId: Long,
        seriesId: Long,
        isUserAuthenticated: Boolean
    ) : ObjectAdapter.PresenterSelector {
        /**
         * isUserAuthenticated arrives here and becomes the carousel presenter's estEnabled.
         */
        private val carouselPresenter = GenericComicSeriesTitleCarouselPresenter(fragment, kindId, seriesId, isUserAuthenticated)
        private val emptyStatePresenter = HeaderPresenter(1, 1, ::ComicCarouselViewHolder)

        /**
         * getViewType and getPresenter(viewType) must agree: type 0 is a carousel and type 1 is
         * the empty-state row.
         */
        override fun getPresenter(item: Any): ObjectAdapter.Presenter =
            if (item is CarouselListItem) carouselPresenter else emptyStatePresenter

        override fun getPresenter(viewType: Int): ObjectAdapter.Presenter =
            if (viewType == 0) carouselPresenter else emptyStatePresenter

        override fun getViewType(item: Any): Int = if (item is CarouselListItem) 0 else 1
    }

    /**
     * One title of a book series. A tap runs the action its lending status offers: play a
     * borrowed title, borrow, place a hold or request; other titles open their details. Without
     * an account every tap leads to sign up.
     */
    class SeriesItemPresenter(
        private val fragment: BrowseSeriesFragment,
        private val kind: Kind,
        private val estEnabled: Boolean,
        private val isUnAuth: Boolean
    ) : ObjectAdapter.Presenter {

        override fun getItemSpanSize(): Int = 1

        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.browse_card, parent, false)
            // The availability group is made visible only when estEnabled is true; the book
            // selector fills that flag with isUserAuthenticated. Otherwise the group keeps the
            // layout's own visibility.
            if (estEnabled) {
                view.findViewById<View>(R.id.availability_group).visibility = View.VISIBLE
            }
            return SeriesItemViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any, position: Int) {
            val seriesTitle = item as SeriesTitleListItem
            val holder = (viewHolder as SeriesItemViewHolder).titleListItemViewHolder
            // Nullable views are skipped, so a card without one of them still binds.
            holder.title?.text = seriesTitle.title
            holder.subTitle?.text = seriesTitle.subtitle
            holder.seriesLabel?.text = seriesTitle.seriesNumberLabel
            holder.availabilityLabel?.text = seriesTitle.availabilityText
            // The kind's name is converted to KindName for getKindResourceIcon, which falls back
            // to ic_movie for kinds it does not list.
            holder.kindIcon?.setImageResource(fragment.getKindResourceIcon(KindName.fromString(kind.name)))
            holder.itemView.contentDescription = seriesTitle.contentDescription
            holder.thumbnail?.let { thumbnail ->
                thumbnail.setSashVisible(seriesTitle.demo)
                // Image loading errors are caught, so a failing thumbnail does not stop the rest
                // of the bind.
                try {
                    Framework.imageLoader
                        .with(holder.itemView.context)
                        .load(seriesTitle.thumbnail)
                        .error(R.drawable.icon)
                        .into(thumbnail)
                } catch (t: Throwable) {
                    // image load failures are ignored
                }
            }
            // Holders are recycled, so the listener is set on every bind for the current item.
            holder.itemView.setOnClickListener { onItemSelected(seriesTitle) }
        }

        /**
         * Maps lending status to an action. BORROWED and BORROWED_IN_BUNDLE go to playTitle, and
         * BORROW, HOLD and REQUEST start the two-step confirm flows. Any other status opens the
         * title details with an empty second argument.
         */
        override fun onItemSelected(item: Any) {
            val seriesTitle = item as SeriesTitleListItem
            if (isUnAuth) {
                fragment.signup()
                return
            }
            when (seriesTitle.lendingStatus) {
                LendingStatus.BORROWED, LendingStatus.BORROWED_IN_BUNDLE -> fragment.playTitle(seriesTitle)
                LendingStatus.BORROW -> fragment.borrowTitle(seriesTitle)
                LendingStatus.HOLD -> fragment.holdTitle(seriesTitle)
                LendingStatus.REQUEST -> fragment.requestTitle(seriesTitle)
                else -> fragment.fragmentHost.addFragment(FragmentFactory.newTitleDetailsFragment(seriesTitle.titleId, ""))
            }
        }
    }

    /**
     * Book series rows: the header on page 1, one row per SeriesTitleListItem and the empty-state
     * row for anything else.
     */
    class BookSeriesPresenterSelector(
        fragment: BrowseSeriesFragment,
        activity: Activity,
        isUserAuthenticated: Boolean,
        kind: Kind,
        isUnAuth: Boolean
    ) : ObjectAdapter.PresenterSelector {
        /**
         * Three presenters shared by every row of the list. The card presenter gets
         * isUserAuthenticated as its estEnabled.
         */
        private val headerPresenter = HeaderPresenter(1, 0, ::SeriesItemViewHolder)
        private val emptyStatePresenter = HeaderPresenter(1, 1, ::SeriesItemViewHolder)
        private val seriesItemPresenter = SeriesItemPresenter(fragment, kind, isUserAuthenticated, isUnAuth)

        override fun getPresenter(item: Any): ObjectAdapter.Presenter =
            when (item) {
                is SeriesTitleListItem -> seriesItemPresenter
                is GenericHeader -> headerPresenter
                else -> emptyStatePresenter
            }

        override fun getPresenter(viewType: Int): ObjectAdapter.Presenter =
            when (viewType) {
                0 -> seriesItemPresenter
                1 -> headerPresenter
                else -> emptyStatePresenter
            }

        /**
         * View types: 0 is a title row, 1 the header and 2 the empty-state row, for example
         * NoResultsHeader. getPresenter(viewType) maps them back the same way, so the two must
         * change together.
         */
        override fun getViewType(item: Any): Int =
            when (item) {
                is SeriesTitleListItem -> 0
                is GenericHeader -> 1
                else -> 2
            }
    }
}
