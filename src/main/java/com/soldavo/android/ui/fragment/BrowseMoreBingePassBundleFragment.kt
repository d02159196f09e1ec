/*
 * Shows a searchable, filterable, paged grid of the titles in a bundle, and turns the controller's
 * callbacks into UI updates. onResume hands the fragment to the controller and starts the first
 * load. After that, an IME search, a filter change or the adapter's DataSource asking for more
 * items each call controller.refine with a page, the search text and currentFilters. The
 * controller answers through onResults or onNoResults, which record the filters and page and then
 * create, replace or append the adapter's items. Tapping an item opens a bottom sheet and sets
 * visibleContent, and later download callbacks write their progress into that sheet. A single
 * alertDialog slot holds the current modal, which is usually dismissed before a new one is stored.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.IdPageLoadEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.BrowseMoreBingePassBundleController
import com.soldavo.android.controller.BrowseMoreBingePassBundleControllerImpl
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.ui.bottomsheet.BundledTitleListItemBottomSheetDialog
import com.soldavo.android.util.displayConnectingDialog
import com.soldavo.android.util.displayDownloadBackgroundRestrictionDialog
import com.soldavo.android.util.displayLoadingPleaseWaitDialog
import com.soldavo.android.util.displayReadOverWifiErrorDialog
import com.soldavo.android.util.intentForAccountLockedActivity
import com.soldavo.android.util.launchOnDispatcher
import com.soldavo.android.util.updateMaxLinesForHoopla

import com.soldavo.android.image.coil.memory.RealWeakMemoryCache
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.filter.FilterSortBarDelegate
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import com.soldavo.android.ui.fragment.BundleUtil.extractTitleIdFromBundle
import com.soldavo.android.ui.util.isInvalidId
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import com.soldavo.android.ui.util.decorateMiniPlayer

/**
 * Controller events, bottom-sheet actions and playback events all arrive at this one fragment
 * through the three callback interfaces it implements.
 */
