/*
 * Builds and runs a details screen for one title: it fills an inflated layout with the header,
 * lending actions, a download button and stacked info sections, then keeps them current as the
 * controller reports results. The constructor creates a controller for the incoming title, and the
 * init block wires the toolbar and calls initializeViews, which lays out the whole screen once.
 * Taps on the action button, lending actions and dialogs go through private methods that usually
 * show a confirm dialog and then call the controller. The controller answers through the Callback
 * overrides, which dismiss the pending dialog and mostly hand the new title to handleTitleUpdate.
 * These paths share `title`, `content` (the first entry of `title.contents`), the single
 * `alertDialog` slot and the `downloaded` and `playAfterDownload` flags. Callbacks reach this
 * object only between onResume, which passes it to `controller.onActive`, and onPause, which calls
 * `onInactive`.
 */
package com.soldavo.android.ui.activity.delegate

import com.soldavo.android.util.gson.AlertDialogs.displayPleaseWaitDialog
import com.soldavo.android.util.gson.AlertDialogs.displayTitleRequestFailedMaxTitleRequestsDialog
import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ContentArtist
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.KindName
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
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.FavoriteButton
import com.soldavo.android.ui.widget.SimpleRatingBar
import com.soldavo.android.ui.widget.TitleDetailsToolbar
import com.soldavo.android.ui8.widget.ScrollView
import com.soldavo.android.util.*
import com.soldavo.android.view.ClickableSpan
import com.soldavo.android.view.ThumbnailImageView
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.controller.titledetails.TitleDetailsController
import com.soldavo.android.dao.TitleDetailsPrefsDao
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.task.BlurImageTask
import com.soldavo.android.ui.OnLendingActionListener
import com.soldavo.android.ui.activity.delegate.TitleDetailsUiDelegate
import com.soldavo.android.ui.util.OptionsMenuDecorator.decorate
import com.soldavo.android.ui.uiutils.UuidKt.Companion.handlePostBorrowTutorial
import com.soldavo.android.ui.util.TitleDetailsUtils
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.util.decorateMiniPlayer

/**
 * One instance serves as the fragment's UI delegate and as the listener for controller,
 * lending-action and toolbar events, so every screen event funnels into the same state below.
 */
