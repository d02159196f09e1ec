/*
 * Drives the detail screen for a music title: a vertical list whose first row is a header with
 * artwork, artist, rating, favorite and a main action button, followed by one row per track of the
 * current content. The delegate holds the current title, content, tracked dialog and
 * borrowed-download flags. The adapter and view holders read those fields each time they bind, so
 * every state change here is followed by a notify call on the adapter. User actions such as
 * borrow, hold, request, renew, return and the lending menu choices show a confirmation, then a
 * progress dialog, then call the controller. The controller answers through the callback methods,
 * which close the dialog, swap in returned data or show an error dialog or snackbar, and rebind
 * the list; it receives this delegate in onResume and is told to go inactive in onPause.
 */
package com.soldavo.android.ui.activity.delegate

import com.soldavo.android.util.gson.AlertDialogs.displayPleaseWaitDialog
import com.soldavo.android.util.gson.AlertDialogs.displayTitleRequestFailedMaxTitleRequestsDialog
import com.soldavo.android.bean.Segment
import android.view.LayoutInflater
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.LendingAction
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.TitleDetailsData
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.TitleDetailsFragment
import com.soldavo.android.ui.widget.FavoriteButton
import com.soldavo.android.util.io.SharedCallbackListener
import com.soldavo.android.ui.widget.SimpleRatingBar
import com.soldavo.android.ui.widget.TitleDetailsToolbar
import com.soldavo.android.util.*
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.controller.titledetails.TitleDetailsController
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.ui.OnLendingActionListener
import com.soldavo.android.ui.activity.delegate.TitleDetailsUiDelegate
import com.soldavo.android.ui.util.OptionsMenuDecorator.decorate
import com.soldavo.android.ui.uiutils.UuidKt.Companion.handlePostBorrowTutorial
import com.soldavo.android.ui.util.TitleDetailsUtils
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Implements the screen delegate, the controller's callback, the lending action listener and the
 * toolbar callback, so one object both issues requests and receives their results.
 */
class MusicTitleDetailsUiDelegate(activity: Activity, fragment: TitleDetailsFragment, data: TitleDetailsData) : TitleDetailsUiDelegate, TitleDetailsController.Callback, OnLendingActionListener, TitleDetailsToolbar.Callback {

    val activity: Activity = activity
    val fragment: TitleDetailsFragment = fragment
    /**
     * Created in init from the title passed in; every user action goes through it, and it reports
     * back through the callback overrides below.
     */
    val controller: TitleDetailsController
    val uiBuilder = UIBuilder(activity)
    /**
     * Queried at bind time for orientation and phone versus tablet, which choose the header's
     * layout path.
     */
    val deviceConfiguration = FrameworkServiceFactory.getInstance().deviceConfiguration
    /**
     * When true, the action button becomes sign-up, the share menu item is shown, favorite taps
     * lead to registration and the rating bar gets no click handler.
     */
    val unauthenticated: Boolean = data.unauthenticated
    /**
     * Root view inflated from the music details layout; the list, toolbar and accessibility
     * progress view are looked up inside it.
     */
    private val detailsViewContainer: View
    /**
     * Title and content are replaced wholesale by refresh and success callbacks; content is
     * normally the first entry of title.contents, except after handleSuccessfulResponse and
     * onRenewSuccessful, which take the content returned alongside the title.
     */
    var title: Title
    var content: Content
    /**
     * Read once when the delegate is built, from a boolean column of the fragment's user
     * preferences.
     */
    val estEnabled: Boolean = (fragment.userPreferences as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("est_enabled")
    /**
     * Opened in a browser from the provisional-patron dialogs of borrow, hold and request.
     */
    val libraryCardUrl: String = data.libraryCardUrl
    /**
     * The one dialog this screen tracks; each new dialog replaces the reference, and dismissDialog
     * closes whichever is current.
     */
    var alertDialog: AlertDialog? = null
    private lateinit var adapter: TrackAdapter
    lateinit var recyclerView: RecyclerView
    /**
     * Rating state filled by the two ratings callbacks and read by updateTitleRatingViews; a
     * userRating of 0 means the user has not rated, and totalRatings is written by both callbacks,
     * so the later one wins.
     */
    private var averageRating = 0f
    private var userRating = 0f
    private var totalRatings = 0

    /* Fields used for borrowed content */
    var renewing = false
    /**
     * Borrowed-content flags written together through setBorrowedAttributes; downloading or
     * renewing greys out the play button, and downloaded lets tracks play without a network.
     */
    var downloading = false
    var downloaded = false
    var downloadingPercentage = 0
    var processingPercentage = 0
    var renewingPercentage = 0

    /**
     * Assigned in initializeView; made focusable in touch mode when accessibility mode is on.
     */
    lateinit var accessibilityProgress: TextView

    /**
     * Order matters: title and content must be set before initializeView, because it reads
     * content.segments and title.title right away.
     */
    init {
        val title = data.title
        controller = TitleDetailsControllerImpl(title)
        detailsViewContainer = fragment.inflateLayout(R.layout.music_title_details)
        this.title = title
        // The screen shows only the first content of the title; an empty contents list or a first
        // entry that is not a Content throws here.
        this.content = title.contents[0] as Content
        initializeView()
    }

    /**
     * Confirmation, then a please-wait dialog that replaces the confirmation in alertDialog so the
     * controller's result callback can close it, then the controller request; the other hold and
     * request actions below follow the same three steps.
     */
    private fun cancelSuspendedHold() {
        alertDialog = displayConfirmCancelTitleHoldSuspensionDialog(activity) {
            alertDialog = displayPleaseWaitDialog(
                    activity, R.string.cancelling_suspended_hold_message)
            controller!!.cancelSuspendedHold(title)
        }
    }

    /**
     * Same confirm, wait, request pattern, ending in the controller's declineHold.
     */
    private fun declineHold() {
        alertDialog = displayConfirmDeclineTitleHoldDialog(activity) {
            alertDialog = displayPleaseWaitDialog(
                    activity, R.string.declining_hold_message)
            controller!!.declineHold(title)
        }
    }

    /**
     * Any Throwable from dismiss is swallowed, and the reference is cleared either way, so a
     * second call or a call with no dialog has no further effect.
     */
    fun dismissDialog() {
        try {
            if (alertDialog != null) {
                alertDialog!!.dismiss()
            }
        } catch (ignored: Throwable) {
        }
        alertDialog = null
    }

    /**
     * Closes the tracked dialog first, then shows an indefinite snackbar on the list; it stays
     * until the user taps OK, whose empty handler only lets Snackbar close itself.
     */
    private fun displayMessage(message: String) {
        dismissDialog()
        val snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.ok_button_label) { }
        snackbar.updateMaxLinesForHoopla()
        snackbar.show()
    }