class BrowseMoreBingePassBundleFragment :
    BaseFragment(),
    BrowseMoreBingePassBundleController.Callback,
    BundledTitleListItemBottomSheetDialog.Callback,
    PlaybackManager.Callback {

    /**
     * Built when the fragment is constructed. Several methods cast it to
     * BrowseMoreBingePassBundleControllerImpl to reach lastPlayedTitle, playbackManager,
     * dispatcher and businessAnalyticsWebService, so any other implementation would make those
     * casts throw.
     */
    internal val controller: BrowseMoreBingePassBundleController =
        BrowseMoreBingePassBundleControllerImpl(Framework.instance.contextDelegate)

    /**
     * Keeps a reference to this fragment so that when the adapter asks for more, it can read and
     * advance page, searchTextView and currentFilters.
     */
    private val dataSource = BrowseMoreBingePassBundleDataSource(this)
    private lateinit var noSearchResultsTextView: TextView
    private lateinit var recyclerView: RecyclerView

    /**
     * Holds the item whose bottom sheet is open, and is null otherwise. It decides between
     * Snackbar and Toast in displayMessage, and it is the target of downloadVisibleContent and
     * onSDCardChanged.
     */
    var visibleContent: BundledTitleListItem? = null
    /**
     * Not cleared when the sheet is dismissed, so later download callbacks still reach the last
     * sheet through the safe call.
     */
    var bundledTitleBottomSheetDialog: BundledTitleListItemBottomSheetDialog? = null

    private lateinit var filterSortBarDelegate: FilterSortBarDelegate

    internal lateinit var searchTextView: TextView
    /**
     * Sent with every refine call, so paging and new searches keep the filters last reported by
     * the controller or changed by the user.
     */
    internal var currentFilters = mapOf<FilterType, Filter>()
    /**
     * Holds the last page reported by the controller. The DataSource increments it before it asks
     * for the next page.
     */
    internal var page = 1

    /**
     * Stores only one dialog at a time. Most paths call dismissAlertDialog before storing a new
     * one, so the earlier dialog is not left orphaned.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Becomes true only in showResults. A resume after an empty first result (onNoResults)
     * therefore runs initialize again.
     */
    private var initialTitlesLoaded = false

    /**
     * Errors from dismiss are swallowed, and the finally block clears the field even when dismiss
     * throws. Callers ignore the Unit? result of the safe call.
     */
    private fun dismissAlertDialog(): Unit? {
        return try {
            alertDialog?.dismiss()
        } catch (t: Throwable) {
            // ignore
        } finally {
            alertDialog = null
        }
    }

    /**
     * Any current dialog is closed first. With no sheet open, an indefinite Snackbar on the list
     * waits for OK. With a sheet open, a long Toast is shown instead.
     */
    private fun displayMessage(message: String) {
        dismissAlertDialog()
        if (visibleContent == null) {
            val snackBar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE)
            snackBar.updateMaxLinesForHoopla()
            snackBar.setAction(android.R.string.ok) {}
            snackBar.show()
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The account-locked screen opens only when ensureActivityAndFragmentState supplies an
     * activity.
     */
    override fun onUserAccountLocked() {
        ensureActivityAndFragmentState { activity ->
            val intent = intentForAccountLockedActivity(activity)
            activity.startActivity(intent)
        }
    }

    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false, so the caller attaches the returned view.
        val view = inflater.inflate(R.layout.filtered_bingepass_bundle_fragment, container, false)

        searchTextView = view.findViewById(R.id.search)
        // The IME search action restarts at page 1 with the typed text and the current filters,
        // then hides the keyboard. Returning true consumes the action, and any other action
        // returns false so default handling continues.
        searchTextView.setOnEditorActionListener { textView, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                controller.refine(1, textView.text.toString(), currentFilters, false)
                // A missing service or a failed cast while hiding the keyboard is ignored, so the
                // search request already sent is unaffected.
                try {
                    textView.context?.apply {
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(textView.windowToken, 0)
                    }
                } catch (t: Throwable) {
                    // ignore
                }
                true
            } else {
                false
            }
        }
        // When focus leaves the search field, the keyboard is hidden using the window token of the
        // view passed to the listener.
        searchTextView.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                try {
                    searchTextView.context?.apply {
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(view?.windowToken, 0)
                    }
                } catch (t: Throwable) {
                    // ignore
                }
            }
        }
        // Typing alone triggers no search. Results change only on the IME search action, filter
        // edits or paging.
        searchTextView.addTextChangedListener {
            doNothing()
        }
        noSearchResultsTextView = view.findViewById(R.id.no_results_message)

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        // Any touch on the list hides the keyboard and clears search focus. The listener returns
        // performClick's result, so the touch counts as consumed only when that call reports a
        // click listener ran.
        recyclerView.setOnTouchListener { view, _ ->
            try {
                recyclerView.context?.apply {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(searchTextView.windowToken, 0)
                }
            } catch (t: Throwable) {
                // ignore
            }
            searchTextView.clearFocus()
            view.performClick()
        }

        // onFiltersModified is the delegate's callback, and the delegate is bound to the filter
        // bar and to the list it works with.
        filterSortBarDelegate = FilterSortBarDelegate(
            view.context,
            this::onFiltersModified
        ).also {
            it.setupForSearchAndBrowse(
                view.findViewById<View>(R.id.filter_sort_bar),
                recyclerView
            )
        }

        val controllerImpl = controller as BrowseMoreBingePassBundleControllerImpl
        // A page-load event goes out only when the arguments carry a valid title id, while
        // viewName is set in every case.
        val titleId = extractTitleIdFromBundle(arguments)
        if (!titleId.isInvalidId()) {
            controllerImpl.businessAnalyticsWebService.onPageLoaded(
                IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_BINGEPASS_CONTENT, titleId)
            )
        }
        this@BrowseMoreBingePassBundleFragment.viewName = BusinessAnalyticsViewName.BROWSE_BINGEPASS_CONTENT

        return view
    }

    /**
     * onActive gives the controller this fragment before initialize runs. After results have been
     * shown once, a resume instead refreshes the recorded last played title on the controller's
     * dispatcher, and only when isBorrowed is true and a title was recorded by a thumbnail tap.
     */
    override fun onResume() {
        super.onResume()
        controller.onActive(this)
        if (!initialTitlesLoaded) {
            controller.initialize(arguments)
        } else {
            val controllerImpl = controller as BrowseMoreBingePassBundleControllerImpl
            val lastPlayedTitle = controllerImpl.lastPlayedTitle
            if (controllerImpl.isBorrowed && lastPlayedTitle != null) {
                launchOnDispatcher(controllerImpl.dispatcher) {
                    controllerImpl.updateLastPlayedTitle(lastPlayedTitle)
                }
            }
        }
    }

    /**
     * The controller goes inactive and any open dialog is closed, so no dialog outlives the paused
     * screen.
     */
    override fun onPause() {
        super.onPause()
        controller.onInactive()
        dismissAlertDialog()
    }

    /**
     * The terms dialog is closed only when the failure came from the terms-of-use flow.
     */
    override fun onFailure(errorMessage: String, isTermsOfUse: Boolean) {
        if (isTermsOfUse) dismissTermsDialog()
        displayMessage(errorMessage)
    }

    /**
     * Only the loading dialog is removed here, and no message is shown.
     */
    override fun onInitiatePlaybackFailed() {
        ensureActivityAndFragmentState {
            dismissAlertDialog()
        }
    }

    override fun onIntentToStartPlayback(intent: Intent) {
        ensureActivityAndFragmentState {
            dismissAlertDialog()
            startActivity(intent)
        }
    }

    override fun onConnectedToRemoteDevice(isForTrailerPlayback: Boolean, deviceName: String) {
        ensureActivityAndFragmentState {
            dismissAlertDialog()
            decorateMiniPlayer(this, isForTrailerPlayback, deviceName)
        }
    }

    /**
     * The connecting dialog replaces whatever dialog was stored before.
     */
    override fun onConnectingToRemoteDevice(deviceName: String) {
        ensureActivityAndFragmentState { activity ->
            dismissAlertDialog()
            alertDialog = displayConnectingDialog(activity, deviceName)
        }
    }

    override fun onConnectionToRemoteDeviceFailed(deviceName: String) {
        ensureActivityAndFragmentState {
            dismissAlertDialog()
        }
    }

    /**
     * The mini player is redecorated with the trailer flag false, and the current dialog is left
     * open.
     */
    override fun onDisconnectedFromRemoteDevice(deviceName: String) {
        ensureActivityAndFragmentState {
            decorateMiniPlayer(this, false, deviceName)
        }
    }

    override fun onPlaybackError(message: String) {
        ensureActivityAndFragmentState {
            showPlaybackError(message, it)
        }
    }

    /**
     * Always a Snackbar, anchored to the fragment's root view. If requireView throws because there
     * is no view, the failure is swallowed.
     */
    private fun showPlaybackError(message: String, activity: Activity) {
        dismissAlertDialog()
        try {
            val snackBar = Snackbar.make(requireView(), message, Snackbar.LENGTH_INDEFINITE)
            snackBar.updateMaxLinesForHoopla()
            snackBar.setAction(android.R.string.ok) {}
            snackBar.show()
        } catch (t: Throwable) {
            // ignore
        }
    }

    override fun hideTermsDialog() {
        dismissTermsDialog()
    }

    override fun onPromptToDisableWifiOnlyDownloadsBeforeDownload() {
        ensureActivityAndFragmentState {
            promptDisableWifiOnlyDownloads(it)
        }
    }

    /**
     * Deleted content and a missing download status both reset the sheet's progress to zero for
     * download and processing.
     */
    override fun onContentDeleted(contentId: Long, hideActions: Boolean, hideCancelDownload: Boolean) {
        bundledTitleBottomSheetDialog?.updateProgress(contentId, hideActions, hideCancelDownload, 0, 0)
    }

    override fun onNoDownloadStatus(contentId: Long, hideActions: Boolean, hideCancelDownload: Boolean) {
        bundledTitleBottomSheetDialog?.updateProgress(contentId, hideActions, hideCancelDownload, 0, 0)
    }

    override fun onDownloadStatusChanged(contentId: Long, hideActions: Boolean) {
    }

    /**
     * Each kind of progress update sends its own percentage and zero for the other, e.g. 40%
     * downloaded is sent as 40, 0.
     */
    override fun onDownloadProgressUpdate(contentId: Long, percentComplete: Int) {
        bundledTitleBottomSheetDialog?.updateProgress(contentId, false, false, percentComplete, 0)
    }

    override fun onProcessingProgressUpdate(contentId: Long, percentProcessed: Int) {
        bundledTitleBottomSheetDialog?.updateProgress(contentId, false, false, 0, percentProcessed)
    }

    override fun onDownloadComplete(contentId: Long, hideActions: Boolean, hideCancelDownload: Boolean) {
        bundledTitleBottomSheetDialog?.updateProgress(contentId, false, hideCancelDownload, 0, 0)
    }

    /**
     * Progress is reset before the message is shown. With a sheet open, that message is a Toast.
     */
    override fun onDownloadFailed(contentId: Long, message: String) {
        bundledTitleBottomSheetDialog?.updateProgress(contentId, false, false, 0, 0)
        displayMessage(message)
    }

    override fun onDownloadInfo(contentId: Long, hideActions: Boolean, hideCancelDownload: Boolean, percentComplete: Int, percentProcessed: Int) {
        bundledTitleBottomSheetDialog?.updateInfo(contentId, hideActions, hideCancelDownload, percentComplete, percentProcessed)
    }

    /**
     * Replaces the row at index and redraws only that row. A missing adapter, a failed cast or an
     * index out of range is ignored.
     */
    override fun onUpdateBundledTitle(bundledTitleListItem: BundledTitleListItem, index: Int) {
        try {
            val adapter = recyclerView.adapter as ObjectAdapter
            adapter.items[index] = bundledTitleListItem
            adapter.notifyItemChanged(index)
        } catch (t: Throwable) {
            // ignore
        }
    }

    override fun onWifiOnlyDownloadsEnabled(content: PlayableContent) {
        ensureActivityAndFragmentState {
            promptWifiOnlyDownloadsEnabled(content, it)
        }
    }

    /**
     * Only the item of an open sheet gets its download info fetched again.
     */
    override fun onSDCardChanged() {
        visibleContent?.let {
            controller.fetchDownloadInfo(it)
        }
    }

    override fun cancelDownload(bundledTitleListItem: BundledTitleListItem) {
        controller.cancelDownload(bundledTitleListItem)
    }

    override fun deleteDownload(bundledTitleListItem: BundledTitleListItem) {
        controller.deleteDownload(bundledTitleListItem)
    }

    override fun downloadBundledTitleListItem(bundledTitleListItem: BundledTitleListItem) {
        controller.downloadBundledTitleListItem(bundledTitleListItem)
    }

    /**
     * Clearing visibleContent sends later messages to the Snackbar and makes
     * downloadVisibleContent and onSDCardChanged do nothing.
     */
    override fun onDismissed() {
        visibleContent = null
    }

    internal fun showBackgroundRestrictionDialog(activity: Activity) {
        // The help action opens the background-restrictions page, and the third argument is passed
        // as null.
        alertDialog = displayDownloadBackgroundRestrictionDialog(activity, ::openBackgroundRestrictionHelp, null)
    }

    private fun openBackgroundRestrictionHelp() {
        // The sheet is closed before the help page fragment is added through fragmentHost.
        bundledTitleBottomSheetDialog?.dismiss()
        fragmentHost.addFragment(
            FragmentFactory.newDisplayHelpPageFragment(HelpDocType.BACKGROUND_RESTRICTIONS, true)
        )
    }

    private fun promptDisableWifiOnlyDownloads(activity: Activity) {
        dismissAlertDialog()
        // The positive choice retries the visible item's download with the extra flag true, and
        // the negative choice does nothing.
        alertDialog = displayReadOverWifiErrorDialog(activity, ::downloadVisibleContent, ::doNothing)
    }

    private fun promptWifiOnlyDownloadsEnabled(content: PlayableContent, activity: Activity) {
        // This dialog is not stored in alertDialog. Its positive choice plays the content.
        displayReadOverWifiErrorDialog(activity,
            { playContent(activity, content) },
            ::doNothing
        )
    }

    private fun playContent(activity: Activity, content: PlayableContent) {
        // The loading dialog is stored so that onIntentToStartPlayback or onInitiatePlaybackFailed
        // can dismiss it later.
        alertDialog = displayLoadingPleaseWaitDialog(activity, content.title)
        (controller as BrowseMoreBingePassBundleControllerImpl).playbackManager.playContentWithId(content.contentId)
    }

    private fun doNothing() {
        // do nothing
    }

    private fun downloadVisibleContent() {
        visibleContent?.let {
            controller.downloadBundledTitleListItem(it, true)
        }
    }

    private fun showBundledTitleBottomSheet(activity: Activity, bundledTitleListItem: BundledTitleListItem) {
        // The sheet gets controller::fetchDownloadInfo so it can refresh itself. visibleContent is
        // set before the first fetch, and that fetch's callbacks then update the sheet through
        // updateInfo and updateProgress.
        bundledTitleBottomSheetDialog = BundledTitleListItemBottomSheetDialog(activity, bundledTitleListItem, controller::fetchDownloadInfo, this).also {
            it.show()
        }
        visibleContent = bundledTitleListItem
        controller.fetchDownloadInfo(bundledTitleListItem)
    }

    override fun onNoResults(query: String, filters: Map<FilterType, Filter>, page: Int, count: Int) {
        ensureActivityAndFragmentState {
            showNoResults(filters, page, it)
        }
    }

    /**
     * The adapter and its items are kept while hidden. Filters and page are still recorded, so a
     * later filter change or search starts from this state.
     */
    internal fun showNoResults(filters: Map<FilterType, Filter>, page: Int, activity: Activity) {
        recyclerView.visibility = View.GONE
        noSearchResultsTextView.visibility = View.VISIBLE

        currentFilters = filters
        filterSortBarDelegate.updateForSearchAndBrowse(filters, false)

        this.page = page

        noSearchResultsTextView.setText(R.string.generic_no_search_results_message)
    }

    override fun onResults(
        titles: List<BundledTitleListItem>,
        musicRecommendation: Boolean,
        filters: Map<FilterType, Filter>,
        page: Int,
        count: Int
    ) {
        ensureActivityAndFragmentState {
            showResults(filters, page, musicRecommendation, titles, it)
        }
    }

    /**
     * Covers three cases. With no ObjectAdapter yet, one is created and the grid layout is
     * applied. On page 1 the items are replaced and the list returns to the top. On any other page
     * the items are appended. Example: the first load creates the adapter, a scroll asks for page
     * 2 and those items are appended, then a new search sends page 1 and replaces them.
     */
    private fun showResults(
        filters: Map<FilterType, Filter>,
        page: Int,
        musicRecommendation: Boolean,
        titles: List<BundledTitleListItem>,
        context: Activity
    ) {

        initialTitlesLoaded = true

        recyclerView.visibility = View.VISIBLE
        noSearchResultsTextView.visibility = View.GONE

        currentFilters = filters
        filterSortBarDelegate.updateForSearchAndBrowse(filters, false)

        this.page = page

        if (recyclerView.adapter !is ObjectAdapter) {

            // The presenter is fixed when the adapter is first created, so a later
            // musicRecommendation value does not change it.
            val presenter: BundledTitleListItemPresenter =
                if (musicRecommendation) BorrowedTitleListItemPresenter(this)
                else BundledTitleListItemPresenter(this)

            // The titles are copied into a new mutable list, which onUpdateBundledTitle later
            // writes into by index.
            recyclerView.adapter = ObjectAdapter(
                requireContext(),
                ArrayList<Any>(titles),
                presenter,
                dataSource
            )
            // The number of columns comes from the device configuration's items per row.
            Util.applyVerticalGridLayoutAndGridItemDecoration(
                activity,
                recyclerView,
                frameworkService.getDeviceConfiguration().getItemsPerRow()
            )

        } else if (page == 1) {
                (recyclerView.adapter!! as ObjectAdapter).setItems(titles)
                recyclerView.scrollToPosition(0)
                // The filter bar returns to its start position together with the list.
                filterSortBarDelegate.resetPosition()
        } else {
            (recyclerView.adapter!! as ObjectAdapter).addItems(titles)
        }
    }

    /**
     * getMoreItems raises page first, so refine gets the next page number, e.g. page 2 becomes 3.
     * It also uses the current search text, even if that text was typed but never submitted.
     */
    class BrowseMoreBingePassBundleDataSource(
        private val fragment: BrowseMoreBingePassBundleFragment
    ) : ObjectAdapter.DataSource {

        override fun getMoreItems() {
            fragment.apply {
                page++
                controller.refine(page, searchTextView.text.toString(), currentFilters, false)
            }
        }

    }

    /**
     * A filter change stores the new filters and restarts from page 1 with the current search
     * text.
     */
    internal fun onFiltersModified(currentFilters: Map<FilterType, Filter>) {
        this.currentFilters = currentFilters
        controller.refine(1, searchTextView.text.toString(), currentFilters, false)
    }

    /**
     * Only BundledTitleListItem clicks open the bottom sheet, and any other item type is ignored.
     */
    open class BundledTitleListItemPresenter(fragment: BrowseMoreBingePassBundleFragment) : TitleListItemPresenter(
        null,
        { titleListItem: Any? ->
            if (titleListItem is BundledTitleListItem) {
                fragment.ensureActivityAndFragmentState { activity ->
                    fragment.showBundledTitleBottomSheet(activity, titleListItem)
                }
            }
        },
        TitleListItemPresenter.Configuration(false, false, false)
    )

    /**
     * Adds a circular progress bar over each thumbnail and makes a thumbnail tap start playback.
     */
    class BorrowedTitleListItemPresenter(
        private val fragment: BrowseMoreBingePassBundleFragment
    )
        : BundledTitleListItemPresenter(fragment) {

        override fun onBindViewHolder(holder: TitleListItemViewHolder, item: Any, position: Int) {
            super.onBindViewHolder(holder, item, position)
            val bundledTitleListItem = item as BundledTitleListItem

            holder.percentComplete?.apply {
                visibility = View.VISIBLE
                // Music titles always show 0 progress, while other titles show their
                // percentComplete.
                progress =
                    if (bundledTitleListItem.kindName != KindName.MUSIC) bundledTitleListItem.percentComplete
                    else 0
            }

            // The position used is the one passed at bind time. The loading dialog is stored
            // straight into fragment.alertDialog without dismissing an earlier one.
            holder.thumbnail?.setOnClickListener {
                fragment.ensureActivityAndFragmentState { activity ->
                    fragment.alertDialog = displayLoadingPleaseWaitDialog(activity, bundledTitleListItem.title)
                    val controllerImpl = fragment.controller as BrowseMoreBingePassBundleControllerImpl
                    // keeps the played title and its list position so it can be refreshed on resume
                    controllerImpl.lastPlayedTitle = RealWeakMemoryCache().also { lastPlayed ->
                        lastPlayed.cache = bundledTitleListItem
                        lastPlayed.operationsSinceCleanUp = position
                    }
                    controllerImpl.playbackManager.playContentWithId(bundledTitleListItem.contentId)
                }
            }
        }

        override fun onCreateViewHolder(
            context: Context,
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): TitleListItemViewHolder {
            // The base holder is built first, then a horizontal-style ProgressBar is added to it.
            val viewHolder = super.onCreateViewHolder(context, layoutInflater, parent)
            val itemContainer = viewHolder.itemView as ViewGroup
            val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            // Width and height both come from getValueAsDP(50), giving a square bar.
            val size = fragment.deviceConfiguration.getValueAsDP(50)
            progressBar.also {
                it.id = R.id.progress_bar
                // Constraining all four edges to the thumbnail centres the bar over it.
                it.layoutParams = ConstraintLayout.LayoutParams(size, size).apply {
                    startToStart = R.id.thumbnail
                    endToEnd = R.id.thumbnail
                    topToTop = R.id.thumbnail
                    bottomToBottom = R.id.thumbnail
                }
                it.progressDrawable = ContextCompat.getDrawable(context, R.drawable.circular_progress_drawable)
                it.background = ContextCompat.getDrawable(context, R.drawable.circular_progress_background_drawable)
                // A max of 100 matches the percentComplete values assigned in onBindViewHolder.
                it.max = 100
            }
            (itemContainer.findViewById<View>(R.id.item_container) as ConstraintLayout).addView(progressBar)
            viewHolder.percentComplete = progressBar
            return viewHolder
        }

    }

    override fun onTermsOfUseRequired(
        postPlaySuggestionDisplayed: Boolean,
        termsDoc: WebContent,
        contentId: Long,
        beginContentSession: Int
    ) {
        dismissAlertDialog()
        // Any dialog is closed first. After the intro dialog, the controller reviews the terms
        // with the same arguments.
        showTermsIntroDialog(postPlaySuggestionDisplayed) {
            controller.reviewTermsOfUse(postPlaySuggestionDisplayed, termsDoc, contentId, beginContentSession)
        }
    }

    override fun onDisplayTermsOfUse(
        contentId: Long,
        termsDoc: WebContent,
        beginContentSession: Int
    ) {
        ensureActivityAndFragmentState {
            showTermsOfUse(contentId, termsDoc, it)
        }
    }

    override fun onTermsOfUseAlreadyAccepted() {
        showTermsAlreadyAcceptedDialog()
    }

    private fun showTermsOfUse(contentId: Long, termsDoc: WebContent, activity: Activity) {
        // Accepting shows a loading dialog and asks the controller to accept and play, while
        // declining only forwards the decline.
        showTermsOfUseDialog(
            termsDoc,
            { acceptTermsOfUse(activity, contentId, termsDoc) },
            { declineTermsOfUse(termsDoc) }
        )
    }

    private fun acceptTermsOfUse(activity: Activity, contentId: Long, termsDoc: WebContent) {
        // The loading dialog has an empty title because no content title is available here.
        alertDialog = displayLoadingPleaseWaitDialog(activity, "")
        controller.acceptTermsAndPlayContent(contentId, termsDoc)
    }

    private fun declineTermsOfUse(termsDoc: WebContent) {
        controller.declineTermsOfUse(termsDoc)
    }

    override fun onRequestIntroduction() {
    }

    override fun onBackgroundRestriction() {
        ensureActivityAndFragmentState {
            showBackgroundRestrictionDialog(it)
        }
    }

    override fun onSetTitle(title: String) {
        // The toolbar is set up for a non-navigation fragment before its title is set.
        fragmentHost.setupToolbarForNonNavigationFragment()
        fragmentHost.setToolbarTitle(title)
    }

}