class NonListBasedTitleDetailsUiDelegate(
        internal val activity: Activity,
        private val fragment: TitleDetailsFragment,
        data: TitleDetailsData
) : TitleDetailsUiDelegate, TitleDetailsController.Callback, OnLendingActionListener, TitleDetailsToolbar.Callback {

    /**
     * Built from the title passed in; its results come back to this object only after onResume
     * registers it with onActive.
     */
    val controller: TitleDetailsController = TitleDetailsControllerImpl(data.title)
    private val unauthenticated = data.unauthenticated
    /**
     * Read once at construction, so a later change to the preference is not seen by this screen;
     * it is passed negated to every availability-label update.
     */
    private val estEnabled = (fragment.userPreferences as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("est_enabled")
    private val libraryCardUrl = data.libraryCardUrl
    /**
     * Every findViewById lookup in this class runs against this inflated view, which already
     * exists when the init block runs because property initializers run first, in declaration
     * order.
     */
    private val detailsViewContainer: View = fragment.inflateLayout(R.layout.non_list_title_details)
    private val titleDetailsPrefsDao: TitleDetailsPrefsDao = TitleDetailsPrefsDao()
    private var uiBuilder: UIBuilder = UIBuilder(activity)
    /**
     * Replaced by handleTitleUpdate, onPlaybackStartedUpdated and onRenewSuccessful; each of them
     * also resets `content` from the new title.
     */
    var title: Title = data.title
    /**
     * Kept equal to the first entry of `title.contents`; an empty list throws
     * IndexOutOfBoundsException, and an entry of another type fails the cast wherever this is
     * assigned.
     */
    private lateinit var content: Content
    /**
     * Single slot for the dialog on screen; dismissDialog closes whatever is held here and sets it
     * to null, and opening a new dialog overwrites the reference.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Set to true only by onDownloadComplete; deleting, a failed download or a no-status report
     * clear it. handleTitleUpdate and startDownloadingThenStartPlaying read it to choose between
     * playing and downloading.
     */
    private var downloaded = false
    /**
     * Raised by startDownloadingThenStartPlaying so that onDownloadComplete starts playback;
     * cleared by cancelling, a failed download, onPause and startPlayingContent itself.
     */
    private var playAfterDownload = false
    /**
     * Created in code rather than found in the layout; initializeViews gives it an id and appends
     * it to `container`.
     */
    private val downloadButton: TextView = TextView(activity)
    private lateinit var container: LinearLayout
    private lateinit var actionButton: TextView
    private lateinit var availabilityLabel: TextView
    /**
     * A spannable copy of the cancel-download label whose ClickableSpan covers the whole text.
     */
    private val cancelSpan: Spannable

    /**
     * The order is required: `content` must be set, and `container`, `actionButton` and
     * `availabilityLabel` must be found, before initializeViews reads them.
     */
    init {
        content = title.contents[0] as Content
        detailsViewContainer.findViewById<TitleDetailsToolbar>(R.id.toolbar).run {
            setTitleText(this@NonListBasedTitleDetailsUiDelegate.title.title)
            val mainScrollView = detailsViewContainer.findViewById<View>(R.id.scrollview) as ScrollView
            fragment.initializeToolbarScrollListener(mainScrollView, this)
            decorate(this)
            // The toolbar share item is shown only when unauthenticated; in that case the
            // in-layout share view is hidden by initializeViews, so exactly one share control is
            // visible.
            if (unauthenticated) {
                showMenuItem(R.id.toolbar_share) { share() }
            } else {
                hideMenuItem(R.id.toolbar_share)
            }
            // Routes TitleDetailsToolbar.Callback events, such as back, to this object.
            callback = this@NonListBasedTitleDetailsUiDelegate
        }
        container = detailsViewContainer.findViewById(R.id.main_container)
        actionButton = detailsViewContainer.findViewById(R.id.action_button)
        availabilityLabel = detailsViewContainer.findViewById(R.id.availability_label)
        cancelSpan = this.activity.getString(R.string.cancel_download_label).let {
            Spannable.Factory.getInstance().newSpannable(it).apply {
                setSpan(ClickableSpan(this@NonListBasedTitleDetailsUiDelegate.activity, 0), 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        actionButton.setAccessibilityRoleButton()
        // Runs last, once all lateinit views and `content` are in place.
        initializeViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Turns a failed server action into the matching dialog and stores it in `alertDialog`; any
     * action not listed falls through to an indefinite snackbar with the raw error. For example,
     * HOLD_FAILED_MAX_HOLDS shows the server text, a blank line and the tip string, with buttons
     * that open the holds tab or favorite the title.
     */
    private fun handleErrorResponse(response: ErrorResponse) {
        val action = response.action
        val errorMessage = response.error

        when (action) {
            ErrorResponseAction.BORROW_FAILED_MAX_HOLDS -> {
                // The message is built as the server error, two line breaks, then the localized
                // tip.
                val outputMessage = "$errorMessage\n\n${activity.getString(R.string.borrow_failed_max_flex_borrows_tip)}"
                alertDialog = displayBorrowFailedMaxHoldsDialog(
                        activity,
                        outputMessage,
                        { goToHomeActiveHomeTab() },
                        { favoriteTitle() })
            }

            // The dialog's action retries through holdTitle, which starts the normal hold flow
            // with its own confirmation.
            ErrorResponseAction.BORROW_FAILED_HOLD_REQUIRED -> alertDialog = displayBorrowFailedHoldRequiredDialog(activity, errorMessage) { holdTitle() }

            // The dialog's action continues with requestTitle, which starts the request flow with
            // its own confirmation.
            ErrorResponseAction.BORROW_FAILED_REQUEST_REQUIRED -> alertDialog = displayBorrowFailedRequestRequiredDialog(activity, errorMessage) { requestTitle() }

            ErrorResponseAction.BORROW_FAILED_NO_EST_LICENSES -> alertDialog = displayBorrowFailedNoEstLicensesDialog(activity, response.error)

            ErrorResponseAction.HOLD_FAILED_MAX_HOLDS -> {
                val outputMessage = "$errorMessage\n\n${activity.getString(R.string.hold_failed_max_holds_tip)}"
                alertDialog = displayHoldFailedDialog(
                        activity,
                        outputMessage,
                        { goToHomeActiveHoldsTab() },
                        { favoriteTitle() })
            }

            ErrorResponseAction.REQUEST_FAILED_MAX_REQUESTS -> {
                val outputMessage = "$errorMessage\n\n${activity.getString(R.string.request_failed_max_requests_tip)}"
                alertDialog = displayTitleRequestFailedMaxTitleRequestsDialog(
                        activity,
                        outputMessage
                ) { goToHomeActiveRequestsTab() }
            }

            else -> displayMessage(errorMessage)
        }
    }

    /**
     * Closes any pending dialog first, then shows an indefinite snackbar on the details container;
     * the empty OK action still lets the user dismiss it, because a Snackbar closes when its
     * action is tapped.
     */
    private fun displayMessage(message: String) {
        dismissDialog()
        val snackbar = Snackbar.make(container, message, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.ok_button_label) { }
        snackbar.updateMaxLinesForHoopla()
        snackbar.show()
    }

    /**
     * Shared success path for hold and request changes: clears the progress dialog, then redraws
     * from the returned title.
     */
    private fun handleResponseWithTitle(title: Title) {
        dismissDialog()
        handleTitleUpdate(title)
    }

    /**
     * The failure handlers below all dismiss the progress dialog before handleErrorResponse, whose
     * dialog branches do not dismiss on their own.
     */
    override fun onCancelHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onCancelHoldSuccessful(title: Title, content: Content) {
        handleResponseWithTitle(title)
    }

    /**
     * A deleted download is handled the same as having no download at all.
     */
    override fun onContentDeleted(contentId: Long) {
        downloaded = false
        onNoDownloadStatus(contentId)
    }

    /**
     * Re-enables the action button disabled by earlier progress or deletion and rebuilds the
     * download button from the current content.
     */
    override fun onNoDownloadStatus(contentId: Long) {
        downloaded = false

        updateDownloadButtonAndVisibility()

        enableActionButton()
    }

    override fun onDownloadInfo(contentId: Long, downloaded: Boolean, isCurrentlyDownloading: Boolean, downloadPercent: Int, downloadStatus: Int) {

    }

    /**
     * Switches the button to its downloaded state with a delete action, then plays if the action
     * button had asked to open the title once it was downloaded.
     */
    override fun onDownloadComplete(contentId: Long) {
        downloaded = true

        downloadButton.visibility = View.VISIBLE
        uiBuilder.setDownloadButtonAsDownloaded(downloadButton, true) { deleteDownload() }

        enableActionButton()

        if (playAfterDownload) {
            startPlayingContent()
        }
    }

    /**
     * The flag is cleared before onNoDownloadStatus so that a later successful download does not
     * start playback unexpectedly.
     */
    override fun onDownloadFailed(contentId: Long, error: String) {
        downloaded = false
        playAfterDownload = false

        onNoDownloadStatus(contentId)

        displayMessage(error)
    }

    /**
     * The action button stays disabled while processing; it comes back through onDownloadComplete
     * or onNoDownloadStatus.
     */
    override fun onProcessingProgressUpdate(contentId: Long, percent: Int) {
        disableActionButton()

        uiBuilder.decorateDownloadButtonWithProcessingPercent(downloadButton, percent, true)
    }

    /**
     * While downloading, the button shows the percent and a tap on it cancels the download.
     */
    override fun onDownloadProgressUpdate(contentId: Long, downloadPercent: Int) {
        disableActionButton()

        uiBuilder.decorateDownloadButtonWithDownloadPercent(downloadButton, downloadPercent, true) { cancelDownload() }
    }

    override fun onRequestIntroduction() {

    }

    /**
     * For comics and ebooks the decline choice does nothing; for other kinds both choices
     * download, with different flag pairs. The normal download path elsewhere passes (false,
     * false).
     */
    override fun onPromptToDisableWifiOnlyDownloadsBeforeDownload() {
        dismissDialog()

        alertDialog = if (title.kindName == KindName.COMIC || title.kindName == KindName.EBOOK) {
            displayReadOverWifiErrorDialog(
                    activity,
                    { controller.downloadContent(content, true, false) },
                    {})
        } else {
            displayDownloadOverWifiErrorDialog(
                    activity,
                    { controller.downloadContent(content, true, false) },
                    { controller.downloadContent(content, false, true) })
        }
    }

    /**
     * The download button is refreshed before the dialog opens; the dialog's first action opens
     * the background-restrictions help page, and it has no second action.
     */
    override fun onBackgroundRestriction() {
        updateDownloadButtonAndVisibility()

        alertDialog = displayDownloadBackgroundRestrictionDialog(
                activity,
                {
                    fragment.fragmentHost
                            .addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.BACKGROUND_RESTRICTIONS, true))
                }, null)
    }

    override fun onCancelSuspendedHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onCancelSuspendHoldSuccessful(title: Title, content: Content) {
        handleResponseWithTitle(title)
    }

    override fun onDisconnectedFromRemoteDevice(deviceName: String) {
        decorateMiniPlayer(fragment, false, deviceName)
    }

    override fun onConnectingToRemoteDevice(deviceName: String) {
        dismissDialog()
        alertDialog = displayConnectingDialog(activity, deviceName)
    }

    override fun onConnectionToRemoteDeviceFailed(deviceName: String) {
        dismissDialog()
    }

    /**
     * Closes the connecting dialog opened by onConnectingToRemoteDevice before updating the mini
     * player.
     */
    override fun onConnectedToRemoteDevice(wasVideo: Boolean, deviceName: String) {
        dismissDialog()
        decorateMiniPlayer(fragment, wasVideo, deviceName)
    }

    /**
     * Only the action label changes, and only for borrowed content; for example, once
     * `isPlaybackStarted` is true the label goes from Play or Read to Resume.
     */
    override fun onPlaybackStartedUpdated(title: Title) {
        this.title = title
        content = this.title.contents[0] as Content
        if (content.isBorrowed) {
            actionButton.setText(actionButtonTextId)
        }
    }

    /**
     * The local title is updated so that a later handleTitleUpdate shows the favorite button in
     * the same state.
     */
    override fun onUpdateFavoriteSuccess(favoriteSet: Boolean) {
        title.isFavorite = favoriteSet
        val message = if (favoriteSet) activity.getString(R.string.favorite_added) else activity.getString(R.string.favorite_removed)
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun onUpdateFavoriteFailed(error: String) {
        displayMessage(error)
    }

    /**
     * Closes the terms dialog only when asked, then the pending dialog, then shows the error.
     */
    override fun onError(error: String, dismissTermsDialog: Boolean) {
        if (dismissTermsDialog) this.dismissTermsDialog()
        dismissDialog()
        displayMessage(error)
    }

    override fun onTitleRefreshed(refreshedTitle: Title) {
        handleTitleUpdate(refreshedTitle)
    }

    /**
     * Keeps the action button disabled while a renewal runs; onRenewFailed and onRenewSuccessful
     * re-enable it.
     */
    override fun onRenewProgressUpdate(contentId: Long, percent: Int) {
        uiBuilder.updateLegacyRenewProgressForTitleDetails(container, percent)
        disableActionButton()
    }

    /**
     * The download button and action button are restored only when no download is running, because
     * a running download keeps the action button disabled through its progress callbacks.
     */
    override fun onRenewFailed(contentId: Long, error: String) {
        if (!controller.isContentDownloading(content)) {
            updateDownloadButtonAndVisibility()
            enableActionButton()
        }

        uiBuilder.updateLendingMessage(title, container, this, unauthenticated)
        displayMessage(error)
        dismissDialog()
    }

    /**
     * Unlike the other success paths this does not go through handleTitleUpdate: only the lending
     * message is redrawn, while the availability label and action button keep their state.
     */
    override fun onRenewSuccessful(renewedTitle: Title, renewedContent: Content) {
        this.title = renewedTitle
        this.content = renewedContent
        dismissDialog()

        enableActionButton()
        uiBuilder.updateLendingMessage(this.title, container, this, unauthenticated)

        displayMessage(activity.getString(R.string.renew_complete))
    }

    override fun onReturnFailed(error: String) {
        dismissDialog()
        displayMessage(error)
        uiBuilder.updateLendingMessage(title, container, this, unauthenticated)
    }

    /**
     * A return changes the lending status, so the whole action area is rebuilt from the returned
     * title.
     */
    override fun onReturnSuccessful(returnedTitle: Title, returnedContent: Content) {
        dismissDialog()
        handleTitleUpdate(returnedTitle)
    }

    /**
     * Removes the loading dialog opened by startPlayingContent.
     */
    override fun onInitiatePlaybackFailed() {
        dismissDialog()
    }

    /**
     * Removes the loading dialog opened by startPlayingContent before launching the intent the
     * controller built.
     */
    override fun onIntentToStartPlayback(intent: Intent) {
        dismissDialog()
        activity.startActivity(intent)
    }

    /**
     * Registers this object for controller callbacks; until then no results reach the screen.
     */
    override fun onResume() {
        controller.onActive(this)
    }

    /**
     * Stops auto-play after a download and unregisters from the controller, so callbacks stop
     * until the next onResume.
     */
    override fun onPause() {
        playAfterDownload = false
        controller.onInactive()
        dismissDialog()
    }

    fun onAuthenticationError() {
        activity.handleAuthenticationError()
    }

    fun onVersionError(error: String) {
        activity.handleAppVersionError(error)
    }

    /**
     * Average ratings use a white fill and seed the rating dialog with 0.
     */
    override fun onGenericRatingsLoaded(averageRating: Float, numRatings: Int) {
        updateRatingBarAndLabel(averageRating, numRatings, android.R.color.white, 0f)
    }

    /**
     * The user's own rating uses a yellow fill and seeds the rating dialog with that rating;
     * whichever rating callback arrives last sets the bar.
     */
    override fun onUserRatingLoaded(rating: Float, numRatings: Int) {
        updateRatingBarAndLabel(rating, numRatings, R.color.hoopla_text_yellow_light, rating)
    }

    override fun onUserAccountLocked() {
        activity.startActivity(intentForAccountLockedActivity(activity))
    }

    override fun onHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    /**
     * The success snackbar comes after the redraw because displayMessage dismisses dialogs itself.
     */
    override fun onHoldSuccessful(title: Title, content: Content) {
        handleResponseWithTitle(title)
        displayMessage(activity.getString(R.string.successful_hold_message))
    }

    /**
     * Adds the also-borrowed titles delivered later by the controller.
     */
    override fun onAlsoBorrowedLoaded(titleList: List<TitleListItem>) {
        uiBuilder.addAlsoBorrowedTitles(fragment.fragmentHost, titleList, container)
    }

    override fun onBorrowFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    /**
     * Redraws from the borrowed title first, then lets the host show any tutorial for the given
     * type.
     */
    override fun onBorrowSuccessful(borrowedTitle: Title, borrowedContent: Content, tutorialType: TutorialType) {
        dismissDialog()
        handleTitleUpdate(borrowedTitle)
        handlePostBorrowTutorial(fragment.fragmentHost, tutorialType)
    }

    override fun onBackPressed() {
        fragment.fragmentHost.popBackStack()
    }

    override fun onSnoozeHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onSnoozeHoldSuccessful(title: Title, content: Content) {
        handleResponseWithTitle(title)
    }

    override fun onSuspendHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onSuspendHoldSuccessful(title: Title, content: Content) {
        handleResponseWithTitle(title)
    }

    /**
     * Accepting plays with the terms document, which goes through acceptTermsAndPlayContent;
     * declining reports the document back to the controller.
     */
    override fun onDisplayTermsOfUse(termsDoc: WebContent, eligibilityCount: Long) {
        fragment.showTermsOfUseDialog(termsDoc, { startPlayingContent(termsDoc) }, { controller.declineTermsOfUse(termsDoc) })
    }

    override fun dismissTermsDialog() {
        fragment.dismissTermsDialog()
    }

    /**
     * Continuing from the intro dialog hands the borrow flag, document and count back to the
     * controller.
     */
    override fun onTermsOfUseRequired(isBorrowRequired: Boolean, termsDoc: WebContent, eligibilityCount: Long) {
        dismissDialog()
        fragment.showTermsIntroDialog(isBorrowRequired) { controller.reviewTermsOfUse(isBorrowRequired, termsDoc, eligibilityCount) }
    }

    override fun onTermsOfUseAlreadyAccepted() {
        fragment.showTermsAlreadyAcceptedDialog()
    }

    override fun onDeclineHoldFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onDeclineHoldSuccessful(title: Title, content: Content) {
        handleResponseWithTitle(title)
    }

    override fun onTitleRequestFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onTitleRequestSuccessful(title: Title, content: Content) {
        handleResponseWithTitle(title)
        displayMessage(activity.getString(R.string.successful_title_request_message))
    }

    override fun onCancelTitleRequestFailed(response: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(response)
    }

    override fun onCancelTitleRequestSuccessful(title: Title, content: Content) {
        handleResponseWithTitle(title)
    }

    /**
     * Dispatches a lending action from the lending message; each target first shows a confirmation
     * dialog and contacts the controller only after the user confirms.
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
        }
    }

    /**
     * Redraws every part that depends on lending state from a new title: availability label,
     * favorite button, lending message, and the action and download buttons. The enabled branches
     * call enableActionButton, because an earlier state may have disabled the button.
     */
    private fun handleTitleUpdate(title: Title) {
        this.title = title

        content = this.title.contents[0] as Content

        uiBuilder.updateTitleDetailsAvailabilityLabel(
                availabilityLabel,
                content.licenseType,
                content.lendingStatus,
                content.holdRecord,
                !estEnabled)

        detailsViewContainer.findViewById<View>(R.id.favorite)
                .let { it as FavoriteButton }
                .setFavorited(this.title.isFavorite)

        uiBuilder.updateLendingMessage(this.title, container, this, unauthenticated)

        // Branches are tested in order, so an unauthenticated user sees Sign Up whatever the
        // status. For example, BORROW gives an enabled Borrow button, and NONE with an EST license
        // gives a disabled Request label.
        when {
            unauthenticated -> {
                downloadButton.visibility = View.GONE
                enableActionButton()
                actionButton.setText(R.string.signup_label)
                actionButton.setOnClickListener {
                    controller.onSignUpSelected()
                    activity.startActivity(intentForRegistrationActivity(activity))
                }
            }
            // Both kinds of borrowed content get the play or read action, with the label taken
            // from actionButtonTextId.
            content.lendingStatus == LendingStatus.BORROWED || content.lendingStatus == LendingStatus.BORROWED_IN_BUNDLE -> {
                enableActionButton()
                actionButton.setText(actionButtonTextId)
                // Books and comics are downloaded before they are opened; other kinds play right away
                when (this.title.kindName) {
                    KindName.EBOOK, KindName.COMIC -> actionButton.setOnClickListener { startDownloadingThenStartPlaying() }
                    else -> actionButton.setOnClickListener { startPlayingContent() }
                }
                // A finished download keeps its downloaded look with a delete action;
                // updateDownloadButtonAndVisibility would offer a new download instead.
                if (downloaded) {
                    uiBuilder.setDownloadButtonAsDownloaded(downloadButton, true) { deleteDownload() }
                } else {
                    updateDownloadButtonAndVisibility()
                }
            }

            content.lendingStatus == LendingStatus.BORROW -> {
                downloadButton.visibility = View.GONE
                enableActionButton()
                actionButton.setText(R.string.borrow_label)
                actionButton.setOnClickListener { borrowTitle() }
            }

            content.lendingStatus == LendingStatus.HOLD || content.lendingStatus == LendingStatus.COMING_SOON -> {
                downloadButton.visibility = View.GONE
                enableActionButton()
                actionButton.setText(R.string.hold_label)
                actionButton.setOnClickListener { holdTitle() }
            }

            content.lendingStatus == LendingStatus.REQUEST -> {
                downloadButton.visibility = View.GONE
                enableActionButton()
                actionButton.setText(R.string.request_label)
                actionButton.setOnClickListener { requestTitle() }
            }

            // These statuses leave the button disabled with no listener; only NONE with an EST
            // license reads Request, and the others read Borrow.
            content.lendingStatus == LendingStatus.NOT_AVAILABLE
                    || content.lendingStatus == LendingStatus.COMING_SOON_NOT_AVAILABLE
                    || content.lendingStatus == LendingStatus.NONE -> {
                downloadButton.visibility = View.GONE
                disableActionButton()
                if (content.lendingStatus == LendingStatus.NONE && content.licenseType == LicenseType.EST) {
                    actionButton.setText(R.string.request_label)
                } else {
                    actionButton.setText(R.string.borrow_label)
                }
            }

            else -> {
                // Reached for statuses not matched above; when there is no hold record, nothing
                // here runs and the action button keeps its earlier state.
                content.holdRecord?.run {
                    when (status) {
                        // A reserved hold can be borrowed straight away, so it gets the same
                        // action as BORROW.
                        HoldStatus.RESERVED -> {
                            downloadButton.visibility = View.GONE
                            enableActionButton()
                            actionButton.setText(R.string.borrow_label)
                            actionButton.setOnClickListener { borrowTitle() }
                        }
                        HoldStatus.REQUESTED -> {
                            downloadButton.visibility = View.GONE
                            disableActionButton()
                            actionButton.setText(R.string.requested_availability_label)
                        }
                        else -> {
                            downloadButton.visibility = View.GONE
                            disableActionButton()
                            actionButton.setText(R.string.waiting_hold_availability_label)
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the button as favorited before the controller call; onUpdateFavoriteSuccess then
     * updates the title and shows a toast.
     */
    fun favoriteTitle() {
        detailsViewContainer.findViewById<View>(R.id.favorite)
                .let { it as FavoriteButton }
                .setFavorited(true)
        controller.updateFavorite(title.id.toLong(), true)
    }

    /**
     * These three navigation helpers return the host's addFragment result and serve as actions in
     * the error dialogs.
     */
    fun goToHomeActiveHomeTab(): Boolean {
        return fragment.fragmentHost.addFragment(FragmentFactory.newMyHooplaFragment())
    }

    fun goToHomeActiveHoldsTab(): Boolean {
        return fragment.fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentHoldsTabSelected())
    }

    fun goToHomeActiveRequestsTab(): Boolean {
        return fragment.fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentRequestsTabSelected())
    }

    /**
     * Resume is checked first, so an ebook whose playback has started shows Resume, not Read;
     * comics and ebooks otherwise read Read, and all other kinds Play.
     */
    private val actionButtonTextId: Int
        get() = when {
            content.isPlaybackStarted -> R.string.resume_label
            content.kindName == KindName.COMIC || content.kindName == KindName.EBOOK -> R.string.read_label
            else -> R.string.play_label
        }

    /**
     * Taps are blocked by clearing isClickable rather than by removing the listener.
     * setOnClickListener makes a view clickable again, which is why the disabling branches set no
     * listener after this call.
     */
    private fun disableActionButton() {
        actionButton.setBackgroundResource(R.drawable.bubble_bg_transparent_white)
        actionButton.isClickable = false
    }

    private fun enableActionButton() {
        actionButton.setBackgroundResource(R.drawable.bubble_bg_primary)
        actionButton.isClickable = true
    }

    /**
     * Builds the whole screen once, in order: header, favorite and share, info lines, badges,
     * download button, lending message, action button, then sections appended to `container` in
     * display order (overlay, marketing, synopsis, genres, artists, publisher, series, language,
     * reviews, also borrowed, related, report error), then cover art.
     */
    private fun initializeViews() {
        uiBuilder.updateTitleDetailsAvailabilityLabel(availabilityLabel, content.licenseType, content.lendingStatus, content.holdRecord, !estEnabled)
        detailsViewContainer.findViewById<TextView>(R.id.title).let {
            it.text = title.getTitle()
            it.setAccessibilityHeadingRole()
        }
        // Unauthenticated users get no favorite button; otherwise each toggle sends the new state
        // to the controller.
        with(detailsViewContainer.findViewById<View>(R.id.favorite) as FavoriteButton) {
            if (unauthenticated) {
                visibility = View.GONE
            } else {
                initialize({ b -> controller.updateFavorite(title.id.toLong(), b) }, title.isFavorite)
            }
        }
        detailsViewContainer.findViewById<View>(R.id.share).let {
            it.setAccessibilityRoleButton()
            if (unauthenticated) {
                it.visibility = View.GONE
            } else {
                it.setOnClickListener { share() }
            }
        }
        // The two info lines depend on kind. An ebook shows its content subtitle and then the
        // title info; an audiobook shows the title info and then the subtitle; a comic rated "T"
        // shows the title info and then the rating label followed by "T". Other kinds leave the
        // second line empty.
        var titleInfo = when (title.kindName) {
            KindName.EBOOK -> content.subtitle
            else -> title.titleInfo
        }
        val extendedInfo = when (title.kindName) {
            KindName.AUDIOBOOK -> content.subtitle
            KindName.EBOOK -> title.titleInfo
            KindName.COMIC -> if (title.rating.isNotEmpty()) {
                "${activity.getString(R.string.rating_label)} ${title.rating}"
            } else {
                ""
            }
            else -> ""
        }
        detailsViewContainer.findViewById<TextView>(R.id.title_info).text = titleInfo
        detailsViewContainer.findViewById<TextView>(R.id.title_info_extended).text = extendedInfo

        if (title.kindName == KindName.EBOOK && title.isReadAlong) {
            detailsViewContainer.findViewById<View>(R.id.read_along).visibility = View.VISIBLE
        }

        // The manga note opens the help page for its reading direction and reports right-to-left
        // or left-to-right reading to the controller.
        if (title.kindName == KindName.COMIC && title.isManga) {
            val mangaInfo = detailsViewContainer.findViewById<TextView>(R.id.manga_info)
            mangaInfo.visibility = View.VISIBLE
            if (title.isTraditionalManga) {
                mangaInfo.text = activity.getString(R.string.traditional_manga_info_text)
                mangaInfo.setOnClickListener {
                    activity.startActivity(intentForHelpPage(activity, HelpDocType.TRADITIONAL_MANGA))
                    controller.onReadRTLSelected()
                }
            } else {
                mangaInfo.text = activity.getString(R.string.not_traditional_manga_info_text)
                mangaInfo.setOnClickListener {
                    activity.startActivity(intentForHelpPage(activity, HelpDocType.WESTERNIZED_MANGA))
                    controller.onReadLTRSelected()
                }
            }
            mangaInfo.setAccessibilityRoleButton()
        }

        // Appended here so the download button sits above every section added to the container
        // later in this method.
        downloadButton.id = R.id.download_button
        downloadButton.setAccessibilityRoleButton()
        downloadButton.gravity = Gravity.CENTER_HORIZONTAL
        downloadButton.isClickable = true
        container.addView(downloadButton)

        uiBuilder.updateLendingMessage(title, container, this, unauthenticated)

        // Chooses the same label and action as handleTitleUpdate; apart from the unauthenticated
        // branch, only the disabling branches change the button's background here.
        when {
            unauthenticated -> {
                downloadButton.visibility = View.GONE
                enableActionButton()
                actionButton.setText(R.string.signup_label)
                actionButton.setOnClickListener {
                    controller.onSignUpSelected()
                    activity.startActivity(intentForRegistrationActivity(activity))
                }
            }
            content.lendingStatus == LendingStatus.BORROWED || content.lendingStatus == LendingStatus.BORROWED_IN_BUNDLE -> {
                actionButton.setText(actionButtonTextId)
                when (title.kindName) {
                    KindName.EBOOK, KindName.COMIC -> actionButton.setOnClickListener { startDownloadingThenStartPlaying() }
                    else -> actionButton.setOnClickListener { startPlayingContent() }
                }
                // At this point `downloaded` is still false, so a borrowed title starts with the
                // download offer or a message from updateDownloadButtonAndVisibility.
                updateDownloadButtonAndVisibility()
            }
            content.lendingStatus == LendingStatus.BORROW -> {
                downloadButton.visibility = View.GONE
                actionButton.setText(R.string.borrow_label)
                actionButton.setOnClickListener { borrowTitle() }
            }
            // Here COMING_SOON shares the hold branch, as it does in handleTitleUpdate.
            content.lendingStatus == LendingStatus.HOLD || content.lendingStatus == LendingStatus.COMING_SOON -> {
                downloadButton.visibility = View.GONE
                actionButton.setText(R.string.hold_label)
                actionButton.setOnClickListener { holdTitle() }
            }
            content.lendingStatus == LendingStatus.REQUEST -> {
                downloadButton.visibility = View.GONE
                actionButton.setText(R.string.request_label)
                actionButton.setOnClickListener { requestTitle() }
            }
            content.lendingStatus == LendingStatus.NOT_AVAILABLE
                    || content.lendingStatus == LendingStatus.COMING_SOON_NOT_AVAILABLE
                    || content.lendingStatus == LendingStatus.NONE -> {
                downloadButton.visibility = View.GONE
                disableActionButton()
                if (content.lendingStatus == LendingStatus.NONE && content.licenseType == LicenseType.EST) {
                    actionButton.setText(R.string.request_label)
                } else {
                    actionButton.setText(R.string.borrow_label)
                }
            }
            else -> {
                content.holdRecord?.run {
                    when (status) {
                        HoldStatus.RESERVED -> {
                            downloadButton.visibility = View.GONE
                            actionButton.setText(R.string.borrow_label)
                            actionButton.setOnClickListener { borrowTitle() }
                        }

                        HoldStatus.REQUESTED -> {
                            downloadButton.visibility = View.GONE
                            disableActionButton()
                            actionButton.setText(R.string.requested_availability_label)
                        }

                        else -> {
                            downloadButton.visibility = View.GONE
                            disableActionButton()
                            actionButton.setText(R.string.waiting_hold_availability_label)
                        }
                    }
                }

            }
        }

        UIBuilder.addOverlay(title.overlay, container)
        uiBuilder.addMarketingText(title.marketingText, container)
        uiBuilder.addSynopsis(title.synopsis, container) { controller.onSeeMoreSelected() }

        // Audiobooks and ebooks show subject summaries as tappable chips in a flexbox; other kinds
        // use the plain genre list from TitleDetailsUtils.
        if (title.kindName == KindName.AUDIOBOOK || title.kindName == KindName.EBOOK) {
            val subjectSummaries = title.subjectSummaries
            if (subjectSummaries.isNotEmpty()) {
                val fragmentHost = fragment.fragmentHost
                val kindId = title.kindId.toLong()
                try {
                    val context = container.context
                    // Inflating with attachToRoot true appends the genre section to `container`;
                    // the following lookup finds the first genre_container inside the container.
                    LayoutInflater.from(context).inflate(R.layout.title_details_genres_section, container, true)
                    val genreContainer = container.findViewById<FlexboxLayout>(R.id.genre_container)
                    setAccessibilityCollectionInfo(subjectSummaries.size, genreContainer)
                    val deviceConfiguration = Framework.deviceConfiguration
                    // The chips' horizontal padding comes from getValueAsDP(8), and the gap around
                    // and above and below each chip from getValueAsDP(5); one layout-params object
                    // is shared by all chips.
                    val horizontalPadding = deviceConfiguration.getValueAsDP(8)
                    val spacing = deviceConfiguration.getValueAsDP(5)
                    val subjectLayoutParams = ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginStart = spacing
                        marginEnd = spacing
                        topMargin = spacing
                        bottomMargin = spacing
                    }
                    val color = ContextCompat.getColor(context, R.color.primary_color)
                    // A Throwable while building one chip skips only that chip; one thrown outside
                    // the loop drops the rest of the genre section.
                    subjectSummaries.forEachIndexed { index, summary ->
                        try {
                            val subjectView = TextView(context)
                            subjectView.layoutParams = subjectLayoutParams
                            subjectView.setPadding(horizontalPadding, spacing, horizontalPadding, spacing)
                            subjectView.setTextAppearance(R.style.LabelMedium)
                            subjectView.setTextColor(color)
                            subjectView.setBackgroundResource(R.drawable.bubble_background_white)
                            subjectView.text = summary.pathSummary
                            setAccessibilityCollectionItemInfo(index, subjectView)
                            // Opens subject browsing with the title's kind id and the summary's id
                            // and label.
                            subjectView.setOnClickListener {
                                fragmentHost.addFragment(FragmentFactory.newBrowseSubjectFragment(kindId, summary.id, summary.label))
                            }
                            subjectView.setAccessibilityRoleLink()
                            genreContainer.addView(subjectView)
                        } catch (e: Throwable) {
                        }
                    }
                } catch (e: Throwable) {
                }
            }
        } else {
            TitleDetailsUtils.addGenres(
                    fragment.fragmentHost, container, title.genres
            ) { controller.onGenreSelected(it) }
        }

        when (title.kindName) {
            KindName.EBOOK -> {
                uiBuilder.addArtists(fragment.fragmentHost, title, container, R.string.written_by_label) { controller.onArtistSelected(it) }
            }
            KindName.COMIC -> {
                uiBuilder.addArtists(fragment.fragmentHost, title, container, R.string.authors_and_artists_label) { controller.onArtistSelected(it) }
            }
            KindName.AUDIOBOOK -> {
                // Audiobook artists are split by relationship, ignoring case: "reader" goes to the
                // narrator list, "author" to the written-by list, and any other relationship is
                // not shown.
                title.artists?.let { artists ->
                    if (artists.isNotEmpty()) {
                        val authors = ArrayList<ContentArtist>()
                        val readers = ArrayList<ContentArtist>()
                        artists.forEach { artist ->
                            when {
                                "AUTHOR".equals(artist.relationship, true) -> authors.add(artist)
                                "READER".equals(artist.relationship, true) -> readers.add(artist)
                            }
                        }
                        uiBuilder.run {
                            if (authors.size > 0) {
                                addArtists(fragment.fragmentHost, authors, container, context.getString(R.string.written_by_label)) { artist -> controller.onArtistSelected(artist) }
                            }
                            if (readers.size > 0) {
                                addArtists(fragment.fragmentHost, readers, container, context.getString(R.string.narrator_label)) { artist -> controller.onArtistSelected(artist) }
                            }
                        }
                    }
                }
            }
            else -> uiBuilder.addVideoCast(fragment.fragmentHost, title, container) { controller.onArtistSelected(it) }
        }

        uiBuilder.addPublisher(fragment.fragmentHost, title, container) { controller.onPublisherSelected(it) }

        TitleDetailsUtils.addSeries(fragment.fragmentHost, container, title) { controller.onSeriesSelected(it) }

        // Only movies get the language section.
        if (title.kindName == KindName.MOVIE) uiBuilder.addLanguageInfo(title, container)

        // Reviews are shown for audiobooks and ebooks only, as a divider, a heading and then a
        // quote and a source line for each review; the attribution has no top margin, so it sits
        // right under its quote.
        if (title.kindName == KindName.AUDIOBOOK || title.kindName == KindName.EBOOK) {
            title.publishedReviews?.let { publishedReviews ->
                if (publishedReviews.isNotEmpty()) {
                    uiBuilder.run {
                        container.addView(View(context).apply {
                            layoutParams = dividerParams
                            setBackgroundColor(dividerColor)
                        })
                        container.addView(BoldTextView(context).apply {
                            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                topMargin = spacing15
                            }
                            setTextAppearance(R.style.TitleLarge)
                            setTextColor(primaryTextColor)
                            setText(R.string.reviews_label)
                            setAccessibilityHeadingRole()
                            gravity = Gravity.CENTER_HORIZONTAL
                        })
                        val quoteLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            topMargin = spacing15
                            rightMargin = paddingRL
                            leftMargin = paddingRL
                        }
                        val attributionLayoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            rightMargin = paddingRL
                            leftMargin = paddingRL
                        }
                        publishedReviews.forEach { review ->
                            container.addView(TextView(context).apply {
                                layoutParams = quoteLayoutParams
                                setTextAppearance(R.style.LabelMedium)
                                setTextColor(secondaryTextColor)
                                gravity = Gravity.CENTER_HORIZONTAL
                                text = review.quote
                            })
                            container.addView(TextView(context).apply {
                                layoutParams = attributionLayoutParams
                                setTextAppearance(R.style.LabelLarge)
                                setTextColor(primaryTextColor)
                                gravity = Gravity.CENTER_HORIZONTAL
                                text = review.source
                            })
                        }
                    }
                }
            }
        }
        uiBuilder.addAlsoBorrowedTitles(fragment.fragmentHost, title.alsoBorrowed, container)
        uiBuilder.addRelatedTitles(fragment.fragmentHost, title.related, container)
        // The report-error entry is left out for unauthenticated users.
        if (!unauthenticated) {
            uiBuilder.addReportError(fragment.fragmentHost, title, container) { controller.onUserFeedbackSelected() }
        }

        // Audiobooks and BingePass titles get a fixed cover width, BingePass also with side
        // margins; other kinds keep the layout's size. Any Throwable here, such as a failed cast
        // of the layout params, leaves the cover as laid out.
        val coverArt = detailsViewContainer.findViewById<ThumbnailImageView>(R.id.cover_art)
        val headerContainer = detailsViewContainer.findViewById<View>(R.id.header_container)
        try {
            val params: ViewGroup.MarginLayoutParams = coverArt.layoutParams as ViewGroup.MarginLayoutParams
            if (title.kindName === KindName.AUDIOBOOK) {
                params.width = coverArt.resources.getDimensionPixelOffset(R.dimen.audiobook_title_details_cover_art_width)
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                coverArt.layoutParams = params
            } else if (title.kindName === KindName.BINGEPASS) {
                val rlMargin = coverArt.resources.getDimensionPixelOffset(R.dimen.title_details_rl_padding)
                params.width = coverArt.resources.getDimensionPixelOffset(R.dimen.bingepass_coverart_width)
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.marginStart = rlMargin
                params.marginEnd = rlMargin
                coverArt.layoutParams = params
            }
        } catch (e: Throwable) {
        }
        coverArt.setSashVisible(title.isDemo)
        // Once the cover bitmap loads, a blurred copy is drawn behind the header.
        coverArt.setOnBitmapDrawableLoadedListener { bitmap -> BlurImageTask(bitmap, headerContainer).execute() }
        val deviceConfiguration = FrameworkServiceFactory.getInstance().deviceConfiguration
        val key = title.artKey
        // The art key is turned into a URL by kind; every kind not listed uses the video cover
        // art.
        val coverUrl = when(title.kindName) {
            KindName.AUDIOBOOK -> deviceConfiguration.getAudiobookCoverArt(key)
            KindName.COMIC -> deviceConfiguration.getComicCoverArt(key)
            KindName.EBOOK -> deviceConfiguration.getEbookCoverArt(key)
            else -> deviceConfiguration.getVideoCoverArt(key)
        }
        val imageLoader = Framework.imageLoader
        imageLoader.with(activity)
        // The large app icon is shown if the cover fails to load.
        imageLoader.load(coverUrl).error(R.drawable.icon_large).into(coverArt)
        TitleDetailsUtils.adjustTitleDetailsShims(activity)
    }

    /**
     * Reports the share to the controller, then opens the share intent.
     */
    fun share() {
        controller.onShare()
        activity.startActivity(intentForShareTitle(activity, title))
    }

    /**
     * A finished download plays at once. Otherwise the download button is turned into a cancel
     * control, the flag is raised and the download starts; onDownloadComplete then starts
     * playback.
     */
    private fun startDownloadingThenStartPlaying() {
        if (downloaded) {
            startPlayingContent()
        } else {
            downloadButton.setOnClickListener { cancelDownload() }
            downloadButton.contentDescription = activity.getString(R.string.download_starting_and_cancelable)
            playAfterDownload = true

            controller.downloadContent(content, false, false)
        }
    }

    /**
     * `terms` is non-null only when called from the terms dialog. The loading dialog put in
     * `alertDialog` is closed by onIntentToStartPlayback or onInitiatePlaybackFailed.
     */
    internal fun startPlayingContent(terms: WebContent? = null) {
        playAfterDownload = false

        dismissDialog()
        alertDialog = displayLoadingPleaseWaitDialog(activity, buildLoadingDialogTitle(title, content))
        if (terms != null) {
            controller.acceptTermsAndPlayContent(terms, content)
        } else {
            controller.playContent(content)
        }
    }

    /**
     * The flag drops at once and the action button stays disabled until the controller confirms
     * through onContentDeleted, which re-enables it.
     */
    private fun deleteDownload() {
        downloaded = false
        uiBuilder.setDownloadButtonAsDeleting(downloadButton, true)
        disableActionButton()

        controller.deleteContentDownload(content.id.toLong())
    }

    /**
     * Clears auto-play so that a cancelled download never starts playback.
     */
    internal fun cancelDownload() {
        playAfterDownload = false

        controller.cancelContentDownload(content.id.toLong())
    }

    /**
     * Reports the selection, then shows either the provisional-patron dialog (view instant titles,
     * or open the library card URL) or a confirmation showing the lending message. Confirming
     * swaps in a progress dialog and calls borrowContent; the result comes back through
     * onBorrowSuccessful or onBorrowFailed.
     */
    private fun borrowTitle() {
        controller.onBorrowSelected(title.id.toLong())
        alertDialog = if (controller.isProvisionalPatronEstAction) {
            displayProvisionalFlexActionDisallowedDialog(
                    activity,
                    libraryCardUrl,
                    { fragment.fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                    { activity.startActivity(intentForLaunchBrowse(libraryCardUrl)) })
        } else {
            displayConfirmBorrowTitleDialog(
                    activity, title.lendingMessage) {
                alertDialog = displayBorrowTitleDialog(activity)
                controller.borrowContent(content.id.toLong())
            }
        }
    }

    /**
     * When the content is not borrowed, the button is hidden. Downloadable content that is
     * BORROWED, or is a comic or ebook, gets a download offer. For example, a downloadable
     * audiobook BORROWED_IN_BUNDLE gets the bundle-downloads-disabled message, and
     * non-downloadable content gets that message when in a bundle or the streaming-only message
     * otherwise.
     */
    private fun updateDownloadButtonAndVisibility() {
        if (content.isBorrowed) {
            if (isDownloadable(content)) {
                if (content.lendingStatus == LendingStatus.BORROWED ||
                        (content.kindName == KindName.COMIC ||
                                content.kindName == KindName.EBOOK)) {
                    // A tap rewires the button to cancel before starting the download, so a second
                    // tap cancels instead of starting again.
                    uiBuilder.setDownloadButtonAsDownload(downloadButton, true) {
                        downloadButton.setOnClickListener { cancelDownload() }
                        downloadButton.contentDescription = activity.getString(R.string.download_starting_and_cancelable)
                        controller.downloadContent(content, false, false)
                    }
                    downloadButton.visibility = View.VISIBLE
                } else if (content.lendingStatus == LendingStatus.BORROWED_IN_BUNDLE) {
                    TitleDetailsUtils.setBundleTitleDownloadsDisabledMessage(downloadButton)
                } else {
                    downloadButton.visibility = View.GONE
                }
            } else if (content.lendingStatus == LendingStatus.BORROWED_IN_BUNDLE) {
                TitleDetailsUtils.setBundleTitleDownloadsDisabledMessage(downloadButton)
            } else {
                TitleDetailsUtils.innerSetStreamingOnlyDownloadButton(downloadButton, R.string.title_streaming_only_license_message)
            }
        } else {
            downloadButton.visibility = View.GONE
        }
    }

    /**
     * Same flow as borrowTitle: the provisional-patron check, then a confirmation, then a progress
     * dialog and placeHold.
     */
    fun holdTitle() {
        controller.onHoldSelected(title)
        alertDialog = if (controller.isProvisionalPatronEstAction) {
            displayProvisionalFlexActionDisallowedDialog(activity,
                    libraryCardUrl,
                    { fragment.fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                    {
                        activity.startActivity(intentForLaunchBrowse(libraryCardUrl))
                    })
        } else {
            displayConfirmHoldTitleDialog(
                    activity) {
                alertDialog = displayHoldTitleDialog(activity)
                controller.placeHold(title)
            }
        }
    }

    /**
     * Same flow as holdTitle, but a provisional patron gets the request-specific disallowed
     * dialog.
     */
    fun requestTitle() {
        controller.onRequestSelected(title.id.toLong())
        alertDialog = if (controller.isProvisionalPatronEstAction) {
            displayProvisionalTitleRequestDisallowedDialog(activity,
                    libraryCardUrl,
                    { fragment.fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                    {
                        activity.startActivity(intentForLaunchBrowse(libraryCardUrl))
                    })
        } else {
            displayConfirmRequestTitleDialog(
                    activity) {
                alertDialog = displayRequestTitleDialog(activity)
                controller.placeRequest(title)
            }
        }
    }

    /**
     * The confirmation shows the hold's suspend days and falls back to 1 when there is no hold
     * record.
     */
    private fun suspendHold() {
        val holdRecord = content.holdRecord
        alertDialog = displayConfirmSuspendTitleHoldDialog(
                activity,
                holdRecord?.suspendDays ?: 1) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.suspending_hold_message)
            controller.suspendHold(title)
        }
    }

    private fun snoozeHold() {
        alertDialog = displayConfirmSnoozeTitleHoldDialog(
                activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.snoozing_hold_message)
            controller.snoozeHold(title)
        }
    }

    /**
     * One confirm action serves both dialogs; an EST license only changes the wording, and the
     * return passes the content's circulation record.
     */
    private fun returnTitle() {
        val onConfirm: () -> Unit = {
            alertDialog = displayReturnTitleDialog(activity)
            controller.returnContent(content.id.toLong(), content.circRecord)
        }
        alertDialog = if (title.licenseType == LicenseType.EST) {
            displayConfirmReturnEstDialog(activity, onConfirm)
        } else {
            displayConfirmReturnPpuDialog(activity, onConfirm)
        }
    }

    private fun cancelSuspendedHold() {
        alertDialog = displayConfirmCancelTitleHoldSuspensionDialog(
                activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.cancelling_suspended_hold_message)
            controller.cancelSuspendedHold(title)
        }
    }

    private fun removeHold() {
        alertDialog = displayConfirmCancelTitleHoldDialog(
                activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.removing_hold_message)
            controller.removeHold(title)
        }
    }

    private fun removeTitleRequest() {
        alertDialog = displayConfirmCancelTitleRequestDialog(
                activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.removing_request_message)
            controller.cancelRequest(title)
        }
    }

    private fun removeTitleRequestFromHistory() {
        alertDialog = displayConfirmRemoveTitleRequestFromHistoryDialog(
                activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.removing_request_from_history_message)
            controller.cancelRequest(title)
        }
    }

    /**
     * Confirming only closes the dialog; progress then shows through onRenewProgressUpdate instead
     * of a please-wait dialog.
     */
    private fun renewTitle() {
        val onConfirm: () -> Unit = {
            dismissDialog()
            controller.renewContent(content.id.toLong())
        }
        alertDialog = if (title.licenseType == LicenseType.EST) {
            displayConfirmRenewEstDialog(activity, onConfirm)
        } else {
            displayConfirmRenewPpuDialog(activity, onConfirm)
        }
    }

    private fun declineHold() {
        alertDialog = displayConfirmDeclineTitleHoldDialog(
                activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.declining_hold_message)
            controller.declineHold(title)
        }
    }

    /**
     * Any Throwable from dismiss is ignored, and the field is cleared either way, so repeated
     * calls do nothing.
     */
    private fun dismissDialog() {
        try {
            alertDialog?.dismiss()
        } catch (ignore: Throwable) {
        }
        alertDialog = null
    }

    /**
     * A count of 0 or less hides the label; 12 ratings show "(12)". Tapping the bar, which is not
     * wired for unauthenticated users, opens a dialog seeded with `userRating`; the chosen value
     * is cut to an Int, so 3.5 is sent as 3, and then the dialog is closed.
     */
    private fun updateRatingBarAndLabel(rating: Float, numRatings: Int, colorId: Int, userRating: Float = 0f) {
        with(detailsViewContainer) {
            val ratingBar = findViewById<View>(R.id.rating_bar) as SimpleRatingBar
            val ratingLabel = findViewById<View>(R.id.rating_label) as TextView
            when {
                numRatings <= 0 -> ratingLabel.visibility = View.GONE
                else -> {
                    ratingLabel.visibility = View.VISIBLE
                    ratingLabel.text = "($numRatings)"
                    ratingLabel.contentDescription = activity.getString(R.string.total_ratings, numRatings)
                }
            }
            ratingBar.rating = rating
            ratingBar.setFillColor(ContextCompat.getColor(activity, colorId))
            ratingBar.contentDescription = activity.getString(R.string.rating_description, rating)
            ratingBar.isIndicator = true
            ratingBar.setAccessibilityRoleButton()
            if (!unauthenticated) {
                ratingBar.setOnClickListener {
                    alertDialog = displayTitleRatingDialog(activity, userRating) { selectedRating ->
                        controller.rateTitle(title.id.toLong(), selectedRating.toInt())
                        dismissDialog()
                    }
                }
            }
        }
    }
}