    /**
     * Marks the title favorite locally before the controller confirms; in portrait the button
     * lives in the header row, so rebinding position 0 redraws it, while in landscape the button
     * is looked up in the container and flipped directly.
     */
    fun favoriteTitle() {
        title.setFavorite(true)
        if (deviceConfiguration!!.isPortraitOrientation()) {
            adapter.notifyItemChanged(0)
        } else {
            val favoriteButton = detailsViewContainer.findViewById<FavoriteButton>(R.id.favorite)
            favoriteButton.setFavorited(true)
        }
        controller!!.updateFavorite(title.id.toLong(), true)
    }

    /**
     * Each goTo method pushes a fragment onto the host and returns its Boolean result, which lets
     * them serve as dialog choices in handleErrorResponse.
     */
    fun goToHomeActiveHoldsTab(): Boolean {
        return fragment.fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentHoldsTabSelected())
    }

    fun goToHomeActiveHomeTab(): Boolean {
        return fragment.fragmentHost.addFragment(FragmentFactory.newMyHooplaFragment())
    }

    fun goToHomeActiveRequestsTab(): Boolean {
        return fragment.fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentRequestsTabSelected())
    }

    /**
     * Picks a dialog from the response's action; an action not listed falls through to a snackbar
     * with the raw error text. The response must be non-null, as the first line asserts.
     */
    private fun handleErrorResponse(response: ErrorResponse?) {
        val action = response!!.action
        val error = response.error

        // Limit errors append a tip after a blank line, that is the error text, two newlines, then
        // the tip string, and offer a jump to the matching home tab; both max-holds cases also
        // offer favoriting the title instead.
        if (action === ErrorResponseAction.BORROW_FAILED_MAX_HOLDS) {
            val message = error + "\n\n" +
                    activity.getString(R.string.borrow_failed_max_flex_borrows_tip)
            alertDialog = displayBorrowFailedMaxHoldsDialog(activity, message,
                    ::goToHomeActiveHomeTab, ::favoriteTitle)
        } else if (action === ErrorResponseAction.BORROW_FAILED_HOLD_REQUIRED) {
            // Offers to place a hold in place of the failed borrow.
            alertDialog = displayBorrowFailedHoldRequiredDialog(activity, error,
                    ::holdTitle)
        } else if (action === ErrorResponseAction.BORROW_FAILED_REQUEST_REQUIRED) {
            // Offers a title request in place of the failed borrow.
            alertDialog = displayBorrowFailedRequestRequiredDialog(activity, error,
                    ::requestTitle)
        } else if (action === ErrorResponseAction.BORROW_FAILED_NO_EST_LICENSES) {
            alertDialog = displayBorrowFailedNoEstLicensesDialog(activity, error)
        } else if (action === ErrorResponseAction.HOLD_FAILED_MAX_HOLDS) {
            val message = error + "\n\n" +
                    activity.getString(R.string.hold_failed_max_holds_tip)!!
            alertDialog = displayHoldFailedDialog(activity, message,
                    ::goToHomeActiveHoldsTab, ::favoriteTitle)
        } else if (action === ErrorResponseAction.REQUEST_FAILED_MAX_REQUESTS) {
            val message = error + "\n\n" +
                    activity.getString(R.string.request_failed_max_requests_tip)
            alertDialog = displayTitleRequestFailedMaxTitleRequestsDialog(activity, message,
                    ::goToHomeActiveRequestsTab)
        } else {
            displayMessage(error)
        }
    }

    /**
     * Takes title and content exactly as the controller returned them instead of re-reading
     * contents[0], closes the progress dialog and rebinds every row, since the header button and
     * the track list both come from these fields.
     */
    private fun handleSuccessfulResponse(returnedTitle: Title, returnedContent: Content) {
        dismissDialog()
        title = returnedTitle
        content = returnedContent
        adapter.notifyDataSetChanged()
    }

    /**
     * Unlike handleSuccessfulResponse, content comes from the new title's first entry, and no
     * dialog is closed here; callers that need that dismiss first.
     */
    private fun handleTitleUpdate(title: Title) {
        this.title = title
        this.content = title.contents[0] as Content
        adapter.notifyDataSetChanged()
    }

    /**
     * The controller is told of the selection before isProvisionalPatronEstAction is read.
     * Provisional patrons get a dialog offering either the instant titles list or the library card
     * page in a browser; everyone else gets a confirmation, then a hold progress dialog, then
     * placeHold.
     */
    fun holdTitle() {
        controller!!.onHoldSelected(title)
        alertDialog = if (controller.isProvisionalPatronEstAction) {
            displayProvisionalFlexActionDisallowedDialog(activity, libraryCardUrl,
                    {
                        fragment.fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles())
                    }, {
                activity.startActivity(intentForLaunchBrowse(libraryCardUrl))
            })
        } else {
            displayConfirmHoldTitleDialog(activity) {
                alertDialog = displayHoldTitleDialog(activity)
                controller.placeHold(title)
            }
        }
    }

    /**
     * Wires the list, toolbar and accessibility view once, from init; the layout manager and
     * adapter are set before the track count is passed to the collection info.
     */
    private fun initializeView() {
        recyclerView = detailsViewContainer.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = TrackAdapter(this)
        recyclerView.adapter = adapter
        setAccessibilityCollectionInfo(content.segments.size, recyclerView)
        val toolbar = detailsViewContainer.findViewById<TitleDetailsToolbar>(R.id.toolbar)
        val title = title.title
        toolbar.setTitleText(title)
        // Hands both the list and the toolbar to the fragment's scroll listener setup.
        fragment.initializeToolbarScrollListener(recyclerView, toolbar)
        decorate(toolbar)
        // Share is offered only to signed-out users; signed-in users have the item hidden.
        if (unauthenticated) {
            toolbar.showMenuItem(R.id.toolbar_share, ::share)
        } else {
            toolbar.hideMenuItem(R.id.toolbar_share)
        }
        // Toolbar events come back to this delegate through TitleDetailsToolbar.Callback.
        toolbar.callback = this

        accessibilityProgress = detailsViewContainer.findViewById(R.id.accessibility_progress)
        if (isAccessibilityModeEnabled()) {
            accessibilityProgress.isFocusableInTouchMode = true
        }

        TitleDetailsUtils.adjustTitleDetailsShims(activity)
    }

    /**
     * Prefers the primary artist, else the first listed artist; with neither, the view's existing
     * text is left as is.
     */
    fun populateArtist(view: TextView) {
        if (title.primaryArtist != null) {
            view.text = title.primaryArtist.name
        } else if (title.artists != null && title.artists.size > 0) {
            view.text = title.artists[0].name
        }
    }

    /**
     * Confirm, then a please-wait dialog, then removeHold on the controller.
     */
    private fun removeHold() {
        alertDialog = displayConfirmCancelTitleHoldDialog(activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.removing_hold_message)
            controller!!.removeHold(title)
        }
    }

    /**
     * Confirm, then a please-wait dialog, then the controller's cancelRequest.
     */
    private fun removeTitleRequest() {
        alertDialog = displayConfirmCancelTitleRequestDialog(activity) {
            alertDialog = displayPleaseWaitDialog(
                    activity, R.string.removing_request_message)
            controller!!.cancelRequest(title)
        }
    }

    /**
     * Same pattern with its own confirmation and wait message.
     */
    private fun removeTitleRequestFromHistory() {
        alertDialog = displayConfirmRemoveTitleRequestFromHistoryDialog(activity) {
            alertDialog = displayPleaseWaitDialog(
                    activity, R.string.removing_request_from_history_message)
            controller!!.cancelRequest(title)
        }
    }

    /**
     * Renewing is refused with a snackbar while a download runs. Otherwise the confirmation,
     * picked by license type, runs the same steps: close the dialog, mark renewing while keeping
     * the downloaded flag, rebind the header so the play button greys out, then ask the controller
     * to renew.
     */
    private fun renewTitle() {
        if (downloading) {
            displayMessage(activity.getString(R.string.renew_unavailable)!!)
        } else {
            // The trailing Unit makes the lambda return Unit whatever renewContent returns.
            val runnable = {
                dismissDialog()
                setBorrowedAttributes(true, downloaded = downloaded)
                adapter.notifyItemChanged(0)
                controller!!.renewContent(content.id.toLong())
                Unit
            }
            // EST titles get their own renew wording; every other license type uses the PPU
            // dialog.
            alertDialog = if (title.licenseType == LicenseType.EST) {
                displayConfirmRenewEstDialog(activity, runnable)
            } else {
                displayConfirmRenewPpuDialog(activity, runnable)
            }
        }
    }

    /**
     * Mirrors holdTitle with request wording; the selection event carries the title id rather than
     * the title.
     */
    fun requestTitle() {
        controller!!.onRequestSelected(title.id.toLong())
        alertDialog = if (controller.isProvisionalPatronEstAction) {
            displayProvisionalTitleRequestDisallowedDialog(activity, libraryCardUrl,
                    {
                        fragment.fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles())
                    }, {
                activity.startActivity(intentForLaunchBrowse(libraryCardUrl))
            })
        } else {
            displayConfirmRequestTitleDialog(activity) {
                alertDialog = displayRequestTitleDialog(activity)
                controller.placeRequest(title)
            }
        }
    }

    /**
     * No download check here, unlike renew; confirming shows a return progress dialog and passes
     * the content id with content.circRecord to the controller, and EST again picks its own
     * confirmation.
     */
    private fun returnTitle() {
        val runnable = {
            alertDialog = displayReturnTitleDialog(activity)
            controller!!.returnContent(content.id.toLong(), content.circRecord)
            Unit
        }
        alertDialog = if (title.licenseType == LicenseType.EST) {
            displayConfirmReturnEstDialog(activity, runnable)
        } else {
            displayConfirmReturnPpuDialog(activity, runnable)
        }
    }

    /**
     * Every parameter defaults to false or 0, so a bare call clears all six fields, and callers
     * that want to keep a value pass it back in. For example, onRenewProgressUpdate with 40 yields
     * renewing true, downloaded unchanged, renewingPercentage 40, downloading false and both other
     * percentages 0.
     */
    private fun setBorrowedAttributes(
            renewing: Boolean = false,
            downloading: Boolean = false,
            downloaded: Boolean = false,
            downloadingPercentage: Int = 0,
            processingPercentage: Int = 0,
            renewingPercentage: Int = 0) {
        this.renewing = renewing
        this.downloading = downloading
        this.downloaded = downloaded
        this.downloadingPercentage = downloadingPercentage
        this.processingPercentage = processingPercentage
        this.renewingPercentage = renewingPercentage
    }

    /**
     * Reports the share to the controller, then starts the share intent for the current title.
     */
    fun share() {
        controller!!.onShare()
        activity.startActivity(intentForShareTitle(activity, title))
    }

    /**
     * Confirm, then a please-wait dialog, then snoozeHold on the controller.
     */
    private fun snoozeHold() {
        alertDialog = displayConfirmSnoozeTitleHoldDialog(activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.snoozing_hold_message)
            controller!!.snoozeHold(title)
        }
    }

    /**
     * Shows the hold record's suspendDays in the confirmation, falling back to 1 day when the
     * content has no hold record.
     */
    private fun suspendHold() {
        var suspendDays = 1
        val holdRecord = content.holdRecord
        if (holdRecord != null) {
            suspendDays = holdRecord.suspendDays
        }
        alertDialog = displayConfirmSuspendTitleHoldDialog(activity, suspendDays) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.suspending_hold_message)
            controller!!.suspendHold(title)
        }
    }

    /**
     * Sets text, background, clickability and tap handler of the main button from the current
     * state; it runs on every header bind, so a change in title, content or the borrowed flags
     * shows once the header rebinds. Checks run in order: signed out, borrowed, lending status,
     * then the hold record.
     */
    fun updateActionButton(view: TextView?) {
        if (view == null) {
            return
        }

        if (unauthenticated) {
            view.isClickable = true
            view.setBackgroundResource(R.drawable.bubble_bg_primary)
            view.setText(R.string.signup_label)
            view.setOnClickListener {
                controller!!.onSignUpSelected()
                activity.startActivity(intentForRegistrationActivity(activity))
            }
        } else {
            if (content.isBorrowed) { // user is borrowing/has borrowed this item
                if (downloading || renewing) {
                    // don't allow to play while downloading or renewing
                    view.setBackgroundResource(R.drawable.bubble_bg_primary_light)
                    view.setOnClickListener(null)
                } else {
                    view.setBackgroundResource(R.drawable.bubble_bg_primary)
                    // Closes any open dialog, shows a loading dialog titled from the title and
                    // content, then asks the controller to play.
                    view.setOnClickListener {
                        dismissDialog()
                        alertDialog = displayLoadingPleaseWaitDialog(activity, buildLoadingDialogTitle(title, content))
                        controller!!.playContent(content)
                    }
                }
                view.setText(R.string.play_label)
            } else { // user is not borrowing this item
                // Lending status wins over the hold record: the hold-record branch is reached only
                // when the status matches none of the listed values.
                if (content!!.lendingStatus === LendingStatus.BORROW) { // available to borrow
                    view.setText(R.string.borrow_label)
                    view.isClickable = true
                    view.setBackgroundResource(R.drawable.bubble_bg_primary)
                    view.setOnClickListener(BorrowClickListener(this))
                } else if (content!!.lendingStatus === LendingStatus.COMING_SOON
                        || content!!.lendingStatus === LendingStatus.HOLD) { // coming soon or available to hold
                    view.setText(R.string.hold_label)
                    view.isClickable = true
                    view.setBackgroundResource(R.drawable.bubble_bg_primary)
                    view.setOnClickListener { holdTitle() }
                } else if (content!!.lendingStatus === LendingStatus.REQUEST) {
                    view.setText(R.string.request_label)
                    view.isClickable = true
                    view.setBackgroundResource(R.drawable.bubble_bg_primary)
                    view.setOnClickListener { requestTitle() }
                } else if (content!!.lendingStatus === LendingStatus.NOT_AVAILABLE
                        || content!!.lendingStatus === LendingStatus.COMING_SOON_NOT_AVAILABLE
                        || content!!.lendingStatus === LendingStatus.NONE) {
                    // Unavailable statuses give an untappable button; its label is request for EST
                    // content with status NONE and borrow otherwise, so NOT_AVAILABLE with EST
                    // still reads borrow.
                    view.setBackgroundResource(R.drawable.bubble_bg_transparent_white)
                    view.isClickable = false
                    if (content!!.lendingStatus === LendingStatus.NONE && content!!.licenseType === LicenseType.EST) {
                        view.setText(R.string.request_label)
                    } else {
                        view.setText(R.string.borrow_label)
                    }
                } else if (content!!.holdRecord != null) {
                    if (content!!.holdRecord.status === HoldStatus.RESERVED) { // borrow
                        view.setText(R.string.borrow_label)
                        view.setOnClickListener(BorrowClickListener(this))
                        view.isClickable = true
                        view.setBackgroundResource(R.drawable.bubble_bg_primary)
                        view.setOnClickListener(BorrowClickListener(this))
                    } else { // hold
                        view.setText(if (content!!.holdRecord.status === HoldStatus.REQUESTED) R.string.requested_availability_label else R.string.waiting_hold_availability_label)
                        view.setBackgroundResource(R.drawable.bubble_bg_transparent_white)
                        view.isClickable = false
                    }
                }
            }
        }
    }

    /**
     * Shows the user's own rating in the highlight color when set, else the average in white; a
     * count of 0 hides the count text, while 42 ratings show "(42)". The bar is an indicator only,
     * and signed-in users tap it to open the rating dialog.
     */
    fun updateTitleRatingViews(simpleRatingBar: SimpleRatingBar?, ratingText: TextView?) {
        if (simpleRatingBar == null || ratingText == null) {
            return
        }

        if (userRating == 0.0f) {
            simpleRatingBar.rating = averageRating
            simpleRatingBar.setFillColor(ContextCompat.getColor(activity, android.R.color.white))
            simpleRatingBar.setContentDescription(activity.getString(R.string.rating_description, averageRating))
        } else {
            simpleRatingBar.rating = userRating
            simpleRatingBar.setFillColor(ContextCompat.getColor(activity, R.color.hoopla_text_yellow_light))
            simpleRatingBar.setContentDescription(activity.getString(R.string.rating_description, userRating))
        }
        if (totalRatings == 0) {
            ratingText.visibility = View.GONE
        } else {
            ratingText.contentDescription = activity.getString(R.string.total_ratings, totalRatings)
            ratingText.visibility = View.VISIBLE
            ratingText.text = "($totalRatings)"
        }

        simpleRatingBar.isIndicator = true
        simpleRatingBar.setAccessibilityRoleButton(null)

        if (!unauthenticated) {
            simpleRatingBar.setOnClickListener {
                // The chosen rating is cut to an Int by toInt, so 3.5 is sent as 3, and the dialog
                // is closed after the request is sent.
                alertDialog = displayTitleRatingDialog(activity, userRating) { f ->
                    controller.rateTitle(title.id.toLong(), f.toInt())
                    dismissDialog()
                }
            }
        }
    }

    override fun dismissTermsDialog() {
        fragment.dismissTermsDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Stored on the title, then the whole list is rebound.
     */
    override fun onAlsoBorrowedLoaded(titleList: List<TitleListItem>) {
        title.alsoBorrowed = titleList
        adapter.notifyDataSetChanged()
    }

    fun onAuthenticationError() {
        activity.handleAuthenticationError()
    }

    /**
     * Back pops the host's back stack when the fragment has a host.
     */
    override fun onBackPressed() {
        if (fragment.fragmentHost != null) {
            fragment.fragmentHost.popBackStack()
        }
    }

    /**
     * The first choice opens the background restrictions help page; no second action is given.
     */
    override fun onBackgroundRestriction() {
        alertDialog = displayDownloadBackgroundRestrictionDialog(activity, { fragment.fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.BACKGROUND_RESTRICTIONS, true)) }, null)
    }

    /**
     * Each failure callback that carries an ErrorResponse has this shape: close the progress
     * dialog, then route through handleErrorResponse.
     */
    override fun onBorrowFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    /**
     * Content is re-read from the new title's first entry through handleTitleUpdate, then the host
     * may show a post-borrow tutorial of the given type.
     */
    override fun onBorrowSuccessful(borrowedTitle: Title, borrowedContent: Content, tutorialType: TutorialType) {
        dismissDialog()
        handleTitleUpdate(borrowedTitle)
        handlePostBorrowTutorial(fragment.fragmentHost, tutorialType)
    }

    override fun onCancelHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onCancelHoldSuccessful(title: Title, content: Content) {
        handleSuccessfulResponse(title, content)
    }

    override fun onCancelSuspendHoldSuccessful(title: Title, content: Content) {
        handleSuccessfulResponse(title, content)
    }

    override fun onCancelSuspendedHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onCancelTitleRequestFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onCancelTitleRequestSuccessful(title: Title, content: Content) {
        handleSuccessfulResponse(title, content)
    }

    /**
     * Connection results only close the connecting dialog.
     */
    override fun onConnectedToRemoteDevice(success: Boolean, deviceName: String) {
        dismissDialog()
    }

    /**
     * Replaces any dialog with one naming the target device.
     */
    override fun onConnectingToRemoteDevice(deviceName: String) {
        dismissDialog()
        alertDialog = displayConnectingDialog(activity, deviceName)
    }

    override fun onConnectionToRemoteDeviceFailed(deviceName: String) {
        dismissDialog()
    }

    /**
     * Deleting the download clears every borrowed flag, so tracks need a network again.
     */
    override fun onContentDeleted(contentId: Long) {
        setBorrowedAttributes()
        adapter.notifyDataSetChanged()
    }

    override fun onDeclineHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onDeclineHoldSuccessful(title: Title, content: Content) {
        handleSuccessfulResponse(title, content)
    }

    override fun onDisconnectedFromRemoteDevice(deviceName: String) {
        // no-op
    }

    /**
     * Accepting closes the tracked dialog, shows the loading dialog and lets the controller accept
     * and play in one call; declining goes to declineTermsOfUse.
     */
    override fun onDisplayTermsOfUse(termsDoc: WebContent, contentId: Long) {
        fragment.showTermsOfUseDialog(termsDoc, {
            dismissDialog()
            alertDialog = displayLoadingPleaseWaitDialog(activity, buildLoadingDialogTitle(title, content))
            controller!!.acceptTermsAndPlayContent(termsDoc, content)
        }, { controller!!.declineTermsOfUse(termsDoc) })
    }

    /**
     * Only downloaded stays true; downloading and all percentages reset, and rows no longer show
     * the offline restriction.
     */
    override fun onDownloadComplete(contentId: Long) {
        setBorrowedAttributes(downloaded = true)
        adapter.notifyDataSetChanged()
    }

    /**
     * Clears all flags and rebinds before showing the error.
     */
    override fun onDownloadFailed(contentId: Long, error: String) {
        setBorrowedAttributes()
        adapter.notifyDataSetChanged()
        displayMessage(error)
    }

    override fun onDownloadInfo(contentId: Long, isDownloading: Boolean, isDownloaded: Boolean, percentage: Int, processingPercentage: Int) {
    }

    /**
     * Each progress update resets the other fields; a progress of 55 leaves downloaded false and
     * processingPercentage 0.
     */
    override fun onDownloadProgressUpdate(contentId: Long, percentage: Int) {
        setBorrowedAttributes(downloading = true, downloadingPercentage = percentage)
        adapter.notifyDataSetChanged()
    }

    /**
     * A terms error also closes the fragment's terms dialog before the tracked one.
     */
    override fun onError(error: String, termsError: Boolean) {
        if (termsError) {
            dismissTermsDialog()
        }
        dismissDialog()
        displayMessage(error)
    }

    /**
     * Only the header row, position 0, is rebound.
     */
    override fun onGenericRatingsLoaded(averageRating: Float, totalRatings: Int) {
        this.averageRating = averageRating
        this.totalRatings = totalRatings
        adapter.notifyItemChanged(0)
    }

    override fun onHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    /**
     * displayMessage already closes the progress dialog, so the dismiss inside
     * handleSuccessfulResponse finds none left.
     */
    override fun onHoldSuccessful(title: Title, content: Content) {
        displayMessage(activity.getString(R.string.successful_hold_message)!!)
        handleSuccessfulResponse(title, content)
    }

    override fun onInitiatePlaybackFailed() {
        dismissDialog()
    }

    override fun onIntentToStartPlayback(intent: Intent) {
        activity.startActivity(intent)
    }

    /**
     * Routes each lending menu choice to its confirmation flow; any action not listed throws
     * NoWhenBranchMatchedException.
     */
    override fun onLendingAction(action: LendingAction) {
        when (action) {
            LendingAction.RENEW -> renewTitle()
            LendingAction.RETURN -> returnTitle()
            LendingAction.SNOOZE -> snoozeHold()
            LendingAction.SUSPEND -> suspendHold()
            LendingAction.CANCEL_SUSPEND -> cancelSuspendedHold()
            LendingAction.REMOVE_HOLD -> removeHold()
            LendingAction.CANCEL_REQUEST -> removeTitleRequest()
            LendingAction.REMOVE_REQUEST_FROM_HISTORY -> removeTitleRequestFromHistory()
            LendingAction.DECLINE_HOLD -> declineHold()
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun onNoDownloadStatus(contentId: Long) {
        setBorrowedAttributes()
        adapter.notifyDataSetChanged()
    }

    /**
     * Tells the controller to go inactive and closes any dialog still open when the screen pauses.
     */
    override fun onPause() {
        controller!!.onInactive()
        dismissDialog()
    }

    override fun onPlaybackStartedUpdated(title: Title) {
        // no-op
    }

    /**
     * Processing updates follow the same reset rule: downloading true, processingPercentage set,
     * every other field back to its default.
     */
    override fun onProcessingProgressUpdate(contentId: Long, percentage: Int) {
        setBorrowedAttributes(downloading = true, processingPercentage = percentage)
        adapter.notifyDataSetChanged()
    }

    /**
     * Each choice calls downloadContent with its own pair of flags; the prompt replaces the
     * tracked dialog.
     */
    override fun onPromptToDisableWifiOnlyDownloadsBeforeDownload() {
        dismissDialog()
        alertDialog = displayDownloadOverWifiErrorDialog(activity,
                { controller.downloadContent(content, true, false) },
                { controller.downloadContent(content, false, true) }
        )
    }

    /**
     * Shows the error first, then clears renewing and its percentage while passing back the
     * download state.
     */
    override fun onRenewFailed(contentId: Long, error: String) {
        displayMessage(error)
        setBorrowedAttributes(downloading = downloading, downloaded = downloaded, downloadingPercentage = downloadingPercentage)
        adapter.notifyDataSetChanged()
    }

    /**
     * Keeps renewing true and downloaded as it was, while downloading and the other percentages
     * reset.
     */
    override fun onRenewProgressUpdate(contentId: Long, percentage: Int) {
        setBorrowedAttributes(true, downloaded = downloaded, renewingPercentage = percentage)
        adapter.notifyDataSetChanged()
    }

    /**
     * Keeps only downloaded, takes the returned title and content, rebinds, then reports
     * completion.
     */
    override fun onRenewSuccessful(renewedTitle: Title, renewedContent: Content) {
        dismissDialog()
        setBorrowedAttributes(downloaded = downloaded)
        this.title = renewedTitle
        this.content = renewedContent
        adapter.notifyDataSetChanged()
        displayMessage(activity.getString(R.string.renew_complete)!!)
    }

    override fun onRequestIntroduction() {
        // no-op
    }

    /**
     * Passes this delegate to the controller each time the screen resumes, pairing with onInactive
     * in onPause.
     */
    override fun onResume() {
        controller!!.onActive(this)
    }

    /**
     * displayMessage closes the return progress dialog before the error shows.
     */
    override fun onReturnFailed(error: String) {
        displayMessage(error)
    }

    /**
     * Content is re-read from the returned title's first entry.
     */
    override fun onReturnSuccessful(returnedTitle: Title, returnedContent: Content) {
        dismissDialog()
        handleTitleUpdate(returnedTitle)
    }

    override fun onSnoozeHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onSnoozeHoldSuccessful(title: Title, content: Content) {
        handleSuccessfulResponse(title, content)
    }

    override fun onSuspendHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onSuspendHoldSuccessful(title: Title, content: Content) {
        handleSuccessfulResponse(title, content)
    }

    override fun onTermsOfUseAlreadyAccepted() {
        fragment.showTermsAlreadyAcceptedDialog()
    }

    /**
     * Closes the tracked dialog, then the fragment's intro dialog triggers the review with the
     * same arguments.
     */
    override fun onTermsOfUseRequired(termsRequireAcceptance: Boolean, termsDoc: WebContent, contentId: Long) {
        dismissDialog()
        fragment.showTermsIntroDialog(termsRequireAcceptance, {
            controller!!.reviewTermsOfUse(termsRequireAcceptance, termsDoc, contentId)
        })
    }

    override fun onTitleRefreshed(refreshedTitle: Title) {
        handleTitleUpdate(refreshedTitle)
    }

    override fun onTitleRequestFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onTitleRequestSuccessful(title: Title, content: Content) {
        displayMessage(activity.getString(R.string.successful_title_request_message)!!)
        handleSuccessfulResponse(title, content)
    }

    override fun onUpdateFavoriteFailed(error: String) {
        displayMessage(error)
    }

    /**
     * The controller's answer sets the favorite flag, the header is rebound so the button matches,
     * and a short toast names the new state.
     */
    override fun onUpdateFavoriteSuccess(favorite: Boolean) {
        title.setFavorite(favorite)
        adapter.notifyItemChanged(0)
        val message = if (favorite) activity.getString(R.string.favorite_added) else activity.getString(R.string.favorite_removed)
        android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show()
    }

    override fun onUserAccountLocked() {
        activity.startActivity(intentForAccountLockedActivity(activity))
    }

    /**
     * Writes totalRatings too, overriding any count from onGenericRatingsLoaded.
     */
    override fun onUserRatingLoaded(userRating: Float, totalRatings: Int) {
        this.userRating = userRating
        this.totalRatings = totalRatings
        adapter.notifyItemChanged(0)
    }

    fun onVersionError(error: String) {
        activity.handleAppVersionError(error)
    }

    /**
     * Index in content.segments of the track last started from this screen; -1 before any.
     */
    var playingTrackIndex = -1

    /**
     * Tracks play when the content is downloaded or the device is online.
     */
    val isStreamingEnabled: Boolean
        get() = downloaded || FrameworkServiceFactory.getInstance().isNetworkAvailable()

    /**
     * Plays the track at index (0-based) and marks its row as the playing one.
     */
    fun playTrack(index: Int) {
        // Rebinding every row afterwards moves the highlight from the previous track to this one.
        playingTrackIndex = index
        controller.playContentAtTrack(content, index)
        adapter.notifyDataSetChanged()
    }

    /**
     * Signed-out users see the favorite button; a tap leads to sign-up instead of favoriting.
     */
    fun showFavoritesButtonForAnonymousUser(favoriteButton: View) {
        favoriteButton.visibility = View.VISIBLE
        favoriteButton.setOnClickListener {
            controller.onSignUpSelected()
            activity.startActivity(intentForRegistrationActivity(activity))
        }
    }

    /**
     * With a screen reader on, its focus goes to the playing track's row when that row is shown.
     */
    fun setAccessibilityFocusOnCurrentlyPlayingTrack() {
        // A row that is not laid out has no view holder, so the ?. chain below does nothing then;
        // the adapter retries as rows attach.
        if (playingTrackIndex < 0 || !isAccessibilityModeEnabled()) {
            return
        }
        // Row positions start after the header, so track index 0 is at position 1.
        recyclerView.findViewHolderForAdapterPosition(playingTrackIndex + 1)?.itemView?.let { requestAccessibilityFocus(it) }
    }

    /**
     * Borrows the content after the provisional-patron check and the borrow confirmation, as hold
     * and request do.
     */
    private class BorrowClickListener(private val delegate: MusicTitleDetailsUiDelegate) : View.OnClickListener {
        override fun onClick(view: View) {
            val controller = delegate.controller
            val activity = delegate.activity
            // The selection is reported before isProvisionalPatronEstAction is read, the same
            // order as holdTitle and requestTitle.
            controller.onBorrowSelected(delegate.title.id.toLong())
            delegate.alertDialog = if (controller.isProvisionalPatronEstAction) {
                displayProvisionalFlexActionDisallowedDialog(activity, delegate.libraryCardUrl,
                        { delegate.fragment.fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                        { activity.startActivity(intentForLaunchBrowse(delegate.libraryCardUrl)) })
            } else {
                // The confirmation shows the title's lendingMessage; confirming swaps in the
                // borrow progress dialog, which the borrow callbacks close.
                displayConfirmBorrowTitleDialog(activity, delegate.title.lendingMessage) {
                    delegate.alertDialog = displayBorrowTitleDialog(activity)
                    controller.borrowContent(delegate.content.id.toLong())
                }
            }
        }
    }

    //region Track
    private class TrackViewHolder(
            private val parent: MusicTitleDetailsUiDelegate,
            trackRow: View,
            private val trackRowHeight: Int) : RecyclerView.ViewHolder(trackRow) {

        /**
         * Row views looked up once per holder and reused on every bind.
         */
        private val offlineRestricted: TextView
        private val activeTrack: View
        private val audioWaveTrack: View
        private val number: TextView
        private val title: TextView

        init {
            this.offlineRestricted = trackRow.findViewById(R.id.offline_restricted)
            this.activeTrack = trackRow.findViewById(R.id.active_track)
            this.audioWaveTrack = trackRow.findViewById(R.id.audio_wave_track)
            this.number = trackRow.findViewById(R.id.number)
            this.title = trackRow.findViewById(R.id.title)
            // The marker is hidden on every row this holder builds.
            trackRow.findViewById<ImageView>(R.id.marker).visibility = View.GONE
        }

        /**
         * position is the adapter position, so the shown number is 1-based and the track index is
         * position - 1; position 3 shows "3" and is highlighted when playingTrackIndex is 2. The
         * indicator views are reset first because recycled rows may carry another track's state.
         */
        fun populate(track: Segment, position: Int) {
            val isStreamingEnabled = parent.isStreamingEnabled

            offlineRestricted.visibility = if (isStreamingEnabled) View.GONE else View.VISIBLE
            activeTrack.visibility = View.GONE
            audioWaveTrack.visibility = View.GONE
            number.text = position.toString()
            title.text = track.name

            // Online or downloaded: the playing row gets the active background, indicators, white
            // text and a heading role; the others get a plain white row with dark text and a
            // button role.
            if (isStreamingEnabled) {
                if (parent.playingTrackIndex == position - 1) {
                    itemView.setBackgroundResource(R.drawable.active_track_background_white)
                    activeTrack.visibility = View.VISIBLE
                    audioWaveTrack.visibility = View.VISIBLE
                    title.setTextColor(Color.WHITE)
                    number.setTextColor(Color.WHITE)
                    title.setAccessibilityHeadingRole()
                } else {
                    itemView.setBackgroundColor(Color.WHITE)
                    title.setTextColor(ContextCompat.getColor(itemView.context, R.color.hoopla_text_dark))
                    number.setTextColor(ContextCompat.getColor(itemView.context, R.color.hoopla_text_dark))
                    itemView.setAccessibilityRoleButton()
                }

                // Tap-to-play is wired only when accessibility mode is off.
                if (!isAccessibilityModeEnabled()) {
                    itemView.setOnClickListener {
                        i: View? -> parent.playTrack(position - 1)
                    }
                }
            } else {
                // Offline without a download: the row height becomes the row dimension minus
                // vertical padding, so 160 px with 16 px top and bottom gives 128 px, and the row
                // is greyed out and made untappable.
                itemView.setBackgroundResource(R.drawable.active_track_background)
                val availableSpace = trackRowHeight - itemView.paddingTop - itemView.paddingBottom
                val layoutParams = itemView.layoutParams
                layoutParams.height = availableSpace
                itemView.layoutParams = layoutParams
                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.hoopla_light_gray))
                number.setTextColor(ContextCompat.getColor(itemView.context, R.color.hoopla_light_gray))
                title.setAccessibilityHeadingRole()
                itemView.setOnClickListener(null)
            }
        }
    }

    /**
     * Each call reads the delegate's current title and content, so rebinding picks up whatever the
     * callbacks last stored.
     */
    private class TrackAdapter(private val titleDetails: MusicTitleDetailsUiDelegate) : BaseHeaderRecyclerViewAdapter<TrackViewHolder?>() {
        /**
         * The HEADER slot returns the title, FOOTER returns null, and any other position p returns
         * segment p - 1.
         */
        override fun getItem(position: Int): Any? {
            return when (position) {
                HEADER -> titleDetails.title
                FOOTER -> null
                else -> titleDetails.content.segments[position - 1]
            }
        }

        @Override
        override fun getListCount(): Int {
            // One slot for the header plus one per track: 12 segments give 13, and an empty list
            // gives 1, the header alone.
            val n = titleDetails.content.segments.size
            return if (n <= 0) 1 else n + 1
        }

        @Override
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                TrackViewHolder {
            // TYPE_ROW inflates the track row layout and any other type the header layout; the row
            // height is read here and handed to the holder for offline sizing.
            val trackRow = LayoutInflater.from(parent.context).inflate(if (viewType == TYPE_ROW) R.layout.audio_track_row else R.layout.music_title_details_header, parent, false)
            val trackRowHeight = parent.resources.getDimensionPixelSize(R.dimen.track_row_height)
            return TrackViewHolder(titleDetails, trackRow, trackRowHeight)
        }

        /**
         * Portrait and landscape fill different header views: portrait shows the gradient and
         * hides the lending status, while landscape sets artwork, title and a combined subtitle
         * itself.
         */
        override fun onBindHeaderViewHolder(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
            val extras = viewHolder.itemView.findViewById<View>(R.id.extras)
            if (titleDetails!!.deviceConfiguration!!.isPortraitOrientation()) { // Populate data for phone view
                extras.findViewById<View>(R.id.actions).visibility = View.INVISIBLE // hide dummy view
                viewHolder.itemView.findViewById<View>(R.id.gradient).visibility = View.VISIBLE
                val actionButton = viewHolder.itemView.findViewById<TextView>(R.id.action_button)
                titleDetails.updateActionButton(actionButton)
                if (titleDetails.unauthenticated) {
                    titleDetails.showFavoritesButtonForAnonymousUser(
                            viewHolder.itemView.findViewById(R.id.favorite))
                } else {
                    // Signed-in users get a FavoriteButton bound to the delegate; only a value
                    // equal to true counts as favorited.
                    viewHolder.itemView.findViewById<FavoriteButton>(R.id.favorite).initialize(
                            SharedCallbackListener(8, titleDetails), titleDetails.title.isFavorite == true)
                }
                val ratingBar = viewHolder.itemView.findViewById<SimpleRatingBar>(R.id.rating_bar)
                val totalRatings = viewHolder.itemView.findViewById<TextView>(R.id.rating_text)
                val artist = viewHolder.itemView.findViewById<TextView>(R.id.artist)
                viewHolder.itemView.findViewById<View>(R.id.lending_status).visibility = View.GONE
                titleDetails.populateArtist(artist)
                titleDetails.updateTitleRatingViews(ratingBar, totalRatings)
            } else { // Else, populate data for landscape view
                //Update album art
                val albumArt = viewHolder.itemView.findViewById<ImageView>(R.id.artwork)
                // Tablets fit the artwork by height, phones by width.
                if (!titleDetails.deviceConfiguration!!.isSmartphone(false)) { // tablet
                    titleDetails.uiBuilder!!.setAlbumArtImage(titleDetails.title, albumArt!!, UIBuilder.SizeConstraint.HEIGHT)
                } else {
                    titleDetails.uiBuilder!!.setAlbumArtImage(titleDetails.title, albumArt!!, UIBuilder.SizeConstraint.WIDTH)
                }
                //Update title text
                (viewHolder.itemView.findViewById<View>(R.id.title) as TextView).text = titleDetails.title.title
                val actionButton = viewHolder.itemView.findViewById<TextView>(R.id.action_button)
                titleDetails.updateActionButton(actionButton)
                val ratingBar = viewHolder.itemView.findViewById<SimpleRatingBar>(R.id.rating_bar)
                val totalRatings = viewHolder.itemView.findViewById<TextView>(R.id.rating_text)
                titleDetails.updateTitleRatingViews(ratingBar, totalRatings)
                //Update artist, duration, and license type
                val subtitle = viewHolder.itemView.findViewById<TextView>(R.id.artist)
                // Subtitle reads artist, duration and license type separated by bars; a null
                // seconds value is formatted as 0.
                val artist = if (titleDetails.title.primaryArtist != null) titleDetails.title.primaryArtist.name else titleDetails.title.artists[0].name
                val duration = formatTimeForTitleDetails(titleDetails.title.seconds ?: 0)
                val licenseType = titleDetails.title.licenseType
                subtitle.text = artist + "  |  " + duration + "  |  " + licenseType
                val favoritesButton = viewHolder.itemView.findViewById<FavoriteButton>(R.id.favorite)
                if (titleDetails.unauthenticated) {
                    titleDetails.showFavoritesButtonForAnonymousUser(favoritesButton)
                } else {
                    favoritesButton.visibility = View.VISIBLE
                    favoritesButton.isFavorited = titleDetails.title.isFavorite == true
                    // The tap sends the opposite of the button's current state; the button changes
                    // when onUpdateFavoriteSuccess rebinds the header.
                    favoritesButton.setOnClickListener {
                        titleDetails.controller.updateFavorite(titleDetails.title.id.toLong(), !favoritesButton.isFavorited)
                    }
                }
            }
        }

        public override fun onBindRowViewHolder(vh: TrackViewHolder?, position: Int) {
            // Row positions are offset by one for the header.
            vh!!.populate(titleDetails.content.segments[position - 1], position)
        }

        /**
         * Tapping credits opens a sheet listing each artist as name then relationship in
         * parentheses, e.g. "A (Composer)".
         */
        override fun onBindFooterViewHolder(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
            val textView = viewHolder.itemView.findViewById<TextView>(R.id.credits)
            textView.setOnClickListener { i: View? ->
                displayCreditsBottomSheetDialog(titleDetails.activity,
                        titleDetails.title.title, titleDetails.title.artists.map { "${it.name} (${it.relationship})" }.toTypedArray())
            }
        }

        /**
         * Every attached row retries moving accessibility focus, so focus reaches the playing row
         * once it scrolls into view.
         */
        override fun onViewAttachedToWindow(holder: TrackViewHolder) {
            super.onViewAttachedToWindow(holder)
            titleDetails.setAccessibilityFocusOnCurrentlyPlayingTrack()
        }
    }
    //endregion
}
